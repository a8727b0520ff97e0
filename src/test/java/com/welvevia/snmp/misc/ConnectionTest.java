package com.welvevia.snmp.misc;

import static com.welvevia.snmp.misc.Desk.PRIMARY;
import static com.welvevia.snmp.misc.Desk.SECONDARY;
import static com.welvevia.snmp.misc.Desk.command;
import static com.welvevia.snmp.misc.Desk.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.Writer;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The program finds the desk's hosts, connects to the active side's DMD and keeps to the
 * rules that the connection rests on.
 */
public class ConnectionTest {
	static final String BOTH = PRIMARY + "," + SECONDARY;

	@Test
	public void connectsToTheActiveSecondary() throws Exception {
		Desk.start();
		Desk.Browser browser = Desk.open(80);
		standIn("DmdStandIn", BOTH, "active secondary");
		browser.awaitStatus("Connected to secondary", 20);
	}

	@Test
	public void keepsCyclingWithNoDmdAndConnectsWhenOneStarts() throws Exception {
		Desk.start();
		Desk.Browser browser = Desk.open(80);
		// one cycle a ten-second tick
		browser.awaitStatus("Trying to connect tunnel via primary", 15);
		Thread.sleep(3000);
		standIn("DmdStandIn", BOTH);
		browser.awaitStatus("Connected to primary", 20);
		// the page and the agent are still those of the first Central
		Desk.open(80).close();
		new MainTest().startsAndAnswersSnmpGet();
	}

	@Test
	public void splitRackForwardsFromTheActiveSideOnly() throws Exception {
		Desk.start();
		Desk.Browser browser = Desk.open(80);
		// the primary alone listens, so the program reaches it whichever side its cycle tries first
		Writer dmd = standIn("DmdStandIn", PRIMARY, "split on", "active secondary");
		browser.awaitStatus("Connected to primary, redundant core, inactive side", 20);
		command(dmd, "raise 5;1;Fan;Fan slow;Fan 2 is slow");
		assertNull(Desk.traps.poll(2, TimeUnit.SECONDS));
		command(dmd, "active primary");
		browser.awaitStatus("Connected to primary, redundant core, active side", 20);
		assertEquals("Fan slow", Desk.trap().getVariable(WebTest.SUMMARY).toString());
	}

	@Test
	public void restartsADmdThatStopsAnswering() throws Exception {
		Desk.start();
		Writer dmd = standIn("DmdStandIn", BOTH);
		Desk.open(80).awaitStatus("Connected to primary", 20);
		// a browser opened once connected holds no "Not connected" of the cycles before
		Desk.Browser browser = Desk.open(80);
		browser.awaitStatus("Connected to primary", 5);
		command(dmd, "silent on");
		long silent = System.currentTimeMillis();
		browser.awaitStatus("Not connected", 20);
		long waited = System.currentTimeMillis() - silent;
		// a request sent just before "silent on" but read after it may time out a little sooner
		assertEquals("restarted 5 s after a root status request", true, waited >= 4000);
		command(dmd, "silent off");
		browser.awaitStatus("Connected to primary", 20);
	}

	@Test
	public void reachesThePrimaryThroughTheSecondarysTunnel() throws Exception {
		Desk.start();
		Desk.Browser browser = Desk.open(80);
		new ProcessBuilder("stubs/desk-network", "unreachable").inheritIO().start().waitFor();
		try {
			// the literal placeholder that Tunnel sends
			standIn("SshStandIn", "<ssh-password>", SECONDARY);
			standIn("DmdStandIn", BOTH);
			browser.awaitStatus("Connected to primary via tunnel", 30);
		} finally {
			new ProcessBuilder("stubs/desk-network", "reachable").inheritIO().start().waitFor();
		}
	}
}
