/*
 * Opens a tunnel via the secondary on entry as a route to the primary DMD. A connected tunnel
 * leads to TryingToConnectToPrimaryViaTunnel.
 */
package com.welvevia.snmp.state;

public class TryingToConnectTunnelViaSecondary extends ConnectionState {

    private static TryingToConnectTunnelViaSecondary instance = null;

    protected static TryingToConnectTunnelViaSecondary instance() {
        if (instance == null) {
            instance = new TryingToConnectTunnelViaSecondary();
        }

        return instance;
    }

    @Override
    protected void entryAction() {
        action.startTunnelViaSecondary();
    }

    @Override
    public void tunnelViaSecondaryConnected() {
        // The tunnel stays open, since the next state connects the primary DMD through it.
        newState(TryingToConnectToPrimaryViaTunnel.instance(), "tunnel connected");
    }

    @Override
    public void tunnelViaSecondaryNotConnected() {
        // On failure the secondary is tried directly, and its startSecondaryDmd runs before the
        // failed tunnel is killed.
        newState(TryingToConnectToSecondary.instance(), "failed to connect tunnel");
        action.killTunnelViaSecondary();
    }

    @Override
    public String toString() {
        return "Trying to connect tunnel via secondary";
    }
}
