/*
 * Attempt to reach the secondary DMD over the tunnel via the primary, entered once that tunnel
 * connects. Its entry calls startSecondaryDmdTunnelled, and root reports either accept the link or
 * return to trying the primary.
 */
package com.welvevia.snmp.state;

public class TryingToConnectToSecondaryViaTunnel extends ConnectionState {

    private static TryingToConnectToSecondaryViaTunnel instance = null;

    protected static TryingToConnectToSecondaryViaTunnel instance() {
        if (instance == null) {
            instance = new TryingToConnectToSecondaryViaTunnel();
        }

        return instance;
    }

    @Override
    protected void entryAction() {
        action.startSecondaryDmdTunnelled();
    }

    @Override
    public void rootSaysPrimaryIsActive() {
        newState(TryingToConnectToPrimary.instance(), "secondary reports that primary is active");
        action.killSecondaryDmd();
    }

    @Override
    public void rootSaysSecondaryIsActive() {
        // A split rack does not use the tunnelled link even when the secondary is active, so it
        // restarts with the primary and then kills the tunnel.
        if (context.isSplitRack()) {
            newState(TryingToConnectToPrimary.instance(), "don't use tunnel when split rack");
            action.killTunnelViaPrimary();
        } else {
            newState(ConnectedToSecondaryViaTunnel.instance(), "secondary is active");
        }
    }

    @Override
    public void secondaryDmdNotConnected() {
        // This is the last fallback in the chain, so failure goes to NotConnected and then the
        // tunnel via the primary is killed.
        newState(NotConnected.instance(), "failed to connect");
        action.killTunnelViaPrimary();
    }

    @Override
    public String toString() {
        return "Trying to connect to secondary via tunnel";
    }
}
