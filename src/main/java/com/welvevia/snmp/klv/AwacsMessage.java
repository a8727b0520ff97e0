/*
 * One AWACS alert decoded field by field in seq order: small unsigned integers for codes and
 * flags, and strings for dates and text. The getters turn the raw fields into the enum, Date and
 * boolean values that Snmp4J puts into notifications.
 */
package com.welvevia.snmp.klv;

import com.welvevia.mina.annotation.AdvString;
import com.welvevia.mina.annotation.Unsigned;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AwacsMessage {
	/**
	 * This format is shared with AwacsClosed. SimpleDateFormat keeps internal state, so it must
	 * not be used from several threads at once.
	 */
	public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	public enum Type {
		INFO,
		WARNING,
		ERROR,
		UNKNOWN,
		;
	}

	public enum User {
		USER_1,
		USER_2,
		USER_3,
		ALL_USERS,
		;
	}

	@Unsigned(seq = 1, bits = 32)
	int id;

	@Unsigned(seq = 2, bits = 8)
	int type;

	@Unsigned(seq = 3, bits = 8)
	int user;

	@Unsigned(seq = 4, bits = 8)
	int errorId;

	@Unsigned(seq = 5, bits = 32)
	int watchId;

	@AdvString(seq = 6)
	String dateRaised;

	@AdvString(seq = 7)
	String dateClosed;

	@AdvString(seq = 8)
	String source;

	@AdvString(seq = 9)
	String summary;

	@AdvString(seq = 10)
	String description;

	@Unsigned(seq = 11, bits = 8)
	int open;

	@Unsigned(seq = 12, bits = 8)
	int sentToPc;

	public String getDescription () {
		return description;
	}

	public int getId () {
		return id;
	}

	public Type getType () {
		// Codes past the last constant clamp to UNKNOWN: 2 gives ERROR and 7 gives UNKNOWN.
		return Type.values()[Math.min(type, Type.UNKNOWN.ordinal())];
	}

	public Date getDateRaised () {
		try {
			return DATE_FORMAT.parse(dateRaised);
		} catch (Exception e) {
			return new Date(0);
		}
	}


	/**
	 * Any non-empty close date marks the alert as closed; the date itself is never parsed here.
	 */
	public boolean isClosed () {
		return dateClosed.length() > 0;
	}


	public String getSource () {
		return source;
	}


	public String getSummary () {
		return summary;
	}


	/**
	 * The date is written in the same day/month/year form, so isClosed returns true afterwards.
	 */
	public void setDateClosed(Date date) {
		dateClosed = DATE_FORMAT.format(date);
	}
}
