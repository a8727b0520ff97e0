/*
 * The test acts as both the context and the action target of ConnectionState. Context calls read
 * the split flag and read or write the side, and each action only appends its name. walk builds a
 * fresh machine, fires each event by reflection on the current state, keeps only the last event's
 * actions, and returns them with the final state's text. Tests then read side to see what the
 * machine recorded.
 */
package com.welvevia.snmp.state;

import static org.junit.Assert.assertEquals;

import akka.event.NoLogging$;

import com.welvevia.snmp.state.IConnectionContext.SplitRackSide;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The connection state machine's transitions, each state's branch for a split and a whole rack.
 * A walk starts in NotConnected; "split" marks the rack as split from then on.
 */
public class ConnectionStateTest implements IConnectionAction, IConnectionContext {
	/**
	 * One tick from NotConnected starts the primary DMD and leaves the machine trying the primary.
	 */
	static final String TO_PRIMARY = "tenSecondTick";
	/**
	 * A root status naming the secondary while the primary is being tried turns the attempt to the
	 * secondary.
	 */
	static final String TO_SECONDARY = TO_PRIMARY + " rootSaysSecondaryIsActive";
	/**
	 * The primary DMD fails and then the tunnel via the secondary comes up, leaving the machine
	 * trying the primary through that tunnel.
	 */
	static final String TO_PRIMARY_VIA_TUNNEL = TO_PRIMARY + " primaryDmdNotConnected tunnelViaSecondaryConnected";
	static final String TO_SECONDARY_VIA_TUNNEL = TO_SECONDARY + " secondaryDmdNotConnected tunnelViaPrimaryConnected";

	/**
	 * Read through isSplitRack. Only the split event sets it, and each walk resets it, as it does
	 * side.
	 */
	boolean split;
	SplitRackSide side;
	/**
	 * Cleared before every event, so it holds only the last event's actions, in the order they
	 * were called.
	 */
	List<String> actions = new ArrayList<String>();
	ConnectionState state;

	/**
	 * Walks through the events and returns the actions taken by the last one, then the state.
	 */
	String walk(String events) throws Exception {
		split = false;
		side = SplitRackSide.UNKNOWN;
		state = new ConnectionState(NoLogging$.MODULE$, this, this);
		for (String event : events.split(" ")) {
			actions.clear();
			if (event.equals("split")) {
				split = true;
			} else {
				// getMethod finds a public method of that name with no parameters on
				// ConnectionState, so every event name must match one. A misspelt event throws
				// NoSuchMethodException, and an exception inside an event comes out wrapped in
				// InvocationTargetException.
				ConnectionState.class.getMethod(event).invoke(state.current());
			}
		}
		// With no actions the result starts with a space, as in " -> Not connected", which is why
		// some tests trim it.
		return String.join(" ", actions) + " -> " + state.current();
	}

	@Test
	public void wholeRackCyclesThroughBothHostsAndTunnels() throws Exception {
		// The fallback order for a whole rack is: primary, tunnel via secondary, primary through
		// that tunnel, secondary, tunnel via primary, secondary through that tunnel, then Not
		// connected.
		assertEquals("startPrimaryDmd -> Trying to connect to primary", walk(TO_PRIMARY));
		assertEquals("startTunnelViaSecondary -> Trying to connect tunnel via secondary", walk(TO_PRIMARY + " primaryDmdNotConnected"));
		assertEquals("startPrimaryDmdTunnelled -> Trying to connect to primary via tunnel", walk(TO_PRIMARY_VIA_TUNNEL));
		// A failed tunnelled primary and a failed tunnel both move on to the secondary and also
		// kill the tunnel via the secondary.
		assertEquals("startSecondaryDmd killTunnelViaSecondary -> Trying to connect to secondary", walk(TO_PRIMARY_VIA_TUNNEL + " primaryDmdNotConnected"));
		assertEquals("startSecondaryDmd killTunnelViaSecondary -> Trying to connect to secondary",
				walk(TO_PRIMARY + " primaryDmdNotConnected tunnelViaSecondaryNotConnected"));
		assertEquals("startTunnelViaPrimary -> Trying to connect tunnel via primary", walk(TO_SECONDARY + " secondaryDmdNotConnected"));
		assertEquals("killTunnelViaPrimary -> Not connected",
				walk(TO_SECONDARY + " secondaryDmdNotConnected tunnelViaPrimaryNotConnected"));
		assertEquals("startSecondaryDmdTunnelled -> Trying to connect to secondary via tunnel", walk(TO_SECONDARY_VIA_TUNNEL));
		assertEquals("killTunnelViaPrimary -> Not connected", walk(TO_SECONDARY_VIA_TUNNEL + " secondaryDmdNotConnected"));
	}

	@Test
	public void wholeRackFollowsTheActiveSide() throws Exception {
		// Reaching a connection on a whole rack marks the side ACTIVE and asks for the alarms.
		assertEquals("requestAwacs -> Connected to primary", walk(TO_PRIMARY + " rootSaysPrimaryIsActive"));
		assertEquals(SplitRackSide.ACTIVE, side);
		assertEquals("startSecondaryDmd killPrimaryDmd -> Trying to connect to secondary", walk(TO_SECONDARY));
		assertEquals("requestAwacs -> Connected to secondary", walk(TO_SECONDARY + " rootSaysSecondaryIsActive"));
		assertEquals("startPrimaryDmd killSecondaryDmd -> Trying to connect to primary", walk(TO_SECONDARY + " rootSaysPrimaryIsActive"));
		// Once connected, a switch of the active side clears the table before moving, unlike the
		// switch made while still trying.
		assertEquals("clearTable startSecondaryDmd killPrimaryDmd -> Trying to connect to secondary",
				walk(TO_PRIMARY + " rootSaysPrimaryIsActive rootSaysSecondaryIsActive"));
		assertEquals("clearTable startPrimaryDmd killSecondaryDmd -> Trying to connect to primary",
				walk(TO_SECONDARY + " rootSaysSecondaryIsActive rootSaysPrimaryIsActive"));
		assertEquals("requestRootStatusFromPrimaryDmd -> Connected to primary", walk(TO_PRIMARY + " rootSaysPrimaryIsActive tenSecondTick"));
		// Losing the connected DMD clears the table and sets the side back to UNKNOWN.
		assertEquals("clearTable -> Not connected", walk(TO_PRIMARY + " rootSaysPrimaryIsActive primaryDmdNotConnected"));
		assertEquals(SplitRackSide.UNKNOWN, side);
	}

	@Test
	public void wholeRackUsesTheTunnelsAndLeavesThemForTheOtherSide() throws Exception {
		assertEquals("requestAwacs -> Connected to primary via tunnel", walk(TO_PRIMARY_VIA_TUNNEL + " rootSaysPrimaryIsActive"));
		// Leaving a tunnelled connection also kills the tunnel it used, between clearing the table
		// and starting the other side.
		assertEquals("clearTable killTunnelViaSecondary startSecondaryDmd killPrimaryDmd -> Trying to connect to secondary",
				walk(TO_PRIMARY_VIA_TUNNEL + " rootSaysPrimaryIsActive rootSaysSecondaryIsActive"));
		// While the machine is only trying through the tunnel, the switch starts the secondary and
		// kills the primary DMD but leaves the tunnel up.
		assertEquals("startSecondaryDmd killPrimaryDmd -> Trying to connect to secondary", walk(TO_PRIMARY_VIA_TUNNEL + " rootSaysSecondaryIsActive"));
		assertEquals("requestAwacs -> Connected to secondary via tunnel", walk(TO_SECONDARY_VIA_TUNNEL + " rootSaysSecondaryIsActive"));
		assertEquals("clearTable killTunnelViaPrimary startPrimaryDmd killSecondaryDmd -> Trying to connect to primary",
				walk(TO_SECONDARY_VIA_TUNNEL + " rootSaysSecondaryIsActive rootSaysPrimaryIsActive"));
		assertEquals("startPrimaryDmd killSecondaryDmd -> Trying to connect to primary", walk(TO_SECONDARY_VIA_TUNNEL + " rootSaysPrimaryIsActive"));
	}

	@Test
	public void splitRackSkipsTheTunnels() throws Exception {
		// A split rack skips the tunnels: a failed primary goes straight to the secondary, and a
		// failed secondary ends in Not connected with no action.
		assertEquals("startSecondaryDmd -> Trying to connect to secondary", walk("split " + TO_PRIMARY + " primaryDmdNotConnected"));
		assertEquals("-> Not connected", walk("split " + TO_PRIMARY + " primaryDmdNotConnected secondaryDmdNotConnected").trim());
		// A split seen while trying through a tunnel kills that tunnel and starts the other side's
		// DMD directly.
		assertEquals("startSecondaryDmd killTunnelViaSecondary -> Trying to connect to secondary",
				walk(TO_PRIMARY_VIA_TUNNEL + " split rootSaysPrimaryIsActive"));
		assertEquals("startPrimaryDmd killTunnelViaPrimary -> Trying to connect to primary",
				walk(TO_SECONDARY_VIA_TUNNEL + " split rootSaysSecondaryIsActive"));
	}

	@Test
	public void splitRackStaysWithEitherSideAndPromotesTheInactiveOne() throws Exception {
		// On a split rack the machine stays with the DMD it reached even when root status names
		// the other side. It marks itself INACTIVE and still asks for the alarms.
		assertEquals("requestAwacs -> Connected to primary", walk("split " + TO_SECONDARY));
		assertEquals(SplitRackSide.INACTIVE, side);
		assertEquals("-> Connected to primary", walk("split " + TO_SECONDARY + " rootSaysSecondaryIsActive").trim());
		assertEquals(SplitRackSide.INACTIVE, side);
		// A root status naming this side promotes it to ACTIVE with a new alarm request; one
		// naming the other side demotes it to INACTIVE with no action.
		assertEquals("requestAwacs -> Connected to primary", walk("split " + TO_SECONDARY + " rootSaysPrimaryIsActive"));
		assertEquals(SplitRackSide.ACTIVE, side);
		assertEquals("-> Connected to primary", walk("split " + TO_PRIMARY + " rootSaysPrimaryIsActive rootSaysSecondaryIsActive").trim());
		assertEquals(SplitRackSide.INACTIVE, side);

		// The same rules hold on the secondary, reached directly after the primary fails.
		assertEquals("requestAwacs -> Connected to secondary", walk("split " + TO_PRIMARY + " primaryDmdNotConnected rootSaysPrimaryIsActive"));
		assertEquals(SplitRackSide.INACTIVE, side);
		assertEquals("requestAwacs -> Connected to secondary",
				walk("split " + TO_PRIMARY + " primaryDmdNotConnected rootSaysPrimaryIsActive rootSaysSecondaryIsActive"));
		assertEquals(SplitRackSide.ACTIVE, side);
		assertEquals("-> Connected to secondary",
				walk("split " + TO_PRIMARY + " primaryDmdNotConnected rootSaysSecondaryIsActive rootSaysPrimaryIsActive").trim());
		assertEquals(SplitRackSide.INACTIVE, side);
	}

	@Override
	public boolean isSplitRack() {
		return split;
	}

	@Override
	public SplitRackSide getSplitRackSide() {
		return side;
	}

	@Override
	public void setSplitRackSide(SplitRackSide side) {
		this.side = side;
	}

	@Override
	public void updateBrowserState() {
	}

	/**
	 * Each action records its name and nothing else, so the asserted strings check both which
	 * actions ran and their order.
	 */
	@Override
	public void startPrimaryDmd() {
		actions.add("startPrimaryDmd");
	}

	@Override
	public void startSecondaryDmd() {
		actions.add("startSecondaryDmd");
	}

	@Override
	public void startTunnelViaPrimary() {
		actions.add("startTunnelViaPrimary");
	}

	@Override
	public void startTunnelViaSecondary() {
		actions.add("startTunnelViaSecondary");
	}

	@Override
	public void startPrimaryDmdTunnelled() {
		actions.add("startPrimaryDmdTunnelled");
	}

	@Override
	public void startSecondaryDmdTunnelled() {
		actions.add("startSecondaryDmdTunnelled");
	}

	@Override
	public void clearTable() {
		actions.add("clearTable");
	}

	@Override
	public void requestAwacs() {
		actions.add("requestAwacs");
	}

	@Override
	public void killPrimaryDmd() {
		actions.add("killPrimaryDmd");
	}

	@Override
	public void killSecondaryDmd() {
		actions.add("killSecondaryDmd");
	}

	@Override
	public void requestRootStatusFromPrimaryDmd() {
		actions.add("requestRootStatusFromPrimaryDmd");
	}

	@Override
	public void requestRootStatusFromSecondaryDmd() {
		actions.add("requestRootStatusFromSecondaryDmd");
	}

	@Override
	public void killTunnelViaPrimary() {
		actions.add("killTunnelViaPrimary");
	}

	@Override
	public void killTunnelViaSecondary() {
		actions.add("killTunnelViaSecondary");
	}
}
