/*
 * Turns each outgoing message into bytes through Hierarchy, then fills the length slot that
 * follows the 4-byte key.
 */
package com.welvevia.mina.codec;

import com.welvevia.mina.hierarchy.Hierarchy;
import com.welvevia.mina.klv.KlvMessage;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;

public class KlvMessageEncoder<T extends KlvMessage> extends OneToOneEncoder {

	Hierarchy hierarchy;
	
	/*************************
	  Public Methods
		*************************/
	public KlvMessageEncoder(Hierarchy hierarchy) {
		super();
		this.hierarchy = hierarchy;
	}

	@Override
	protected Object encode(ChannelHandlerContext ctx, Channel channel, Object msg) throws Exception {
		
		// Get the encoded message
		ChannelBuffer klv = hierarchy.write(msg);
				
		// Add the length
		int length = klv.writerIndex() - 8;
		klv.markWriterIndex();
		klv.writerIndex(4);
		// Length counts only the payload after the 8-byte header: a 20-byte buffer gets 12,
		// written in the buffer's byte order.
		klv.writeInt(length);
		// Restoring the mark puts the writer index back at the message end.
		klv.resetWriterIndex();
		
		return klv;
	}

}
