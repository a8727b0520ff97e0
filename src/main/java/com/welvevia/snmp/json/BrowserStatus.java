/*
 * A status message whose command field is always "status", sent alongside the status text.
 */
package com.welvevia.snmp.json;

public class BrowserStatus {
	final String command = "status";
	String status;

	public BrowserStatus (String status) {
		this.status = status;
	}
}
