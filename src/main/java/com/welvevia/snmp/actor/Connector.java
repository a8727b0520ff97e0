package com.welvevia.snmp.actor;

import com.welvevia.snmp.message.Connected;
import com.welvevia.snmp.message.NotConnected;

public abstract class Connector extends Actor {
	/**
	 * These flags send each report to the parent at most once for this actor's lifetime.
	 */
	boolean reportedConnection = false;
	boolean reportedDisconnection = false;

	protected void connected() {
		if (!reportedConnection) {
			info("connected");
			context().parent().tell(new Connected(),self());
			reportedConnection = true;
		}
	}

	protected void notConnected() {
		if (!reportedDisconnection) {
			info("not connected");
			context().parent().tell(new NotConnected(),self()); // central will remove us from restartListeners
			context().stop(self()); // don't keep trying to connect; central's state transitions make a new connection
			reportedDisconnection = true;
		}

	}
}
