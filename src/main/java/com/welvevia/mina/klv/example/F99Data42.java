/*
 * Key 42 under Feature99: an 11-bit index takes the 21 bits used by the keys to 32, and three
 * 32-bit fields follow.
 */
package com.welvevia.mina.klv.example;

import com.welvevia.mina.annotation.Key;
import com.welvevia.mina.annotation.Unsigned;

@Key(42) 
public class F99Data42 extends Feature99 {
	@Unsigned(seq=1, bitBuffer=32, bits=11) int index;
	@Unsigned(seq=2, bits=32) int length;
	@Unsigned(seq=3, bits=32) int restOfMessage;
	@Unsigned(seq=4, bits=32) int etc;
}
