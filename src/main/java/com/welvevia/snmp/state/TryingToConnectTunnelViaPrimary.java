package com.welvevia.snmp.state;

/**
 * Opens a tunnel via the primary so the secondary can be reached through it.
 */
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
        // The tunnel stays open for use by the tunnelled secondary attempt.
        newState(TryingToConnectToSecondaryViaTunnel.instance(), "tunnel connected");
    }

    @Override
    public void tunnelViaPrimaryNotConnected() {
        // On failure, restart from the primary. The tunnel is killed after that state's entry
        // action has run.
        newState(TryingToConnectToPrimary.instance(), "failed to connect tunnel");
        action.killTunnelViaPrimary();
    }

    @Override
    public String toString() {
        return "Trying to connect tunnel via primary";
    }
}
