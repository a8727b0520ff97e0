package com.welvevia.snmp.misc;

import static org.junit.Assert.fail;

import akka.actor.ActorSystem;

import com.welvevia.snmp.message.Restart;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketClientFactory;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Runs the program as Main does, in the agent's namespace of the desk network stand-in, with the
 * desk's stand-ins in the desk's namespace, a trap listener as manager 1 and browsers on its page.
 */
public class Desk {
	static final String PRIMARY = "10.13.1.0";
	static final String SECONDARY = "10.13.2.0";
	static final int TRAP_PORT = 16200;
	static final int TRAP_PORT2 = 16201;
	static final OID ALARM = new OID("1.3.6.1.4.1.21784.1");
	static final Preferences SNMP = Preferences.systemRoot().node("welvevia-snmp");
	static final Preferences WEB = Preferences.systemRoot().node("welvevia-web");

	static Main main;
	static Snmp snmp;
	static BlockingQueue<CommandResponderEvent> traps = new LinkedBlockingQueue<CommandResponderEvent>();
	static WebSocketClientFactory browsers = new WebSocketClientFactory();
	static List<Process> standIns = new ArrayList<Process>();

	static {
		new File(System.getProperty("java.util.prefs.systemRoot"), ".systemPrefs").mkdirs();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				for (Process standIn : standIns) {
					standIn.destroy();
				}
			}
		});
	}

	/**
	 * Stops the stand-ins and (re)starts the program with manager 1 on the trap listener, no
	 * manager 2 and the page on port 80.
	 */
	static void start() throws Exception {
		for (Process standIn : standIns) {
			standIn.destroy();
			standIn.waitFor();
		}
		standIns.clear();
		SNMP.put("manager-ip", "127.0.0.1");
		SNMP.putInt("manager-port", TRAP_PORT);
		SNMP.putInt("manager-port2", 0);
		WEB.putInt("port", 80);
		if (main == null) {
			snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + TRAP_PORT)));
			snmp.addTransportMapping(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + TRAP_PORT2)));
			snmp.addCommandResponder(new CommandResponder() {
				@Override
				public void processPdu(CommandResponderEvent event) {
					if (ALARM.equals(event.getPDU().getVariable(SnmpConstants.snmpTrapOID))) {
						traps.add(event);
					}
				}
			});
			snmp.listen();
			browsers.start();
			main = new Main();
			new Thread() {
				@Override
				public void run() {
					main.run();
				}
			}.start();
		} else {
			main.actorSystem.actorSelection("/user/central").tell(new Restart(), null);
			restarted();
		}
		traps.clear();
		open(80).close();
	}

	/**
	 * Waits until the program has shut its actor system down and started a new one.
	 */
	static void restarted() throws Exception {
		ActorSystem old = main.actorSystem;
		old.awaitTermination();
		while (main.actorSystem == old) {
			Thread.sleep(100);
		}
	}

	/**
	 * Starts a stand-in of stubs/java in the desk's namespace; its output goes to target/CLASS.log.
	 */
	static Writer standIn(String name, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList("stubs/run", name));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(new File("target/" + name + ".log")).start();
		standIns.add(process);
		return new OutputStreamWriter(process.getOutputStream());
	}

	static void command(Writer dmd, String line) throws Exception {
		dmd.write(line + "\n");
		dmd.flush();
	}

	static CommandResponderEvent trapEvent() throws Exception {
		CommandResponderEvent trap = traps.poll(10, TimeUnit.SECONDS);
		if (trap == null) {
			fail("no trap");
		}
		return trap;
	}

	static PDU trap() throws Exception {
		return trapEvent().getPDU();
	}

	/**
	 * Opens a browser's WebSocket on the page's port, trying for 20 s while the server starts.
	 */
	static Browser open(int port) throws Exception {
		for (int i = 0; ; i++) {
			Browser browser = new Browser();
			try {
				browsers.newWebSocketClient().open(new URI("ws://127.0.0.1:" + port + "/"), browser).get(5, TimeUnit.SECONDS);
				return browser;
			} catch (Exception e) {
				if (i == 100) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	static class Browser implements WebSocket.OnTextMessage {
		List<String> messages = new ArrayList<String>();
		Connection connection;

		@Override
		public void onOpen(Connection connection) {
			this.connection = connection;
		}

		@Override
		public void onClose(int closeCode, String message) {
		}

		@Override
		public synchronized void onMessage(String message) {
			messages.add(message);
			notifyAll();
		}

		void send(String message) throws Exception {
			connection.sendMessage(message);
		}

		/**
		 * Takes the first message received that holds the text, waiting for it up to the given
		 * seconds; other messages stay for later calls.
		 */
		synchronized String await(String text, int seconds) throws Exception {
			long end = System.currentTimeMillis() + seconds * 1000L;
			for (long left = seconds * 1000L; left > 0; left = end - System.currentTimeMillis()) {
				for (String message : messages) {
					if (message.contains(text)) {
						messages.remove(message);
						return message;
					}
				}
				wait(left);
			}
			fail("no message with " + text + " in " + messages.subList(Math.max(0, messages.size() - 5), messages.size()));
			return null;
		}

		String awaitStatus(String status, int seconds) throws Exception {
			return await("\"status\":\"" + status + "\"", seconds);
		}

		void close() {
			connection.close();
		}
	}
}
