/*
 * Attempt to reach the primary DMD over the tunnel via the secondary, entered once that tunnel
 * connects. Its entry calls startPrimaryDmdTunnelled. Every event it handles leads either to
 * ConnectedToPrimaryViaTunnel or to TryingToConnectToSecondary.
 */
package com.welvevia.snmp.state;

public class TryingToConnectToPrimaryViaTunnel extends ConnectionState {

    private static TryingToConnectToPrimaryViaTunnel instance = null;

    protected static TryingToConnectToPrimaryViaTunnel instance() {
        if (instance == null) {
            instance = new TryingToConnectToPrimaryViaTunnel();
        }

        return instance;
    }

    @Override
    protected void entryAction() {
        action.startPrimaryDmdTunnelled();
    }

    @Override
    public void rootSaysPrimaryIsActive() {
        // A split rack does not use the tunnelled link even when the primary is active. It drops
        // back to the secondary and kills the tunnel after the transition.
        if (context.isSplitRack()) {
            newState(TryingToConnectToSecondary.instance(), "don't use tunnel when split rack");
            action.killTunnelViaSecondary();
        } else {
            newState(ConnectedToPrimaryViaTunnel.instance(), "primary is active");
        }
    }

    @Override
    public void rootSaysSecondaryIsActive() {
        newState(TryingToConnectToSecondary.instance(), "primary reports that secondary is active");
        action.killPrimaryDmd();
    }

    @Override
    public void primaryDmdNotConnected() {
        // The tunnel is killed only after TryingToConnectToSecondary's entry has already called
        // startSecondaryDmd.
        newState(TryingToConnectToSecondary.instance(), "failed to connect");
        action.killTunnelViaSecondary();
    }

    @Override
    public String toString() {
        return "Trying to connect to primary via tunnel";
    }
}
