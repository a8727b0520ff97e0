/*
 * Connection attempt against the secondary DMD, started on entry. It is reached when the primary
 * or a tunnel fails, or when a root report names the secondary as active. A secondary-active
 * report marks the side ACTIVE and connects.
 */
package com.welvevia.snmp.state;

public class TryingToConnectToSecondary extends ConnectionState {

    private static TryingToConnectToSecondary instance = null;

    protected static TryingToConnectToSecondary instance() {
        if (instance == null) {
            instance = new TryingToConnectToSecondary();
        }

        return instance;
    }

    @Override
    protected void entryAction() {
        action.startSecondaryDmd();
    }

    @Override
    public void rootSaysPrimaryIsActive() {
        if (context.isSplitRack()) {
            // In a split rack the secondary connects as the INACTIVE side instead of being
            // dropped.
            context.setSplitRackSide(IConnectionContext.SplitRackSide.INACTIVE);
            newState(ConnectedToSecondary.instance(), "split rack, inactive side");
        } else {
            newState(TryingToConnectToPrimary.instance(), "secondary reports that primary is active");
            action.killSecondaryDmd();
        }
    }

    @Override
    public void rootSaysSecondaryIsActive() {
        // The side is set before newState, so the browser update during the transition sees
        // ACTIVE.
        context.setSplitRackSide(IConnectionContext.SplitRackSide.ACTIVE);
        newState(ConnectedToSecondary.instance(), "secondary is active");
    }

    @Override
    public void secondaryDmdNotConnected() {
        // Example for a non-split rack: the primary fails, the tunnel via the secondary fails,
        // this attempt fails, and then a tunnel via the primary is tried before NotConnected. A
        // split rack goes straight to NotConnected.
        if (context.isSplitRack()) {
            newState(NotConnected.instance(), "failed to connect, split rack");
        } else {
            newState(TryingToConnectTunnelViaPrimary.instance(), "failed to connect");
        }
    }

    @Override
    public String toString() {
        return "Trying to connect to secondary";
    }
}
