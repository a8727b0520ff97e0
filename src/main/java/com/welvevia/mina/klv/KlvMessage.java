/*
 * Root of the KLV types: a 5-bit keyType opens the 32-bit buffer.
 */
package com.welvevia.mina.klv;

import com.welvevia.mina.annotation.Keyed;

public class KlvMessage {
	@Keyed(seq=1, bitBuffer=32, bits=5) int keyType;
}
