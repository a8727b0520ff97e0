/*
 * Builds one TextMessage for each websocket connect request, with parent as the actor it reports
 * to. It then creates a WebSocket actor around that TextMessage and attaches the actor with
 * setActor before returning the TextMessage to Jetty. That order matters because TextMessage uses
 * the attached actor as the sender of everything it reports.
 */
package com.welvevia.snmp.misc;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketHandler;

public class ActorWebSocketHandler extends WebSocketHandler {

  ActorSystem actorSystem;
  ActorRef parent;
  
  public ActorWebSocketHandler(ActorSystem actorSystem, ActorRef parent) {
    this.actorSystem = actorSystem;
    this.parent = parent;
  }

  @Override
  public WebSocket doWebSocketConnect(HttpServletRequest request, String protocol) {
    TextMessage textMessage = new TextMessage(parent);
    textMessage.setActor(com.welvevia.snmp.actor.WebSocket.create(actorSystem, textMessage));
    return textMessage;
  }
};
