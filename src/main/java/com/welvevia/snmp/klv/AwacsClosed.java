/*
 * One closed AWACS entry decoded from a 32-bit id and a close-date string. getDateClosed parses
 * the string with AwacsMessage's shared format and returns the epoch if parsing fails.
 */
package com.welvevia.snmp.klv;

import com.welvevia.mina.annotation.AdvString;
import com.welvevia.mina.annotation.Unsigned;

import java.util.Date;

public class AwacsClosed {
	@Unsigned(seq = 1, bits = 32)
	int id;

	@AdvString(seq = 2)
	String dateClosed;

	public int getId () {
		return id;
	}

	public Date getDateClosed () {
		try {
			return AwacsMessage.DATE_FORMAT.parse(dateClosed);
		} catch (Exception e) {
			return new Date(0);
		}
	}
}
