/*
 * Idle state, set at construction and after lost or failed connections, with no entry or exit
 * action. On the next ten-second tick it restarts the cycle by moving to TryingToConnectToPrimary.
 */
package com.welvevia.snmp.state;

public class NotConnected extends ConnectionState {

    private static NotConnected instance = null;

    protected static NotConnected instance() {
        if (instance == null) {
            instance = new NotConnected();
        }

        return instance;
    }

    @Override
    public void tenSecondTick() {
        newState(TryingToConnectToPrimary.instance(), "should be connected");
    }

    @Override
    public String toString() {
        return "Not connected";
    }
}
