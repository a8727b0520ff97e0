/*
 * Reads fields from a ChannelBuffer up to an absolute limit, either as whole 8-, 16-, 32- or
 * 64-bit values or as bit fields unpacked from one shared buffer word. Bit fields come out most
 * significant first, and the shared word is loaded again only after all its bits are consumed.
 */
package com.welvevia.mina.hierarchy;

import org.jboss.netty.buffer.ChannelBuffer;

public class BitReader {

    ChannelBuffer channelBuffer;
    /**
     * Absolute reader index where the message ends.
     */
    int limit;

    long bitBuffer;
    int bitBufferSize = 0;
    int remainingBits = 0;

    /*************************
     * Public Methods
     *************************/
    public BitReader(ChannelBuffer ioBuffer, int length) {
        this.channelBuffer = ioBuffer;
        this.limit = ioBuffer.readerIndex() + length;
    }

    public int readSigned(int bitBufferSize, int bitCount) {
        long unsigned = readUnsigned(bitBufferSize, bitCount);
        long max = 1 << (bitCount - 1);

        // For 8 bits, max is 128, so 200 becomes 200 - 256 = -56.
        return (int) (unsigned >= max ? unsigned - (max << 1) : unsigned);
    }

    public int readUnsigned(int bitBufferSize, int bitCount) {

        if (bitBufferSize == 0) {
            return (int) readUint(bitCount);
        } else {
            if (this.bitBufferSize == 0) {
                // Left-aligned so bits come out from the top: with an 8-bit buffer holding 0xB5,
                // taking 3 bits returns 5, and then taking 5 bits returns 21.
                bitBuffer = readUint(bitBufferSize) << (32 - bitBufferSize);
                this.bitBufferSize = bitBufferSize;
                remainingBits = bitBufferSize;
            } else if (bitBufferSize != this.bitBufferSize) {
                throw new RuntimeException("requested bit buffer operation with size that doesn't match the current buffer");
            }

            if (bitCount > remainingBits) {
                throw new RuntimeException("requested more bits than are remaining in buffer");
            } else {
                bitBuffer = bitBuffer << bitCount;
                remainingBits -= bitCount;
                // Clearing bitBufferSize makes the next call load a fresh word, possibly of
                // another size.
                if (remainingBits == 0) {
                    this.bitBufferSize = 0;
                }

                // capture value (as int), mask off the consumed bits
                int returnable = (int) (bitBuffer >> 32);
                // Drops the returned bits, keeping the unread ones at the top of the low 32.
                bitBuffer &= 0xFFFFFFFFL;
                return returnable;
            }
        }

    }

    /**
     * Consumes everything from the current position up to the limit.
     */
    public byte[] rest() {
        byte[] rest = new byte[limit - channelBuffer.readerIndex()];
        channelBuffer.readBytes(rest);
        return rest;
    }

    /*************************
     * Private Methods
     *************************/
    private long readUint(int bits) {
        if ((bits == 8 || bits == 16 || bits == 32 || bits == 64) && channelBuffer.readerIndex() + bits / 8 > limit) {
            throw new RuntimeException("read beyond end of message");
        }
        if (bits == 8) {
            return (channelBuffer.readByte()) & 0xFF;
        } else if (bits == 16) {
            return (channelBuffer.readShort()) & 0xFFFF;
        } else if (bits == 32) {
            return (channelBuffer.readInt()) & 0xFFFFFFFFL;
        } else if (bits == 64) {
            return (channelBuffer.readLong());
        } else {
            throw new RuntimeException("invalid bit count");
        }
    }

}
