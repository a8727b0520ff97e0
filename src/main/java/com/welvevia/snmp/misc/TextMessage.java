/*
 * Jetty websocket callback that connects one browser connection to the actor side. Text from the
 * browser is parsed as JSON into an Address and sent to central, with the webSocket actor as the
 * sender so that replies go to that actor. Open and close become BrowserReady and BrowserGone, and
 * sendMessage writes text back. setActor must run before any callback, and onOpen before
 * sendMessage.
 */
package com.welvevia.snmp.misc;

import akka.actor.ActorRef;

import com.welvevia.snmp.json.Address;
import com.welvevia.snmp.message.BrowserGone;
import com.welvevia.snmp.message.BrowserReady;
import com.google.gson.Gson;

import java.io.IOException;

import org.eclipse.jetty.websocket.WebSocket;

public class TextMessage implements WebSocket.OnTextMessage {

  ActorRef webSocket;
  ActorRef central;
  WebSocket.Connection connection;
  Gson gson = new Gson();

  public TextMessage(ActorRef central) {
    this.central = central;
  }

  public void setActor(ActorRef webSocket) {
    this.webSocket = webSocket;
  }

  @Override
  public void onMessage(String message) {
    try {
      // Text that does not parse is printed and dropped, and the connection stays open.
      central.tell(gson.fromJson(message, Address.class), webSocket);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onOpen(WebSocket.Connection connection) {
    this.connection = connection;
    central.tell(new BrowserReady(), webSocket);
  }

  @Override
  public void onClose(int closeCode, String message) {
    central.tell(new BrowserGone(), webSocket);
  }

  public void sendMessage(String message) {
    try {
      connection.sendMessage(message);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
