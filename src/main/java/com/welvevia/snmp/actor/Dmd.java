/*
 * Actor holding one Netty client connection to a DMD at remoteAddress, framing KLV messages with
 * the shared hierarchy. preStart builds the pipeline and starts the connect. On success it stores
 * the channel and reports Connected to the parent through Connector; on failure it sends SHUTDOWN
 * to itself, which ends in NotConnected and the actor stopping. KLV messages from itself go up to
 * the parent, and those from any other sender are written out through dmdClientHandler.
 */
package com.welvevia.snmp.actor;

import akka.actor.ActorContext;
import akka.actor.ActorRef;
import akka.actor.Props;

import com.welvevia.mina.codec.KlvMessageDecoder;
import com.welvevia.mina.codec.KlvMessageEncoder;
import com.welvevia.mina.hierarchy.Hierarchy;
import com.welvevia.mina.klv.KlvMessage;
import com.welvevia.snmp.message.Connected;
import com.welvevia.snmp.message.NotConnected;
import com.welvevia.snmp.message.Restart;
import com.welvevia.snmp.misc.DmdClientHandler;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteOrder;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.HeapChannelBufferFactory;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.socket.oio.OioClientSocketChannelFactory;

public class Dmd extends Connector {
	/**
	 * Private sentinel compared by identity, so only this class can produce it.
	 */
	static final Object SHUTDOWN = new Object();

	Hierarchy hierarchy;
	SocketAddress remoteAddress;

	Channel channel;

	DmdClientHandler dmdClientHandler;

	ClientBootstrap bootstrap;

	public Dmd(Hierarchy hierarchy, SocketAddress remoteAddress) {
		this.hierarchy = hierarchy;
		this.remoteAddress = remoteAddress;
	}

	@Override
	public void preStart() {
		super.preStart();

		// Configure the client.
		bootstrap = new ClientBootstrap(
				new OioClientSocketChannelFactory());

		// Buffers made through this factory are little-endian.
		bootstrap.setOption("bufferFactory", new HeapChannelBufferFactory(ByteOrder.LITTLE_ENDIAN));
		bootstrap.setOption("connectTimeoutMillis", 5000);

		// Set up and bind the pipeline.
		bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
			@Override
			public ChannelPipeline getPipeline() throws Exception {
				ChannelPipeline pipeline = Channels.pipeline();
				// A new handler is made for each pipeline and bound to this actor, replacing the
				// field. The field stays null until connect builds the pipeline.
				dmdClientHandler = new DmdClientHandler(self());
				pipeline.addLast("decoder", new KlvMessageDecoder(hierarchy));
				pipeline.addLast("encoder", new KlvMessageEncoder<KlvMessage>(hierarchy));
				pipeline.addLast("handler", dmdClientHandler);
				return pipeline;
			}});

		// Make the connection attempt.
		bootstrap.connect(remoteAddress).addListener(new ChannelFutureListener() {
			@Override
			public void operationComplete(ChannelFuture future) throws Exception {
				// Failure is turned into a SHUTDOWN message, so the bootstrap shutdown and
				// notConnected run inside onReceive.
				if (future.isSuccess()) {
					channel = future.getChannel();
					connected();
				}
				else {
					self().tell(SHUTDOWN,self());
				}
			}
		});
	}

	@Override
	public void onReceive(Object message) throws Exception {
		if (message instanceof KlvMessage) {
			// Messages whose sender is this actor go up to the parent; any other sender's messages
			// are written out to the DMD.
			if (sender() == self()) {
				context().parent().tell(message,self());
			}
			else {
				dmdClientHandler.send(message);
			}
		}
		else
		if (message instanceof Connected) {
			connected();
		}
		else
		if (message instanceof NotConnected) {
			notConnected();
		}
		else
		if (message == SHUTDOWN) {
			bootstrap.shutdown();
			notConnected();
		}
		else
		if (message instanceof Restart) {
			// Closing the channel is all Restart does here. With no channel yet, the Restart has
			// no effect.
			if (channel != null) {
				channel.close();
			}
		}
		else {
			unhandled(message);
		}
	}

	/**
	 * The channel and the bootstrap are released whichever way the actor stops, including a
	 * shutdown of the actor system that drops a Restart not yet read.
	 */
	@Override
	public void postStop() {
		if (channel != null) {
			channel.close();
		}
		bootstrap.shutdown();
	}

	public static ActorRef create(ActorContext context, Hierarchy hierarchy,InetSocketAddress remoteAddress) {
		return context.actorOf(Props.create(Dmd.class,hierarchy,remoteAddress));
	}
}
