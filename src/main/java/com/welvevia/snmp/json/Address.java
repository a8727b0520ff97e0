/*
 * Carries a configuration command with one or two host and port pairs between actors. Jetty and
 * Snmp4J send it with an OLD command to report their settings, and read the ports and addresses
 * from one they receive.
 */
package com.welvevia.snmp.json;

import java.net.InetSocketAddress;

public class Address {
	public enum Command {
		SNMP_CONFIG_OLD, HTTP_CONFIG_OLD,
		SNMP_CONFIG_NEW, HTTP_CONFIG_NEW
			;
	}

	Command command;
	String address;
	String address2;
	int port;
	int port2;

	public Address () {
	}

	public Address (Command command, String address, int port) {
		this.command = command;
		this.address = address;
		this.port = port;
	}

	public Address (Command command, String address, int port, String address2, int port2) {
		this.command = command;
		this.address = address;
		this.address2 = address2;
		this.port = port;
		this.port2 = port2;
	}

	public Command getCommand () {
		return command;
	}

	/**
	 * A new InetSocketAddress is built on each call, and building it resolves the host name.
	 */
	public InetSocketAddress getAddress () {
		return new InetSocketAddress(address, port);
	}

	public InetSocketAddress getAddress2 () {
		return new InetSocketAddress(address2, port2);
	}

	public int getPort () {
		return port;
	}

	public int getPort2 () {
		return port2;
	}

	/**
	 * Enum constants are single instances, so == compares them correctly.
	 */
	public boolean is (Command command) {
		return this.command == command;
	}
}
