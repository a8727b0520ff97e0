package com.welvevia.mina.klv.example;

import com.welvevia.mina.annotation.Key;
import com.welvevia.mina.annotation.Keyed;
import com.welvevia.mina.klv.KlvFeatured;

@Key(99)
public class Feature99 extends KlvFeatured {
	/**
	 * Shares the 32-bit buffer; with keyType and dataId this 7-bit id reaches 5+9+7 = 21 bits.
	 */
	@Keyed(seq=1, bitBuffer=32, bits=7) int id;
}
