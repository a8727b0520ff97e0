/*
 * Builds an encoded message in a growable little-endian buffer, writing whole 8-, 16- or 32-bit
 * values or packing bit fields into one word that is emitted once full. Packing puts the first
 * field in the highest bits, which matches how BitReader unpacks them.
 */
package com.welvevia.mina.hierarchy;

import java.nio.ByteOrder;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

public class BitWriter {

    ChannelBuffer ioBuffer;

    long bitBuffer;
    int bitBufferSize = 0;
    int remainingBits = 0;

    /*************************
     * Public Methods
     *************************/
    public BitWriter() {
        ioBuffer = ChannelBuffers.dynamicBuffer(ByteOrder.LITTLE_ENDIAN, 1024);
    }

    public void writeSigned(int bitBufferSize, int bitCount, long value) {
        long unsigned = value;

        if (unsigned < 0) {
            // Two's complement by hand: -56 in 8 bits becomes -56 + 256 = 200.
            unsigned = unsigned + (1L << bitCount);
        }

        writeUnsigned(bitBufferSize, bitCount, unsigned);
    }

    public void writeUnsigned(int bitBufferSize, int bitCount, long value) {

        if (bitBufferSize == 0) {
            writeUint(bitCount, value);
        } else {
            if (this.bitBufferSize == 0) {
                this.bitBufferSize = bitBufferSize;
                remainingBits = bitBufferSize;
                bitBuffer = 0;
            } else {
                if (bitBufferSize != this.bitBufferSize) {
                    throw new RuntimeException("requested bit buffer operation with size that doesn't match the current buffer");
                }
            }
            if (bitCount > remainingBits) {
                throw new RuntimeException("attempted to write more bits than are remaining in buffer");
            } else {
                // Earlier fields shift up: writing 5 in 3 bits and then 21 in 5 bits gives 0xB5.
                // Values are not masked, so each must fit its bit count.
                bitBuffer = (bitBuffer << bitCount) | value;
                remainingBits -= bitCount;
                if (remainingBits == 0) {
                    // Nothing reaches the buffer until the word is full, so a partly filled word
                    // is not written.
                    writeUint(bitBufferSize, bitBuffer);
                    this.bitBufferSize = 0;
                }
            }
        }
    }

    public void write(byte[] bytes) {
        ioBuffer.writeBytes(bytes);
    }

    /*************************
     * Private Methods
     *************************/
    private void writeUint(int bits, long value) {
        // Casts keep only the low bits; 64 is not accepted here.
        if (bits == 8) {
            ioBuffer.writeByte((byte) value);
        } else if (bits == 16) {
            ioBuffer.writeShort((short) value);
        } else if (bits == 32) {
            ioBuffer.writeInt((int) value);
        } else {
            throw new RuntimeException("invalid bit count");
        }
    }

    public ChannelBuffer getBuffer() {
        return ioBuffer;
    }

}
