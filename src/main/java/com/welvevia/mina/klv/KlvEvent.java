/*
 * Key 1 layout, the same as KlvCommand: keyType 5, version 5 and id 22 fill 32 bits, and a 32-bit
 * length follows.
 */
package com.welvevia.mina.klv;

import com.welvevia.mina.annotation.Key;
import com.welvevia.mina.annotation.Keyed;
import com.welvevia.mina.annotation.Unsigned;

@Key(1)
public class KlvEvent extends KlvMessage {
	@Unsigned(seq=1, bitBuffer=32, bits=5) int version;
	@Keyed(seq=2, bitBuffer=32, bits=22) int id;
	@Unsigned(seq=3, bits=32) int length;
}
