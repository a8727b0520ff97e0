/*
 * Opens a tunnel via the primary on entry as a route to the secondary DMD. A connected tunnel
 * leads to TryingToConnectToSecondaryViaTunnel, while a failure goes to NotConnected and then
 * kills the tunnel.
 */
package com.welvevia.snmp.state;

public class TryingToConnectTunnelViaPrimary extends ConnectionState {

    private static TryingToConnectTunnelViaPrimary instance = null;

    protected static TryingToConnectTunnelViaPrimary instance() {
        if (instance == null) {
            instance = new TryingToConnectTunnelViaPrimary();
        }

        return instance;
    }

    @Override
    protected void entryAction() {
        action.startTunnelViaPrimary();
    }

    @Override
    public void tunnelViaPrimaryConnected() {
        // The tunnel stays open here, since the next state sends its DMD traffic through it.
        newState(TryingToConnectToSecondaryViaTunnel.instance(), "tunnel connected");
    }

    @Override
    public void tunnelViaPrimaryNotConnected() {
        newState(NotConnected.instance(), "failed to connect tunnel");
        action.killTunnelViaPrimary();
    }

    @Override
    public String toString() {
        return "Trying to connect tunnel via primary";
    }
}
