/*
 * State for a primary DMD reached through the tunnel via the secondary, entered from
 * TryingToConnectToPrimaryViaTunnel only in a non-split rack. It calls requestAwacs on entry and
 * polls root status from the primary DMD each tick. Leaving it clears the table and kills the
 * tunnel via the secondary.
 */
package com.welvevia.snmp.state;

public class ConnectedToPrimaryViaTunnel  extends ConnectionState {

    private static ConnectedToPrimaryViaTunnel instance = null;

    protected static ConnectedToPrimaryViaTunnel instance() {
        if (instance == null) {
            instance = new ConnectedToPrimaryViaTunnel();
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
        action.killTunnelViaSecondary();
    }

    @Override
    public void tenSecondTick() {
        action.requestRootStatusFromPrimaryDmd();
    }

    @Override
    public void rootSaysSecondaryIsActive() {
        // There is no split-rack check here, so any secondary-active report switches to trying the
        // secondary and then kills the primary DMD.
        newState(TryingToConnectToSecondary.instance(), "secondary has become active");
        action.killPrimaryDmd();
    }

    @Override
    public void primaryDmdNotConnected() {
        newState(NotConnected.instance(), "lost connection");
    }

    @Override
    public String toString() {
        return "Connected to primary via tunnel";
    }
}
