/*
 * Base actor that gives subclasses formatted info logging. The logger exists only after preStart,
 * so an overriding preStart must call super first.
 */
package com.welvevia.snmp.actor;

import akka.actor.UntypedActor;
import akka.event.Logging;
import akka.event.LoggingAdapter;

public abstract class Actor extends UntypedActor {

	LoggingAdapter loggingAdapter;

	@Override
	public void preStart() {
		loggingAdapter = Logging.getLogger(context().system(), this);
		// Generated actor names contain '$', so the class name is logged to tell such actors
		// apart.
		if (self().path().toString().contains("$")) {
			info("starting[%s]",getClass().getSimpleName());
		}
		else {
			info("starting");
		}
	}

	public void info(String format,Object... args) {
		if (loggingAdapter == null) {
			throw new RuntimeException("Actor logging called without call to super.preStart()");
		}
		loggingAdapter.info(String.format(format,args));
	}
}
