/*
 * Opens an SSH session to the route host and forwards a local port through it to a remote host and
 * port, reporting connected or not connected to the Connector base. If setup fails, a connected
 * session is closed, the error message is passed to info, and not connected is reported. A Restart
 * closes the session and reports not connected. postStop closes the session again if one exists.
 */
package com.welvevia.snmp.actor;

import akka.actor.ActorContext;
import akka.actor.ActorRef;
import akka.actor.Props;

import com.welvevia.snmp.message.Restart;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.net.InetSocketAddress;

public class Tunnel extends Connector {
	InetSocketAddress routeAddress;
	InetSocketAddress remoteAddress;
	Session session;

	public Tunnel (InetSocketAddress routeAddress, InetSocketAddress remoteAddress) {
		this.routeAddress = routeAddress;
		this.remoteAddress = remoteAddress;
	}

	@Override
	public void preStart () {
		super.preStart();

		try {
			session = new JSch().getSession("root", routeAddress.getAddress().getHostAddress());

			JSch.setConfig("StrictHostKeyChecking", "no");

			session.setPassword("<ssh-password>");

			session.connect();

			// This is local forwarding. Connections to routeAddress's port on this machine are
			// carried over the session to remoteAddress. The local port number comes from the same
			// address used as the SSH host.
			session.setPortForwardingL(routeAddress.getPort(), remoteAddress.getAddress().getHostAddress(), remoteAddress.getPort());

			connected();

		} catch (Exception e) {
			// The session object can exist before connect fails, so it is closed only if it
			// actually connected.
			if (session != null && session.isConnected()) {
				session.disconnect();
			}

			info(e.getMessage());
			notConnected();
		}
	}

	@Override
	public void onReceive (Object message) throws Exception {
		if (message instanceof Restart) {
			session.disconnect();
			notConnected();
		} else {
			unhandled(message);
		}
	}

	/**
	 * The session is closed when the actor stops, which may happen without a Restart.
	 */
	@Override
	public void postStop () {
		if (session != null) {
			session.disconnect();
		}
	}

	public static ActorRef create (ActorContext context, InetSocketAddress routeAddress, InetSocketAddress remoteAddress) {
		// The actor is unnamed, so one parent can hold several tunnels at once.
		return context.actorOf(Props.create(Tunnel.class, routeAddress, remoteAddress));
	}
}
