/*
 * Shared context the states query for split-rack mode, use to record which side is active, and ask
 * to refresh the browser.
 */
package com.welvevia.snmp.state;

public interface IConnectionContext {

    public enum SplitRackSide {
        UNKNOWN, ACTIVE, INACTIVE
    }

    boolean isSplitRack();

    SplitRackSide getSplitRackSide();

    void setSplitRackSide(SplitRackSide side);

    void updateBrowserState();
}
