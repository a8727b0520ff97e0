/*
 * Runs an embedded Jetty web server on a port read from system preferences (default 80), and lets
 * the parent actor read or change that port. preStart builds the handler chain and starts the
 * server; any startup failure is rethrown as a RuntimeException, so the actor fails to start. On
 * SendConfig the actor reports its port to the parent. On an Address it stores the new port and
 * asks the parent for a Restart, because the running server keeps the port it was built with.
 * postStop stops the server.
 */
package com.welvevia.snmp.actor;

import akka.actor.ActorContext;
import akka.actor.ActorRef;
import akka.actor.Props;

import com.welvevia.snmp.json.Address;
import com.welvevia.snmp.message.Restart;
import com.welvevia.snmp.message.SendConfig;
import com.welvevia.snmp.misc.ActorWebSocketHandler;

import java.util.prefs.Preferences;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.resource.Resource;

public class Jetty extends Actor {
	Preferences preferences = Preferences.systemRoot().node("welvevia-web");
	/**
	 * The port is read once, when the actor is built, so a newly stored port takes effect only in
	 * a new instance.
	 */
	int port = preferences.getInt("port", 80);
	Server server;

	@Override
	public void preStart () {
		super.preStart();

		try {
			server = new Server(port);

			HandlerList handlerList = new HandlerList();

			ResourceHandler resourceHandler = new ResourceHandler();
			resourceHandler.setWelcomeFiles(new String[] { "index.jsp" });
			// Jetty 7.6 closes a jar resource's JarFile when it is collected; uncached, that is not the JVM's shared one
			Resource.setDefaultUseCaches(false);
			// The base is the directory named web on the classpath, which may sit inside a jar.
			resourceHandler.setBaseResource(Resource.newResource(getClass().getClassLoader().getResource("web").toExternalForm()));

			// Handlers are tried in order: the WebSocket handler first, then static files, and
			// DefaultHandler answers any request the first two leave unhandled.
			handlerList.setHandlers(new Handler[] {
				new ActorWebSocketHandler(context().system(), context().parent()),
				resourceHandler,
				new DefaultHandler()
			});

			server.setHandler(handlerList);

			server.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onReceive (Object message) throws Exception {
		if (message instanceof SendConfig) {
			// The address is null here because only the port is reported.
			context().parent().tell(new Address(Address.Command.HTTP_CONFIG_OLD, null, port), self());

		} else if (message instanceof Address) {
			preferences.putInt("port", ((Address) message).getPort());

			context().parent().tell(new Restart(), self());

		} else {
			unhandled(message);
		}
	}

	/**
	 * The server is stopped when the actor system shuts down, which may drop a Restart not yet read.
	 */
	@Override
	public void postStop () throws Exception {
		server.stop();
		// join blocks until the server's threads have finished, so postStop returns only after the
		// server has shut down.
		server.join();
	}

	public static ActorRef create (ActorContext context) {
		return context.actorOf(Props.create(Jetty.class), "jetty");
	}
}
