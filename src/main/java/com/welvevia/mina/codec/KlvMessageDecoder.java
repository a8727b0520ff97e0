package com.welvevia.mina.codec;

import com.welvevia.mina.hierarchy.BitReader;
import com.welvevia.mina.hierarchy.Hierarchy;
import com.welvevia.mina.klv.KlvMessage;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.CorruptedFrameException;
import org.jboss.netty.handler.codec.frame.FrameDecoder;
import org.slf4j.LoggerFactory;

/**
 * Entire Message Structure
 * +----+----+----+----+----+----+----+-- ...2 ..--+----+----+----+----+----+----+---- ...2 ... ----+
 * | -- 4 bytes... -- |			Key									Length								|
 * +----+----+----+----+----+----+----+-----------+---- ...2 ... ----+----+----+----+----+-----------+
 * | -- 4 bytes... -- |          Payload                                                 |
 * +----+----+----+----+-- ...2 ...--+----+----+----+----+----+----+----+----+----+----+-----------+
 * 
 * 
 */
public class KlvMessageDecoder extends FrameDecoder {

	Hierarchy hierarchy;
	
	/*************************
	  Public Methods
		*************************/
	public KlvMessageDecoder(Hierarchy hierarchy){
		super();
		this.hierarchy = hierarchy;
	}
	
	/**
	 * Returns null until the 8-byte key/length header and the whole payload have arrived, so a
	 * partial frame is retried when more data comes.
	 */
	@Override
	protected Object decode(ChannelHandlerContext ctx, Channel channel, ChannelBuffer buffer) throws Exception {
		
		// check for the initial header and mark the reader index until it arrives
		if (buffer.readableBytes() < 8) {
			return null;
		} else {
			// Marked so the header can be rewound, both while waiting for the payload and before
			// the full decode.
			buffer.markReaderIndex();
		}
		
		long key = buffer.readUnsignedInt();
		// Payload length only, excluding the 8 header bytes; e.g. a 20-byte frame carries 12.
		int length = buffer.readInt();
		
		if (length < 0) {
			throw new CorruptedFrameException(String.format("key[%08x] negative length[%s]", key, length));
		}
		
		// Computed after the header has been read, so this is the absolute index of the payload
		// end.
		int correctEndPosition = buffer.readerIndex()+length;
		
		// Peek to see if the rest of the message is available
		if (buffer.readableBytes() < length) {
			// reset the readerIndex to the marked position
			buffer.resetReaderIndex();
			// return the null value
			return null;
		}
		
		// Now begin the actual decode process
		// Reset the reader pointer to maintain consistent KLV message
		buffer.resetReaderIndex();
		
		// The header is rewound so the hierarchy reads the key itself; the limit covers header
		// plus payload.
		KlvMessage message =  hierarchy.read(KlvMessage.class, new BitReader(buffer, length+8));
		
		if (buffer.readerIndex() != correctEndPosition) {
			LoggerFactory.getLogger(KlvMessageDecoder.class).error(String.format("key[%08x] read[%s] too few bytes, ignored", key, correctEndPosition-buffer.readerIndex()));
			// Skip any unread payload so the next decode starts at the next frame's header.
			buffer.readerIndex(correctEndPosition);
		}
		
		return message;
	}

}
