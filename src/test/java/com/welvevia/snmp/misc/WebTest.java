package com.welvevia.snmp.misc;

import static com.welvevia.snmp.misc.ConnectionTest.BOTH;
import static com.welvevia.snmp.misc.Desk.command;
import static com.welvevia.snmp.misc.Desk.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.Writer;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

import org.junit.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;

/**
 * Alarms go out as traps and to the page, which shows the program's state and
 * changes its settings.
 */
public class WebTest {
	/**
	 * These are the varbinds of the alarm trap, each under the trap OID that Desk's listener
	 * keeps; ConnectionTest reads SUMMARY too.
	 */
	static final OID TYPE = new OID("1.3.6.1.4.1.21784.1.1.0");
	static final OID SOURCE = new OID("1.3.6.1.4.1.21784.1.2.0");
	static final OID SUMMARY = new OID("1.3.6.1.4.1.21784.1.3.0");
	static final OID DESCRIPTION = new OID("1.3.6.1.4.1.21784.1.4.0");
	static final OID RAISED = new OID("1.3.6.1.4.1.21784.1.5.0");
	static final OID CLEARED = new OID("1.3.6.1.4.1.21784.1.6.0");

	@Test
	public void alarmIsTrappedAndShownThenClosedAsCleared() throws Exception {
		Desk.start();
		Desk.Browser browser = Desk.open(80);
		Writer dmd = standIn("DmdStandIn", BOTH);
		browser.awaitStatus("Connected to primary", 20);
		// the DMD's answer to the agent's request for the open alarms
		browser.await("{\"messages\":[]", 5);
		command(dmd, "raise 7;2;Rack;PSU failed;Power supply 0 has failed");
		PDU raised = Desk.trap();
		// The DMD raised type 2, but the trap carries 0 here, so the trap's type is not the DMD's
		// number passed straight through.
		assertEquals("0", raised.getVariable(TYPE).toString());
		assertEquals("Rack", raised.getVariable(SOURCE).toString());
		assertEquals("PSU failed", raised.getVariable(SUMMARY).toString());
		assertEquals("Power supply 0 has failed", raised.getVariable(DESCRIPTION).toString());
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), raised.getVariable(RAISED).toString().substring(0, 8));
		assertEquals("0", raised.getVariable(CLEARED).toString());
		browser.await("{\"messages\":[{\"id\":7,\"type\":2", 5);

		command(dmd, "close 7");
		PDU cleared = Desk.trap();
		assertEquals("PSU failed", cleared.getVariable(SUMMARY).toString());
		// The clearing trap repeats the alarm's summary and flips CLEARED from 0 to 1.
		assertEquals("1", cleared.getVariable(CLEARED).toString());
		browser.await("{\"closed\":[{\"id\":7,", 5);
	}

	@Test
	public void pageGetsStatusHeartbeatSettingsAndOpenAlarmsOnConnect() throws Exception {
		Desk.start();
		standIn("DmdStandIn", BOTH, "raise 3;0;Desk;Hello;Desk started");
		Desk.open(80).awaitStatus("Connected to primary", 20);
		// A second browser, opened after the connection is made, shows what the page sends a
		// newcomer.
		Desk.Browser browser = Desk.open(80);
		browser.awaitStatus("Connected to primary", 5);
		browser.await("[{\"id\":3,\"type\":0,", 5);
		browser.await("{\"command\":\"heartbeat\"}", 5);
		// port and port2 are the values Desk.start stored: TRAP_PORT and 0.
		browser.await("{\"command\":\"SNMP_CONFIG_OLD\",\"address\":\"127.0.0.1\",\"address2\":\"127.0.0.1\",\"port\":16200,\"port2\":0}", 5);
		browser.await("{\"command\":\"HTTP_CONFIG_OLD\",\"port\":80,", 5);
	}

	@Test
	public void unreadableJsonReachesNothingAndKeepsTheConnection() throws Exception {
		Desk.start();
		Desk.Browser browser = Desk.open(80);
		// This JSON object is cut off. The answer to the next message on the same connection shows
		// the connection stayed open.
		browser.send("{\"command\":");
		// Central hands an Address it does not act on back to the browsers
		browser.send("{\"command\":\"HTTP_CONFIG_OLD\",\"port\":1}");
		browser.await("{\"command\":\"HTTP_CONFIG_OLD\",\"port\":1,", 5);
	}

	@Test
	public void newSnmpManagersGetTheNextAlarm() throws Exception {
		Desk.start();
		Writer dmd = standIn("DmdStandIn", BOTH);
		// The ports are swapped: manager 1 goes to TRAP_PORT2 and manager 2 to TRAP_PORT, and
		// Desk's session listens on both.
		Desk.open(80).send("{\"command\":\"SNMP_CONFIG_NEW\",\"address\":\"127.0.0.1\",\"port\":" + Desk.TRAP_PORT2
				+ ",\"address2\":\"127.0.0.1\",\"port2\":" + Desk.TRAP_PORT + "}");
		Desk.restarted();
		Desk.Browser browser = Desk.open(80);
		browser.awaitStatus("Connected to primary", 20);
		browser.await("{\"messages\":[]", 5);
		command(dmd, "raise 8;1;Fan;Fan slow;Fan 1 is slow");
		// One trap on each port gives 16200 + 16201 = 32401 in either order; two traps on one port
		// would give 32400 or 32402.
		int ports = port() + port();
		assertEquals(Desk.TRAP_PORT + Desk.TRAP_PORT2, ports);
		// each manager has its own row in the agent's target table
		CommunityTarget agent = new CommunityTarget(GenericAddress.parse("udp:127.0.0.1/161"), new OctetString("public"));
		agent.setVersion(SnmpConstants.version2c);
		PDU get = new PDU();
		// This is snmpTargetAddrTAddress of the SNMP-TARGET-MIB, indexed by the row name
		// notification_v2c as an implied-length string; the test expects manager 1's UDP address.
		get.add(new VariableBinding(new OID("1.3.6.1.6.3.12.1.2.1.3").append(new OctetString("notification_v2c").toSubIndex(true))));
		assertEquals(new OctetString(new UdpAddress("127.0.0.1/" + Desk.TRAP_PORT2).getValue()), Desk.snmp.get(get, agent).getResponse().get(0).getVariable());
	}

	int port() throws Exception {
		return ((UdpAddress) Desk.trapEvent().getTransportMapping().getListenAddress()).getPort();
	}

	@Test
	public void newHttpPortServesThePage() throws Exception {
		Desk.start();
		Desk.open(80).send("{\"command\":\"HTTP_CONFIG_NEW\",\"port\":8080}");
		Desk.restarted();
		Desk.open(8080).close();
		InputStream page = new URL("http://127.0.0.1:8080/").openStream();
		// The \A delimiter makes Scanner return the whole stream as one token.
		assertTrue(new Scanner(page).useDelimiter("\\A").next().contains("new WebSocket("));
	}
}
