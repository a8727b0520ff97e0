/*
 * Top-level actor that keeps connections to the primary and secondary DMD, either directly or
 * through tunnels, and relays their AWACS traffic. Events such as Connected, NotConnected,
 * DmRootStatus and the ten-second tick go to state.current(), which calls back the start, kill and
 * request methods here to open or drop connections. Open AwacsMessages are kept by id in awacs and
 * pushed to snmp4j, while browsers get every change as JSON. preStart creates the Snmp4J and Jetty
 * children and the ticks. A Restart fans out to restartListeners, flags the service and shuts the
 * actor system down.
 */
package com.welvevia.snmp.actor;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Cancellable;
import akka.actor.Props;
import akka.event.Logging;
import akka.japi.Option;

import com.welvevia.mina.hierarchy.Hierarchy;
import com.welvevia.mina.klv.KlvMessage;
import com.welvevia.snmp.json.Address;
import com.welvevia.snmp.json.BrowserStatus;
import com.welvevia.snmp.klv.AwacsClosed;
import com.welvevia.snmp.klv.AwacsMessage;
import com.welvevia.snmp.klv.DmAwacsClosed;
import com.welvevia.snmp.klv.DmAwacsMessages;
import com.welvevia.snmp.klv.DmAwacsRequest;
import com.welvevia.snmp.klv.DmDiskSpace;
import com.welvevia.snmp.klv.DmPanelInfoBlock;
import com.welvevia.snmp.klv.DmRootStatus;
import com.welvevia.snmp.klv.DmRootStatusRequest;
import com.welvevia.snmp.klv.Identity;
import com.welvevia.snmp.message.BrowserClearTable;
import com.welvevia.snmp.message.BrowserGone;
import com.welvevia.snmp.message.BrowserReady;
import com.welvevia.snmp.message.Connected;
import com.welvevia.snmp.message.DmdTimeout;
import com.welvevia.snmp.message.NotConnected;
import com.welvevia.snmp.message.Restart;
import com.welvevia.snmp.message.SendConfig;
import com.welvevia.snmp.message.TenSecondTick;
import com.welvevia.snmp.message.TwoSecondTick;
import com.welvevia.snmp.misc.DeskAddress;
import com.welvevia.snmp.misc.IService;
import com.welvevia.snmp.state.ConnectionState;
import com.welvevia.snmp.state.IConnectionAction;
import com.welvevia.snmp.state.IConnectionContext;
import com.google.gson.Gson;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import scala.concurrent.duration.Duration;

public class Central extends Actor implements IConnectionAction, IConnectionContext {
	private static final int DMD_PORT = 49155;
	private static final int PRIMARY_DMD_TUNNEL_PORT = 50001;
	private static final int SECONDARY_DMD_TUNNEL_PORT = 50002;
	private static final String LOOPBACK = "127.0.0.1";

	IService service;
	Hierarchy hierarchy = new Hierarchy();
	DeskAddress deskAddress = new DeskAddress();

	/**
	 * Holds open AWACS messages by id. A repeated id replaces its entry and closing removes it, so
	 * the map replays only messages not yet closed to a new browser.
	 */
	Map<Integer,AwacsMessage> awacs = new HashMap<Integer, AwacsMessage>();

	Set<ActorRef> browsers = new HashSet<ActorRef>();
	/**
	 * Holds Jetty from the start, plus every child that reports Connected; a child that reports
	 * NotConnected is removed.
	 */
	Set<ActorRef> restartListeners = new HashSet<ActorRef>();

	ActorRef snmp4j;

	ActorRef jetty;

	Cancellable twoSecondTicks;
	Cancellable tenSecondTicks;

	/**
	 * Each Option holds the current child for its route, or none. Handlers match senders against
	 * these by reference.
	 */
	Option<ActorRef> tunnelViaPrimary = Option.none();
	Option<ActorRef> tunnelViaSecondary = Option.none();
	Option<ActorRef> primaryDmd = Option.none();
	Option<ActorRef> secondaryDmd = Option.none();
	/**
	 * Given this as both action and context, so its states call back into the methods below.
	 */
	ConnectionState state = new ConnectionState(Logging.getLogger(context().system(), this), this, this);
	/**
	 * Holds the latest 5-second timer. Cancelling leaves the Option defined, with a cancelled
	 * timer inside.
	 */
	Option<Cancellable> dmdTimeoutTimer = Option.none();
	boolean isSplitRack = false;
	SplitRackSide splitRackSide = SplitRackSide.UNKNOWN;

	/**
	 * Direct DMD addresses come from deskAddress, with 1 for primary and 2 for secondary, both on
	 * DMD_PORT.
	 */
	InetSocketAddress primaryDmdDirect = deskAddress.get(1,0,DMD_PORT);
	InetSocketAddress secondaryDmdDirect = deskAddress.get(2,0,DMD_PORT);

	InetSocketAddress primaryDmdTunnelled = new InetSocketAddress(LOOPBACK,PRIMARY_DMD_TUNNEL_PORT);
	InetSocketAddress secondaryDmdTunnelled = new InetSocketAddress(LOOPBACK,SECONDARY_DMD_TUNNEL_PORT);

	/**
	 * The tunnel via primary is built with secondaryDmdDirect, and its route uses port 50002, the
	 * port of secondaryDmdTunnelled. The via-secondary pair mirrors this with 50001 and
	 * primaryDmdDirect.
	 */
	InetSocketAddress routeViaPrimary = deskAddress.get(1,0,SECONDARY_DMD_TUNNEL_PORT);
	InetSocketAddress routeViaSecondary = deskAddress.get(2,0,PRIMARY_DMD_TUNNEL_PORT);

	public Central(IService service) {
		this.service = service;
	}

	@Override
	public void preStart() {
		super.preStart();

		snmp4j = Snmp4J.create(context());

		jetty = Jetty.create(context());
		// Jetty is listed for Restart from the start; DMD and tunnel children are added only once
		// they report Connected.
		restartListeners.add(jetty);

		// Both ticks start at once and repeat every 2 and 10 seconds until this actor stops.
		twoSecondTicks = context().system().scheduler().schedule(
				Duration.Zero(),
				Duration.create(2,TimeUnit.SECONDS),
				self(),new TwoSecondTick(),
				context().system().dispatcher(),
				null);

		tenSecondTicks = context().system().scheduler().schedule(
				Duration.Zero(),
				Duration.create(10,TimeUnit.SECONDS),
				self(),new TenSecondTick(),
				context().system().dispatcher(),
				null);
	}

	/**
	 * A restart after a failure runs preStart again, which schedules the ticks anew.
	 */
	@Override
	public void postStop() {
		twoSecondTicks.cancel();
		tenSecondTicks.cancel();
	}

	@Override
	public void onReceive(Object message) throws Exception {
		if (message instanceof Identity) {
			// Every Identity is answered with this agent's own identity. Only a DATA_DAEMON also
			// gets a root status request, under a fresh 5-second timeout.
			sender().tell(new Identity(Identity.DeviceType.SNMP_AGENT),self());
			if (((Identity)message).getDeviceType() == Identity.DeviceType.DATA_DAEMON) {
				// Cancel first because startDmdTimeoutTimer replaces the held reference; without
				// this, an earlier timer could no longer be cancelled and would still fire.
				cancelDmdTimeoutTimer();
				sender().tell(new DmRootStatusRequest(),self());
				startDmdTimeoutTimer();
			}
		}
		else
		if (message instanceof DmRootStatus) {
			DmRootStatus rootStatus = (DmRootStatus)message;
			// A root status that arrives in time stops the timeout, and the state then picks
			// connections by which side is active.
			cancelDmdTimeoutTimer();
			// Because of the OR, a single split-rack report keeps isSplitRack true for the rest of
			// this actor's life.
			isSplitRack |= rootStatus.isSplitRack();
			if (rootStatus.isPrimaryActive()) {
				state.current().rootSaysPrimaryIsActive();
			}
			else {
				state.current().rootSaysSecondaryIsActive();
			}
		}
		else
		if (message instanceof DmdTimeout) {
			info("DMD connection timeout");
			// Only one DMD gets a Restart: the primary if set, otherwise the secondary. With
			// neither set, the timeout is only logged.
			if (primaryDmd.isDefined()) {
				primaryDmd.get().tell(new Restart(),self());
			}
			else
			if (secondaryDmd.isDefined()) {
				secondaryDmd.get().tell(new Restart(),self());
			}
		}
		else
		if (message instanceof TenSecondTick) {
			state.current().tenSecondTick();
		}
		else
		if (message instanceof Connected) {
			// Every Connected sender becomes a restart listener, even one that matches none of the
			// four routes below.
			restartListeners.add(sender());
			if (primaryDmd.isDefined() && sender() == primaryDmd.get()) {
				state.current().primaryDmdConnected();
			}
			else
			if (secondaryDmd.isDefined() && sender() == secondaryDmd.get()) {
				state.current().secondaryDmdConnected();
			}
			else
			if (tunnelViaPrimary.isDefined() && sender() == tunnelViaPrimary.get()) {
				state.current().tunnelViaPrimaryConnected();
			}
			else
			if (tunnelViaSecondary.isDefined() && sender() == tunnelViaSecondary.get()) {
				state.current().tunnelViaSecondaryConnected();
			}
		}
		else
		if (message instanceof NotConnected) {
			restartListeners.remove(sender());
			// The timeout is cancelled on any disconnect, whichever route it came from.
			cancelDmdTimeoutTimer();
			// Each route is cleared before the state is told, so a replacement that the state
			// starts through a start method is not wiped out afterwards.
			if (primaryDmd.isDefined() && sender() == primaryDmd.get()) {
				primaryDmd = Option.none();
				state.current().primaryDmdNotConnected();
			}
			else
			if (secondaryDmd.isDefined() && sender() == secondaryDmd.get()) {
				secondaryDmd = Option.none();
				state.current().secondaryDmdNotConnected();
			}
			else
			if (tunnelViaPrimary.isDefined() && sender() == tunnelViaPrimary.get()) {
				tunnelViaPrimary = Option.none();
				state.current().tunnelViaPrimaryNotConnected();
			}
			else
			if (tunnelViaSecondary.isDefined() && sender() == tunnelViaSecondary.get()) {
				tunnelViaSecondary = Option.none();
				state.current().tunnelViaSecondaryNotConnected();
			}
		}
		else
		if (message instanceof DmAwacsMessages) {
			// On a split rack, AWACS traffic passes only while this side is ACTIVE. While the side
			// is UNKNOWN or inactive, the traffic is dropped, not queued.
			if (!isSplitRack || splitRackSide == SplitRackSide.ACTIVE) {
				for (AwacsMessage awac : ((DmAwacsMessages)message).getMessages()) {
					// put replaces any entry with the same id. snmp4j gets each message one at a
					// time before browsers get the whole batch.
					awacs.put(awac.getId(),awac);
					snmp4j.tell(awac,self());
				}
				tellBrowsers(message);
			}
		}
		else
		if (message instanceof DmAwacsClosed) {
			if (!isSplitRack || splitRackSide == SplitRackSide.ACTIVE) {
				for (AwacsClosed newAwac : ((DmAwacsClosed)message).getClosed()) {
					// Closing removes the entry, and the stored message gets the close date and
					// goes to snmp4j. Ids not held are skipped for snmp4j, but they still reach
					// browsers in the batch below.
					AwacsMessage oldAwac = awacs.remove(newAwac.getId());
					if (oldAwac != null) {
						oldAwac.setDateClosed(newAwac.getDateClosed());
						snmp4j.tell(oldAwac,self());
					}
				}
				tellBrowsers(message);
			}
		}
		else
		if (message instanceof BrowserReady) {
			// A new browser gets the status line, then a JSON array of the open messages. snmp4j
			// and jetty are also sent SendConfig.
			browsers.add(sender());
			updateBrowserState();
			snmp4j.tell(new SendConfig(),self());
			jetty.tell(new SendConfig(),self());
			sender().tell(new Gson().toJson(awacs.values().toArray()),self());
		}
		else
		if (message instanceof BrowserGone) {
			browsers.remove(sender());
		}
		else
		if (message instanceof TwoSecondTick) {
			// Browsers get each two-second tick as JSON; the state is not told of it.
			tellBrowsers(message);
		}
		else
		if (message instanceof Address) {
			Address action = (Address)message;
			// SNMP and HTTP config updates go to the child that owns them. Any other Address
			// command is echoed to all browsers.
			if (action.is(Address.Command.SNMP_CONFIG_NEW)) {
				snmp4j.tell(message,self());
			}
			else
			if (action.is(Address.Command.HTTP_CONFIG_NEW)) {
				jetty.tell(message,self());
			}
			else {
				tellBrowsers(message);
			}
		}
		else
		if (message instanceof Restart) {
			// Listeners are told before setRestart and the system shutdown; a Restart still queued
			// when the shutdown stops them is dropped, so Jetty and Snmp4J stop in postStop.
			for (ActorRef actor : restartListeners) {
				actor.tell(message,self());
			}
			service.setRestart();
			context().system().shutdown();
		}
		else
		if (message instanceof DmDiskSpace ||
				message instanceof DmPanelInfoBlock) {
			// we don't really care about these messages, we just don't want to log them
		}
		else {
			// KLV messages with no branch above are only logged; any other message goes to
			// unhandled.
			if (message instanceof KlvMessage) {
				info("unhandled KLV[%s]",message);
			}
			else {
				unhandled(message);
			}
		}
	}

	/**
	 * Serializes anew for each browser. With no browsers, nothing is sent.
	 */
	private void tellBrowsers(Object o) {
		for (ActorRef browser : browsers) {
			browser.tell(new Gson().toJson(o),self());
		}
	}

	/**
	 * Each call schedules a DmdTimeout to this actor in 5 seconds and replaces the held reference,
	 * so only the latest timer can be cancelled through cancelDmdTimeoutTimer.
	 */
	private void startDmdTimeoutTimer() {
		dmdTimeoutTimer = Option.some(
				context().system().scheduler().scheduleOnce(
						Duration.create(5,TimeUnit.SECONDS),
						self(),
						new DmdTimeout(),
						context().system().dispatcher(),
						null));
	}

	/**
	 * Does nothing when no timer was started or the held timer is already cancelled.
	 */
	private void cancelDmdTimeoutTimer() {
		if (dmdTimeoutTimer.isDefined()) {
			if (!dmdTimeoutTimer.get().isCancelled()) {
				dmdTimeoutTimer.get().cancel();
			}
		}
	}

	@Override
	public boolean isSplitRack() {
		return isSplitRack;
	}

	@Override
	public void startPrimaryDmd() {
		// Each start replaces the Option with a new Dmd child and arms the 5-second timeout. A
		// DmRootStatus later cancels that timeout.
		primaryDmd = Option.some(Dmd.create(context(),hierarchy,primaryDmdDirect));
		startDmdTimeoutTimer();
	}

	@Override
	public void startSecondaryDmd() {
		secondaryDmd = Option.some(Dmd.create(context(),hierarchy,secondaryDmdDirect));
		startDmdTimeoutTimer();
	}

	/**
	 * Tunnels arm no timeout; their success shows only as a Connected from the tunnel child.
	 */
	@Override
	public void startTunnelViaPrimary() {
		// This route connects when viaPrimary port connects
		tunnelViaPrimary = Option.some(Tunnel.create(context(),routeViaPrimary,secondaryDmdDirect));
	}

	@Override
	public void startTunnelViaSecondary() {
		// This route connects when viaSecondary port connects
		tunnelViaSecondary = Option.some(Tunnel.create(context(),routeViaSecondary,primaryDmdDirect));
	}

	@Override
	public void startPrimaryDmdTunnelled() {
		// Tunnelled DMDs connect to loopback port 50001 or 50002 instead of the direct address.
		primaryDmd = Option.some(Dmd.create(context(),hierarchy,primaryDmdTunnelled));
		startDmdTimeoutTimer();
	}

	@Override
	public void startSecondaryDmdTunnelled() {
		secondaryDmd = Option.some(Dmd.create(context(),hierarchy,secondaryDmdTunnelled));
		startDmdTimeoutTimer();
	}

	@Override
	public void clearTable() {
		// Empties the open table and tells browsers to clear theirs, so both start again from
		// nothing.
		awacs.clear();
		tellBrowsers(new BrowserClearTable());
	}

	@Override
	public void requestAwacs() {
		// Replies to the sender of the message being handled, so it reaches a DMD only when the
		// state calls it while handling that DMD's message.
		sender().tell(new DmAwacsRequest(),self());
	}

	@Override
	public void killPrimaryDmd() {
		// Requires primaryDmd to be set, since Option.get throws on none. The Option stays set
		// until that Dmd reports NotConnected.
		primaryDmd.get().tell(new Restart(),self());
	}

	@Override
	public void killSecondaryDmd() {
		secondaryDmd.get().tell(new Restart(),self());
	}

	@Override
	public void requestRootStatusFromPrimaryDmd() {
		// Also requires the route to be set. The DmRootStatus reply cancels the timeout started
		// here.
		primaryDmd.get().tell(new DmRootStatusRequest(),self());
		startDmdTimeoutTimer();
	}

	@Override
	public void requestRootStatusFromSecondaryDmd() {
		secondaryDmd.get().tell(new DmRootStatusRequest(),self());
		startDmdTimeoutTimer();
	}

	@Override
	public void killTunnelViaPrimary() {
		// The Option is cleared at once, so the NotConnected this tunnel sends later matches no
		// branch in onReceive and the state is not told of it.
		if (tunnelViaPrimary.isDefined()) {
			tunnelViaPrimary.get().tell(new Restart(),self());
			tunnelViaPrimary = Option.none();
		}
	}

	@Override
	public void killTunnelViaSecondary() {
		if (tunnelViaSecondary.isDefined()) {
			tunnelViaSecondary.get().tell(new Restart(),self());
			tunnelViaSecondary = Option.none();
		}
	}

	public static ActorRef create(ActorSystem context, IService service) {
		// The fixed name "central" allows only one such actor per actor system.
		return context.actorOf(Props.create(Central.class,service),"central");
	}

	@Override
	public SplitRackSide getSplitRackSide() {
		return splitRackSide;
	}

	@Override
	public void setSplitRackSide(SplitRackSide splitRackSide) {
		this.splitRackSide = splitRackSide;
	}

	@Override
	public void updateBrowserState() {
		// Example: for state text S, the line is S when not split. On a split rack it is "S,
		// redundant core" while the side is UNKNOWN, then "S, redundant core, active side" or "S,
		// redundant core, inactive side".
		tellBrowsers(new BrowserStatus(
				state.current().toString() + (!isSplitRack ? "" :
					", redundant core"+ (splitRackSide == SplitRackSide.UNKNOWN ? "" :
						", "+ (splitRackSide == SplitRackSide.ACTIVE ? "" : "in")+"active side"))));
	}
}
