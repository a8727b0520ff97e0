/*
 * Shared base of a state machine in which each state is a singleton subclass that overrides only
 * the events it reacts to. The public constructor stores the logger, action sink and context in
 * static fields that every state reads, and it sets NotConnected as current, so it must run before
 * any event is delivered. All transitions go through newState.
 */
package com.welvevia.snmp.state;

import akka.event.LoggingAdapter;

/**
 * Base class of the connection state machine; {@link #current()} returns the currently active state.
 * <p>
 * The default behaviour is to ignore the event.
 *
 */
public class ConnectionState {

    /**
     * The fields are static so that singletons built with the protected no-argument constructor
     * reach the same collaborators.
     */
    protected static LoggingAdapter log;
    protected static IConnectionAction action;
    protected static IConnectionContext context;
    private static ConnectionState currentState;

    protected ConnectionState() {
    }

    public ConnectionState(LoggingAdapter log, IConnectionAction action, IConnectionContext context) {
        ConnectionState.log = log;
        ConnectionState.action = action;
        ConnectionState.context = context;

        currentState = NotConnected.instance();
    }

    /**
     * Returns the shared current state whichever instance it is called on, so callers send each
     * event to the returned object.
     */
    public ConnectionState current() {
        return currentState;
    }

    /**
     * The order matters. The old exitAction runs while it is still current, and updateBrowserState
     * already sees the new state before its entryAction starts. For example, moving from
     * ConnectedToPrimary to NotConnected clears the table, resets the side, sets NotConnected as
     * current and refreshes the browser, and there is no entry action.
     */
    protected void newState(ConnectionState newState, String reason) {
        info("was[%s] now[%s] reason[%s]",
                currentState.getClass().getSimpleName(),
                newState.getClass().getSimpleName(),
                reason);

        currentState.exitAction();
        currentState = newState;
        context.updateBrowserState();
        currentState.entryAction();
    }

    protected void info(final String format, Object... args) {
        // The message is built with String.format before logging, so a missing argument throws
        // here.
        log.info(String.format(format, args));
    }

    /**
     * Entry and exit hooks default to no-ops, and states override them to start or tear down
     * links.
     */
    protected void entryAction() {
    }

    protected void exitAction() {
    }

    /**
     * Every event handler defaults to doing nothing, so an event with no override in the current
     * state leaves the state unchanged.
     */
    public void rootSaysPrimaryIsActive() {
    }

    public void rootSaysSecondaryIsActive() {
    }

    public void tenSecondTick() {
    }

    public void primaryDmdConnected() {
    }

    public void secondaryDmdConnected() {
    }

    public void tunnelViaPrimaryConnected() {
    }

    public void tunnelViaSecondaryConnected() {
    }

    public void primaryDmdNotConnected() {
    }

    public void secondaryDmdNotConnected() {
    }

    public void tunnelViaPrimaryNotConnected() {
    }

    public void tunnelViaSecondaryNotConnected() {
    }
}
