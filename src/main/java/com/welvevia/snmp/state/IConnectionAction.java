/*
 * Side-effect interface the states call for every start, kill, poll and table operation, which
 * keeps connection handling out of the state classes. Start calls come from entry actions, and
 * kill calls come from exit actions or follow a transition.
 */
package com.welvevia.snmp.state;

/**
 * Allows the state machine to perform actions.
 */
public interface IConnectionAction {

    void startPrimaryDmd();

    void startSecondaryDmd();

    void startTunnelViaPrimary();

    void startTunnelViaSecondary();

    void startPrimaryDmdTunnelled();

    void startSecondaryDmdTunnelled();

    void clearTable();

    void requestAwacs();

    void killPrimaryDmd();

    void killSecondaryDmd();

    void requestRootStatusFromPrimaryDmd();

    void requestRootStatusFromSecondaryDmd();

    void killTunnelViaPrimary();

    void killTunnelViaSecondary();
}
