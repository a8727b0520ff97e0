/*
 * Binds one TextMessage connection to an actor. The constructor hands the actor's own reference to
 * the connection, and each String the actor receives is sent through that connection.
 */
package com.welvevia.snmp.actor;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Props;

import com.welvevia.snmp.misc.TextMessage;

public class WebSocket extends Actor {
	TextMessage textMessage;

	public WebSocket (TextMessage textMessage) {
		this.textMessage = textMessage;
		textMessage.setActor(self());
	}

	@Override
	public void onReceive (Object message) throws Exception {
		if (message instanceof String) {
			textMessage.sendMessage((String) message);
		} else {
			unhandled(message);
		}
	}

	public static ActorRef create (ActorSystem actorSystem, TextMessage textMessage) {
		// The name includes the connection's hash code in hex, for example webSocket-1b6d3586.
		return actorSystem.actorOf(Props.create(WebSocket.class, textMessage), String.format("webSocket-%s", Integer.toHexString(textMessage.hashCode())));
	}
}
