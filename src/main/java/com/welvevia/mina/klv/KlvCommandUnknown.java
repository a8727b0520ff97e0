/*
 * This is the @KeyUnknown subclass of KlvCommand. It keeps the remaining bytes raw and prints only
 * the id.
 */
package com.welvevia.mina.klv;

import com.welvevia.mina.annotation.KeyUnknown;
import com.welvevia.mina.annotation.Rest;

@KeyUnknown
public class KlvCommandUnknown extends KlvCommand {
	@Rest(seq=1) byte[] rest;

	@Override public String toString() {
		return String.format("unknown KlvCommand, id[%s]",id);
	}
}
