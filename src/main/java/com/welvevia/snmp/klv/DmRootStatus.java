/*
 * A KLV status with key 781. It holds a message id, a byte of one-bit health and validity flags,
 * and a 16-bit word split into 15 unused bits and a split-rack flag. Nested status blocks for the
 * primary and secondary root switches follow. The boolean getters treat a nonzero flag as true, or
 * ask a nested block whether its master controller is active.
 */
package com.welvevia.snmp.klv;

import com.welvevia.mina.annotation.Key;
import com.welvevia.mina.annotation.Nested;
import com.welvevia.mina.annotation.Unsigned;
import com.welvevia.mina.klv.KlvCommand;

@Key(781)
public class DmRootStatus extends KlvCommand {
	@Unsigned(seq = 1, bits = 8)
	int messageId;

	/**
	 * Fields 2 to 9 are one bit each and share a single 8-bit buffer in seq order, so eight flags
	 * fill it exactly.
	 */
	@Unsigned(seq = 2, bitBuffer = 8, bits = 1)
	int fanOk;

	@Unsigned(seq = 3, bitBuffer = 8, bits = 1)
	int rackPsu1Ok;

	@Unsigned(seq = 4, bitBuffer = 8, bits = 1)
	int rackPsu0Ok;

	@Unsigned(seq = 5, bitBuffer = 8, bits = 1)
	int localRootSwitchCardOk;

	@Unsigned(seq = 6, bitBuffer = 8, bits = 1)
	int secondaryRootSwitchDataValid;

	@Unsigned(seq = 7, bitBuffer = 8, bits = 1)
	int primaryRootSwitchDataValid;

	@Unsigned(seq = 8, bitBuffer = 8, bits = 1)
	int neighbouringRootSwitchOk;

	@Unsigned(seq = 9, bitBuffer = 8, bits = 1)
	int dataCollectedByPrimaryRootSwitch;

	/**
	 * Fields 10 and 11 share a 16-bit buffer: 15 bits plus 1 bit makes 16.
	 */
	@Unsigned(seq = 10, bitBuffer = 16, bits = 15)
	int unused;

	@Unsigned(seq = 11, bitBuffer = 16, bits = 1)
	int splitRack;

	@Nested(seq = 12)
	RootSwitchStatus primaryRootSwitchStatus;

	@Nested(seq = 13)
	RootSwitchStatus secondaryRootSwitchStatus;

	public boolean isSplitRack () {
		return splitRack != 0;
	}

	/**
	 * This reads the nested block without checking the matching data-valid flag, so callers must
	 * check validity themselves.
	 */
	public boolean isPrimaryActive () {
		return primaryRootSwitchStatus.isMasterControllerActive();
	}

	public boolean isSecondaryActive () {
		return secondaryRootSwitchStatus.isMasterControllerActive();
	}

	public boolean isPrimaryRootSwitchDataValid () {
		return primaryRootSwitchDataValid != 0;
	}

	public boolean isSecondaryRootSwitchDataValid () {
		return secondaryRootSwitchDataValid != 0;
	}
}
