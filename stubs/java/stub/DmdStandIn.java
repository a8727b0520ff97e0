/*
 * Runs one KLV server process that binds DMD_PORT on each comma-separated address of the first
 * argument, exiting with status 1 if a bind throws; every connection shares this one handler, and
 * so one set of open alarms, active side, split-rack bit and silent flag. Later arguments go
 * through command before any bind, then each trimmed line of standard input does. Each new
 * connection joins agents and is sent an Identity. A raise or close is written to every joined
 * channel, while root status and alarm requests are answered on the asking channel only, root
 * status not at all while silent.
 */
package stub;

import com.welvevia.mina.codec.KlvMessageDecoder;
import com.welvevia.mina.codec.KlvMessageEncoder;
import com.welvevia.mina.hierarchy.Hierarchy;
import com.welvevia.mina.klv.KlvMessage;
import com.welvevia.snmp.klv.AwacsClosed;
import com.welvevia.snmp.klv.AwacsMessage;
import com.welvevia.snmp.klv.DmAwacsClosed;
import com.welvevia.snmp.klv.DmAwacsMessages;
import com.welvevia.snmp.klv.DmAwacsRequest;
import com.welvevia.snmp.klv.DmRootStatus;
import com.welvevia.snmp.klv.DmRootStatusRequest;
import com.welvevia.snmp.klv.Identity;
import com.welvevia.snmp.klv.RootSwitchStatus;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.buffer.HeapChannelBufferFactory;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

/**
 * Stand-in for the desk's data daemons (DMD): one process serves the primary and the secondary,
 * port 49155 on each given address, sharing one view of the desk, and speaks the project's KLV.
 * <p>
 * On connect it sends Identity DATA_DAEMON, answers DmRootStatusRequest with the active side and
 * the split-rack bit as set, and DmAwacsRequest with the open alarms. Commands, as arguments after
 * the addresses (run before listening) or as lines on standard input:
 * <pre>
 * raise ID;TYPE;SOURCE;SUMMARY;DESCRIPTION   raise an alarm now (TYPE 0 info, 1 warning, 2 error)
 * close ID                                   close it now (DmAwacsClosed)
 * active primary|secondary                   set the active side
 * split on|off                               set split rack
 * silent on|off                              stop or start answering root status
 * </pre>
 * Usage: DmdStandIn ADDRESS[,ADDRESS] [COMMAND]...
 */
public class DmdStandIn extends SimpleChannelUpstreamHandler {
	static final int DMD_PORT = 49155;

	Hierarchy hierarchy = new Hierarchy();
	DefaultChannelGroup agents = new DefaultChannelGroup();
	Map<Integer, AwacsMessage> open = new LinkedHashMap<Integer, AwacsMessage>();
	boolean primaryActive = true;
	boolean splitRack;
	boolean silent;

	public static void main(String[] args) throws Exception {
		final DmdStandIn dmd = new DmdStandIn();
		for (String command : Arrays.asList(args).subList(1, args.length)) {
			dmd.command(command);
		}

		ServerBootstrap bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(
				Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
		bootstrap.setOption("child.bufferFactory", new HeapChannelBufferFactory(ByteOrder.LITTLE_ENDIAN));
		bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
			@Override
			public ChannelPipeline getPipeline() {
				return Channels.pipeline(new KlvMessageDecoder(dmd.hierarchy),
						new KlvMessageEncoder<KlvMessage>(dmd.hierarchy), dmd);
			}});
		try {
			for (String address : args[0].split(",")) {
				bootstrap.bind(new InetSocketAddress(address, DMD_PORT));
				System.out.println("DMD stand-in listening on " + address + ":" + DMD_PORT);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			dmd.command(line.trim());
		}
	}

	synchronized void command(String line) throws Exception {
		String[] words = line.split(" ", 2);
		String argument = words.length > 1 ? words[1] : "";
		if (words[0].equals("raise")) {
			String[] fields = argument.split(";", 5);
			AwacsMessage alarm = set(new AwacsMessage(), "id", Integer.parseInt(fields[0]),
					"type", Integer.parseInt(fields[1]), "open", 1, "source", fields[2], "summary", fields[3],
					"description", fields[4], "dateRaised", now(), "dateClosed", "");
			open.put(alarm.getId(), alarm);
			agents.write(set(new DmAwacsMessages(), "messages", list(alarm)));
		} else if (words[0].equals("close")) {
			if (open.remove(Integer.parseInt(argument)) != null) {
				AwacsClosed closed = set(new AwacsClosed(), "id", Integer.parseInt(argument), "dateClosed", now());
				agents.write(set(new DmAwacsClosed(), "closed", list(closed)));
			}
		} else if (words[0].equals("active")) {
			primaryActive = argument.equals("primary");
		} else if (words[0].equals("split")) {
			splitRack = argument.equals("on");
		} else if (words[0].equals("silent")) {
			silent = argument.equals("on");
		} else if (!line.isEmpty()) {
			System.out.println("unknown command: " + line);
			return;
		}
		System.out.println("done: " + line);
	}

	@Override
	public synchronized void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
		System.out.println("agent connected from " + e.getChannel().getRemoteAddress());
		agents.add(e.getChannel());
		e.getChannel().write(new Identity(Identity.DeviceType.DATA_DAEMON));
	}

	@Override
	public synchronized void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
		Object message = e.getMessage();
		System.out.println("received " + message.getClass().getSimpleName());
		if (message instanceof DmRootStatusRequest && !silent) {
			RootSwitchStatus primary = set(new RootSwitchStatus(), "masterControllerActive", primaryActive ? 1 : 0);
			RootSwitchStatus secondary = set(new RootSwitchStatus(), "masterControllerActive", primaryActive ? 0 : 1);
			e.getChannel().write(set(new DmRootStatus(), "splitRack", splitRack ? 1 : 0,
					"primaryRootSwitchStatus", primary, "secondaryRootSwitchStatus", secondary));
		} else if (message instanceof DmAwacsRequest) {
			e.getChannel().write(set(new DmAwacsMessages(), "messages", new ArrayList<AwacsMessage>(open.values())));
		}
	}

	@Override
	public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
		System.out.println("agent disconnected");
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
		System.out.println("closing connection: " + e.getCause());
		e.getChannel().close();
	}

	static String now() {
		return AwacsMessage.DATE_FORMAT.format(new Date());
	}

	static <T> List<T> list(T element) {
		return new ArrayList<T>(Arrays.asList(element));
	}

	/**
	 * Sets the named fields of a KLV message, which the project keeps package-private.
	 */
	public static <T> T set(T message, Object... namesAndValues) throws Exception {
		for (int i = 0; i < namesAndValues.length; i += 2) {
			Field field = message.getClass().getDeclaredField((String) namesAndValues[i]);
			field.setAccessible(true);
			field.set(message, namesAndValues[i + 1]);
		}
		return message;
	}
}
