/*
 * State held while the secondary DMD connection is up, entered from TryingToConnectToSecondary
 * after a root report. It calls requestAwacs on entry and polls root status from the secondary DMD
 * each tick. Leaving it clears the table and resets the split-rack side to UNKNOWN.
 */
package com.welvevia.snmp.state;

public class ConnectedToSecondary extends ConnectionState {

    /**
     * Lazily created singleton, so every transition into this state reuses one object.
     */
    private static ConnectedToSecondary instance = null;

    protected static ConnectedToSecondary instance() {
        if (instance == null) {
            instance = new ConnectedToSecondary();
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
        context.setSplitRackSide(IConnectionContext.SplitRackSide.UNKNOWN);
    }

    @Override
    public void tenSecondTick() {
        action.requestRootStatusFromSecondaryDmd();
    }

    @Override
    public void rootSaysPrimaryIsActive() {
        // A split rack keeps this connection and only marks the side INACTIVE. Otherwise
        // TryingToConnectToPrimary is entered, which starts the primary DMD, and then the
        // secondary DMD is killed.
        if (context.isSplitRack()) {
            context.setSplitRackSide(IConnectionContext.SplitRackSide.INACTIVE);
            context.updateBrowserState();
        } else {
            newState(TryingToConnectToPrimary.instance(), "primary has become active");
            action.killSecondaryDmd();
        }
    }

    @Override
    public void rootSaysSecondaryIsActive() {
        // Only a change from INACTIVE to ACTIVE refreshes the browser and requests AWACS again, so
        // a repeat while already ACTIVE does nothing.
        if (context.isSplitRack() && context.getSplitRackSide() == IConnectionContext.SplitRackSide.INACTIVE ) {
            context.setSplitRackSide(IConnectionContext.SplitRackSide.ACTIVE);
            context.updateBrowserState();
            action.requestAwacs();
        }
    }

    @Override
    public void secondaryDmdNotConnected() {
        newState(NotConnected.instance(), "lost connection");
    }

    @Override
    public String toString() {
        return "Connected to secondary";
    }
}
