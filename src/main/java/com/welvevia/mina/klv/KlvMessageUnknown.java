/*
 * The @KeyUnknown subclass at the root: 27 bits take keyType's 5 up to 32, and the remaining bytes
 * stay raw.
 */
package com.welvevia.mina.klv;

import com.welvevia.mina.annotation.KeyUnknown;
import com.welvevia.mina.annotation.Rest;
import com.welvevia.mina.annotation.Unsigned;

@KeyUnknown
public class KlvMessageUnknown extends KlvMessage {
	@Unsigned(seq=1, bitBuffer=32, bits=27) int restOfTheBits;
	@Rest(seq=2) byte[] restOfTheBytes;
}
