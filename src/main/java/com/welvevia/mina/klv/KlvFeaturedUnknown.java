/*
 * The @KeyUnknown subclass under KlvFeatured. Its bits add up as 5 + 9 + 18 = 32, and the
 * remaining bytes stay raw.
 */
package com.welvevia.mina.klv;

import com.welvevia.mina.annotation.KeyUnknown;
import com.welvevia.mina.annotation.Rest;
import com.welvevia.mina.annotation.Unsigned;

@KeyUnknown
public class KlvFeaturedUnknown extends KlvFeatured {
	@Unsigned(seq=1, bitBuffer=32, bits=18) int restOfTheBits;
	@Rest(seq=2) byte[] restOfTheBytes;
}
