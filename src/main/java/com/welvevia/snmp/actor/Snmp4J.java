/*
 * Turns each AWACS message into an SNMP notification sent to up to two managers, and lets the
 * parent read or change their addresses. preStart records the start time used for uptime and
 * builds an Agent4J aimed at both manager addresses from system preferences. It reports connected,
 * or not connected if an IOException is thrown. Each notification uses one enterprise OID with six
 * bindings: type, source, summary, description, raised date and cleared state. SendConfig replies
 * with the stored addresses. An Address stores new ones and asks the parent for a Restart, so that
 * a new instance reads them.
 */
package com.welvevia.snmp.actor;

import akka.actor.ActorContext;
import akka.actor.ActorRef;
import akka.actor.Props;

import com.welvevia.snmp.json.Address;
import com.welvevia.snmp.klv.AwacsMessage;
import com.welvevia.snmp.message.Restart;
import com.welvevia.snmp.message.SendConfig;
import com.welvevia.snmp.misc.Agent4J;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.VariableBinding;

public class Snmp4J extends Connector {
	public static Integer32 NOT_CLEARED = new Integer32(0);
	public static Integer32 CLEARED = new Integer32(1);
	/**
	 * These are the severity codes sent in the first binding. ERROR is 0 and INFO is 2, the
	 * reverse of their Type ordinals, so the ordinal can't be sent directly.
	 */
	private static Map<AwacsMessage.Type, Integer32> types = new HashMap<AwacsMessage.Type, Integer32>() {{
		put(AwacsMessage.Type.ERROR, new Integer32(0));
		put(AwacsMessage.Type.WARNING, new Integer32(1));
		put(AwacsMessage.Type.INFO, new Integer32(2));
		put(AwacsMessage.Type.UNKNOWN, new Integer32(3));
	}};
	Preferences preferences = Preferences.systemRoot().node("welvevia-snmp");
	long startTime;
	String managerIp = preferences.get("manager-ip", "127.0.0.1");
	String managerIp2 = preferences.get("manager-ip2", "127.0.0.1");
	int managerPort = preferences.getInt("manager-port", 162);
	/**
	 * The second manager's port defaults to 0, unlike the first manager's 162.
	 */
	int managerPort2 = preferences.getInt("manager-port2", 0);
	Agent4J agent;

	@Override
	public void preStart () {
		super.preStart();

		startTime = System.currentTimeMillis();

		try {
			agent = new Agent4J(String.format("%s/%s", managerIp, managerPort), String.format("%s/%s", managerIp2, managerPort2));

			agent.start();

			connected();

		} catch (IOException e) {
			notConnected();
		}
	}


	@Override
	public void onReceive (Object message) throws Exception {
		if (message instanceof AwacsMessage) {
			AwacsMessage awac = (AwacsMessage) message;

			// Uptime is in hundredths of a second: 12,340 ms after preStart gives 1234 ticks. The
			// raised date goes out as 14 digits, year through seconds. If the date can't be
			// parsed, getDateRaised returns the epoch instead.
			agent.getNotificationOriginator().notify(
				Agent4J.PUBLIC,
				new OID(".1.3.6.1.4.1.21784.1"),
				new TimeTicks((System.currentTimeMillis() - startTime) / 10L),
				new VariableBinding[] {
					new VariableBinding(new OID(".1.3.6.1.4.1.21784.1.1.0"), types.get(awac.getType())),
					new VariableBinding(new OID(".1.3.6.1.4.1.21784.1.2.0"), new OctetString(awac.getSource())),
					new VariableBinding(new OID(".1.3.6.1.4.1.21784.1.3.0"), new OctetString(awac.getSummary())),
					new VariableBinding(new OID(".1.3.6.1.4.1.21784.1.4.0"), new OctetString(awac.getDescription())),
					new VariableBinding(new OID(".1.3.6.1.4.1.21784.1.5.0"), new OctetString(new SimpleDateFormat("yyyyMMddHHmmss").format(awac.getDateRaised()))),
					new VariableBinding(new OID(".1.3.6.1.4.1.21784.1.6.0"), awac.isClosed() ? CLEARED : NOT_CLEARED)
				}
			);

		} else if (message instanceof SendConfig) {
			context()
				.parent()
				.tell(
					new Address(Address.Command.SNMP_CONFIG_OLD, managerIp, managerPort, managerIp2, managerPort2),
					self()
				);

		} else if (message instanceof Address) {
			// getAddress builds an InetSocketAddress, so a host name is resolved and stored as its
			// numeric IP. The ports are stored separately.
			preferences.put("manager-ip", ((Address) message).getAddress().getAddress().getHostAddress());
			preferences.put("manager-ip2", ((Address) message).getAddress2().getAddress().getHostAddress());
			preferences.putInt("manager-port", ((Address) message).getPort());
			preferences.putInt("manager-port2", ((Address) message).getPort2());

			context().parent().tell(new Restart(), self());

		} else {
			unhandled(message);
		}
	}

	/**
	 * The agent is stopped when the actor system shuts down, which may drop a Restart not yet read.
	 */
	@Override
	public void postStop () {
		agent.stop();
	}

	public static ActorRef create (ActorContext context) {
		return context.actorOf(Props.create(Snmp4J.class), "snmp4j");
	}
}
