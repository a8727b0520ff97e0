/*
 * Message TextMessage sends to central on websocket open, command "browserReady".
 */
package com.welvevia.snmp.message;

public class BrowserReady {
  String command = "browserReady";
}
