/*
 * Netty 3 upstream handler that turns channel events into messages for the dmd actor, with dmd as
 * both receiver and sender. Connecting stores the channel that send() writes to, so send needs
 * channelConnected to have run first. Disconnects and I/O exceptions both report NotConnected.
 * Other exceptions are only printed and leave the channel open.
 */
package com.welvevia.snmp.misc;

import akka.actor.ActorRef;

import com.welvevia.snmp.message.Connected;
import com.welvevia.snmp.message.NotConnected;

import java.io.IOException;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

public class DmdClientHandler extends SimpleChannelUpstreamHandler {

  ActorRef dmd;
  Channel channel;

  public DmdClientHandler(ActorRef dmd) {
    this.dmd = dmd;
  }

  @Override
  public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
    this.channel = e.getChannel();
    dmd.tell(new Connected(), dmd);
  }

  @Override
  public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
    dmd.tell(e.getMessage(), dmd);
  }

  public void send(Object message) {
    channel.write(message);
  }

  @Override
  public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
    dmd.tell(new NotConnected(), dmd);
  }

  @Override
  public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
    if (e.getCause() instanceof IOException) {
      e.getChannel().close();
      dmd.tell(new NotConnected(), dmd);
    }
    else {
      e.getCause().printStackTrace();
    }
  }
}
