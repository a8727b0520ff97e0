/*
 * Each test builds KLV messages, turns them into frames with a fresh EncoderEmbedder, and feeds
 * those frames or hand-written hex to the test's DecoderEmbedder, then polls decoded messages out.
 * Encoder and decoder share one static Hierarchy, so both sides map the same command ids to the
 * same classes. Checks compare hex dumps, so a frame must be dumped before it is offered, because
 * decoding consumes its readable bytes.
 */
package com.welvevia.mina.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static stub.DmdStandIn.set;

import com.welvevia.mina.hierarchy.Hierarchy;
import com.welvevia.mina.klv.KlvCommandUnknown;
import com.welvevia.mina.klv.KlvMessage;
import com.welvevia.mina.klv.example.F99Data42;
import com.welvevia.snmp.klv.AwacsMessage;
import com.welvevia.snmp.klv.DmAwacsMessages;
import com.welvevia.snmp.klv.DmAwacsRequest;
import com.welvevia.snmp.klv.DmRootStatus;
import com.welvevia.snmp.klv.DmRootStatusRequest;
import com.welvevia.snmp.klv.RootSwitchStatus;

import java.lang.reflect.Field;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.buffer.HeapChannelBufferFactory;
import org.jboss.netty.handler.codec.embedder.CodecEmbedderException;
import org.jboss.netty.handler.codec.embedder.DecoderEmbedder;
import org.jboss.netty.handler.codec.embedder.EncoderEmbedder;
import org.jboss.netty.handler.codec.frame.CorruptedFrameException;
import org.junit.Test;

/**
 * Frames written by KlvMessageEncoder and read back by KlvMessageDecoder through the
 * program's own Hierarchy, and the decoder's rules.
 */
public class KlvCodecTest {
	static final Hierarchy HIERARCHY = new Hierarchy();

	/**
	 * JUnit makes a new instance for each test method, so bytes left over from one test never
	 * reach another. The little-endian factory makes the buffers that gather partial frames read
	 * numbers low byte first, which is how the frames are laid out.
	 */
	DecoderEmbedder<KlvMessage> decoder = new DecoderEmbedder<KlvMessage>(
			new HeapChannelBufferFactory(ByteOrder.LITTLE_ENDIAN), new KlvMessageDecoder(HIERARCHY));

	static ChannelBuffer encode(KlvMessage message) {
		EncoderEmbedder<ChannelBuffer> encoder = new EncoderEmbedder<ChannelBuffer>(new KlvMessageEncoder<KlvMessage>(HIERARCHY));
		encoder.offer(message);
		return encoder.poll();
	}

	static String hex(ChannelBuffer buffer) {
		return ChannelBuffers.hexDump(buffer);
	}

	static ChannelBuffer frame(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Two hex digits make one byte, so an odd final digit is dropped; "ff" parses to 255
			// and the cast turns it into -1.
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return ChannelBuffers.wrappedBuffer(ByteOrder.LITTLE_ENDIAN, bytes);
	}

	/**
	 * Decodes the message's frame and checks that the result is of its class and writes the same
	 * frame again.
	 */
	<T extends KlvMessage> T roundTrip(T message) {
		ChannelBuffer frame = encode(message);
		// The dump comes before the offer because the decoder advances the reader index, and a
		// dump shows only the readable bytes.
		String written = hex(frame);
		decoder.offer(frame);
		@SuppressWarnings("unchecked")
		T read = (T) decoder.poll();
		// The cast above is erased and checks nothing at run time, so a wrong class is caught
		// here.
		assertEquals(message.getClass(), read.getClass());
		// Re-encoding the decoded copy checks every field at once, because a field the decoder
		// lost or misplaced changes the hex.
		assertEquals(written, hex(encode(read)));
		return read;
	}

	@Test
	public void signedFieldsKeepMinusOne() {
		// The length field 09000000, read low byte first, is 9, which counts the payload: a
		// four-byte zero, ffffffff (-1 as a signed int) and one byte.
		assertEquals("d302002809000000" + "00000000" + "ffffffff" + "00", hex(encode(new DmAwacsRequest())));
		roundTrip(new DmAwacsRequest());
	}

	@Test
	public void subWordBitFieldsAndNestedTypes() throws Exception {
		// set writes the fields by name through reflection. 513 needs ten bits, so it survives
		// only if its field is wider than one byte.
		DmRootStatus status = set(new DmRootStatus(), "fanOk", 1, "splitRack", 1,
				"primaryRootSwitchStatus", set(new RootSwitchStatus(), "masterControllerActive", 0, "poe3LinksValid", 9),
				"secondaryRootSwitchStatus", set(new RootSwitchStatus(), "masterControllerActive", 1, "surface2PsuStatus", 513));
		DmRootStatus read = roundTrip(status);
		assertTrue(read.isSplitRack());
		assertEquals(false, read.isPrimaryActive());
		assertTrue(read.isSecondaryActive());
	}

	@Test
	public void listsOfAlarmsWithStrings() throws Exception {
		AwacsMessage fan = set(new AwacsMessage(), "id", 1, "type", 1, "source", "Fan", "summary", "Fan slow",
				"description", "Fan 2 is slow", "dateRaised", "17/12/2026 10:00:00", "dateClosed", "");
		AwacsMessage psu = set(new AwacsMessage(), "id", 2, "type", 2, "source", "Rack", "summary", "PSU failed",
				"description", "", "dateRaised", "17/12/2026 10:01:00", "dateClosed", "17/12/2026 10:02:00");
		DmAwacsMessages read = roundTrip(set(new DmAwacsMessages(), "messages", Arrays.asList(fan, psu)));
		assertEquals(2, read.getMessages().size());
		assertEquals("Fan 2 is slow", read.getMessages().get(0).getDescription());
		assertEquals(AwacsMessage.Type.ERROR, read.getMessages().get(1).getType());
		assertTrue(read.getMessages().get(1).isClosed());
	}

	@Test
	public void featureChainOfKeys() throws Exception {
		// Every bit of each value's range is set (2047 is eleven ones and -1 is all ones), so a
		// bit dropped or shifted shows in the re-encoded hex.
		roundTrip(set(new F99Data42(), "index", 2047, "length", 8, "restOfMessage", 1, "etc", -1));
	}

	@Test
	public void partialFrameWaitsForTheRest() {
		ChannelBuffer frame = encode(new DmAwacsRequest());
		// The 17-byte frame is cut at byte 10. readSlice moves the reader index, so the next offer
		// passes only the other 7 bytes and the decoder must join the two.
		decoder.offer(frame.readSlice(10));
		assertNull(decoder.poll());
		decoder.offer(frame);
		assertEquals(DmAwacsRequest.class, decoder.poll().getClass());
	}

	@Test
	public void negativeLengthIsRejected() {
		try {
			// These are the same four header bytes that the next test decodes as a
			// DmRootStatusRequest, followed by the length ffffffff, which is -1 as a signed int.
			decoder.offer(frame("0c030028" + "ffffffff"));
			fail();
		} catch (CodecEmbedderException e) {
			// The embedder wraps the decoder's exception, so the cause is compared by exact class.
			assertEquals(CorruptedFrameException.class, e.getCause().getClass());
		}
	}

	@Test
	public void unreadPayloadIsSkipped() {
		// a DmRootStatusRequest that carries four bytes it does not read, then a whole frame
		decoder.offer(frame("0c030028" + "04000000" + "01020304" + hex(encode(new DmRootStatusRequest()))));
		assertEquals(DmRootStatusRequest.class, decoder.poll().getClass());
		// A second DmRootStatusRequest comes out only if the decoder skipped the four unread bytes
		// 01020304 and started the next frame where the length pointed.
		assertEquals(DmRootStatusRequest.class, decoder.poll().getClass());
	}

	@Test
	public void unknownCommandKeepsItsRestBytes() throws Exception {
		// command id 999 has no class
		decoder.offer(frame("e7030028" + "03000000" + "0a0b0c"));
		// Read low byte first, e7 03 is 999. It is followed by length 3 and the bytes 0a 0b 0c,
		// which are 10, 11 and 12.
		KlvMessage read = decoder.poll();
		assertEquals(KlvCommandUnknown.class, read.getClass());
		Field rest = KlvCommandUnknown.class.getDeclaredField("rest");
		rest.setAccessible(true);
		assertArrayEquals(new byte[] { 10, 11, 12 }, (byte[]) rest.get(read));
	}
}
