/*
 * Message class whose command field is always set to "heartbeat".
 */
package com.welvevia.snmp.message;

public class TwoSecondTick {

  String command = "heartbeat";

}
