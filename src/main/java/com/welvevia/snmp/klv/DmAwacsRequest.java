/*
 * A KLV request with key 723. Its three signed fields, two of 32 bits and one of 8, keep their
 * initial values.
 */
package com.welvevia.snmp.klv;

import com.welvevia.mina.annotation.Key;
import com.welvevia.mina.annotation.Signed;
import com.welvevia.mina.klv.KlvCommand;

@Key(723)
public class DmAwacsRequest extends KlvCommand {
	@Signed(seq = 1, bits = 32)
	int first = 0;		// Set to 0

	@Signed(seq = 2, bits = 32)
	int second = -1;		// Set to -1

	@Signed(seq = 3, bits = 8)
	int third = 0;		// Set to 0
}
