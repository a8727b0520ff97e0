/*
 * State held while the primary DMD connection is up, entered from TryingToConnectToPrimary after a
 * root report. It calls requestAwacs on entry and polls root status from the primary DMD on each
 * ten-second tick. Leaving it clears the table and resets the split-rack side to UNKNOWN.
 */
package com.welvevia.snmp.state;

public class ConnectedToPrimary extends ConnectionState {

    /**
     * Lazily created singleton, so every transition into this state reuses one object.
     */
    private static ConnectedToPrimary instance = null;

    protected static ConnectedToPrimary instance() {
        if (instance == null) {
            instance = new ConnectedToPrimary();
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
        action.requestRootStatusFromPrimaryDmd();
    }

    @Override
    public void rootSaysPrimaryIsActive() {
        // Only a change from INACTIVE to ACTIVE refreshes the browser and requests AWACS again, so
        // a repeated active report while already ACTIVE does nothing.
        if (context.isSplitRack() && context.getSplitRackSide() == IConnectionContext.SplitRackSide.INACTIVE) {
            context.setSplitRackSide(IConnectionContext.SplitRackSide.ACTIVE);
            context.updateBrowserState();
            action.requestAwacs();
        }
    }

    @Override
    public void rootSaysSecondaryIsActive() {
        // In a split rack both sides stay connected, so the connection is kept and only the side
        // becomes INACTIVE.
        if (context.isSplitRack()) {
            context.setSplitRackSide(IConnectionContext.SplitRackSide.INACTIVE);
            context.updateBrowserState();
        } else {
            // The exit action and TryingToConnectToSecondary's entry, which calls
            // startSecondaryDmd, both run before the primary DMD is killed.
            newState(TryingToConnectToSecondary.instance(), "secondary has become active");
            action.killPrimaryDmd();
        }
    }

    @Override
    public void primaryDmdNotConnected() {
        newState(NotConnected.instance(), "lost connection");
    }

    @Override
    public String toString() {
        return "Connected to primary";
    }
}
