/*
 * Message object whose command field is fixed to "clear-table".
 */
package com.welvevia.snmp.message;

public class BrowserClearTable {
  String command = "clear-table";
}
