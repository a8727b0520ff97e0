/*
 * Key 2 layout: a 9-bit dataId follows keyType's 5 bits.
 */
package com.welvevia.mina.klv;

import com.welvevia.mina.annotation.Key;
import com.welvevia.mina.annotation.Keyed;

@Key(2)
public class KlvFeatured extends KlvMessage {
	@Keyed(seq=1, bitBuffer=32, bits=9) int dataId;
}
