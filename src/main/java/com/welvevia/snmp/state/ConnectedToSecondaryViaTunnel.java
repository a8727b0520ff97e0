/*
 * State for a secondary DMD reached through the tunnel via the primary, entered from
 * TryingToConnectToSecondaryViaTunnel only in a non-split rack. It calls requestAwacs on entry and
 * polls the secondary DMD's root status each tick. Exiting clears the table and kills the tunnel
 * via the primary.
 */
package com.welvevia.snmp.state;

public class ConnectedToSecondaryViaTunnel extends ConnectionState {

    private static ConnectedToSecondaryViaTunnel instance = null;

    protected static ConnectedToSecondaryViaTunnel instance() {
        if (instance == null) {
            instance = new ConnectedToSecondaryViaTunnel();
        }

        return instance;
    }

    @Override
    protected void entryAction() {
        action.requestAwacs();
    }

    @Override
    protected void exitAction() {
        action.clearTable();
        action.killTunnelViaPrimary();
    }

    @Override
    public void tenSecondTick() {
        action.requestRootStatusFromSecondaryDmd();
    }

    @Override
    public void rootSaysPrimaryIsActive() {
        // There is no split-rack check here, so any primary-active report moves to trying the
        // primary before the secondary DMD is killed.
        newState(TryingToConnectToPrimary.instance(), "primary has become active");
        action.killSecondaryDmd();
    }

    @Override
    public void secondaryDmdNotConnected() {
        newState(NotConnected.instance(), "lost connection");
    }

    @Override
    public String toString() {
        return "Connected to secondary via tunnel";
    }
}
