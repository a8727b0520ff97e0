/*
 * First connection attempt, which starts the primary DMD on entry and waits for its root report or
 * a failure. A primary-active report marks the side ACTIVE and connects. A secondary-active report
 * connects as the INACTIVE side in a split rack, and otherwise switches to the secondary.
 */
package com.welvevia.snmp.state;

public class TryingToConnectToPrimary extends ConnectionState {

    private static TryingToConnectToPrimary instance = null;

    protected static TryingToConnectToPrimary instance() {
        if (instance == null) {
            instance = new TryingToConnectToPrimary();
        }

        return instance;
    }

    @Override
    protected void entryAction() {
        action.startPrimaryDmd();
    }

    @Override
    public void rootSaysPrimaryIsActive() {
        // The side is set before newState, so the browser update inside the transition already
        // sees ACTIVE.
        context.setSplitRackSide(IConnectionContext.SplitRackSide.ACTIVE);
        newState(ConnectedToPrimary.instance(), "primary is active");
    }

    @Override
    public void rootSaysSecondaryIsActive() {
        if (context.isSplitRack()) {
            context.setSplitRackSide(IConnectionContext.SplitRackSide.INACTIVE);
            // In a split rack the primary link is kept even while the secondary is active, and
            // only the side is marked INACTIVE.
            newState(ConnectedToPrimary.instance(), "split rack, inactive side");
        } else {
            newState(TryingToConnectToSecondary.instance(), "primary reports that secondary is active");
            action.killPrimaryDmd();
        }
    }

    @Override
    public void primaryDmdNotConnected() {
        // On failure a split rack goes straight to the secondary, while a non-split rack first
        // tries a tunnel via the secondary.
        if (context.isSplitRack()) {
            newState(TryingToConnectToSecondary.instance(), "failed to connect");
        } else {
            newState(TryingToConnectTunnelViaSecondary.instance(), "failed to connect");
        }
    }

    @Override
    public String toString() {
        return "Trying to connect to primary";
    }
}
