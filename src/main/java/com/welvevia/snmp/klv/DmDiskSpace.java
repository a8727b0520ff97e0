/*
 * A KLV command with key 192 reporting a device's disk size and free space as unsigned 64-bit
 * values, plus an 8-bit percentage left. toString shows only the device name and the percentage.
 */
package com.welvevia.snmp.klv;

import com.welvevia.mina.annotation.AdvString;
import com.welvevia.mina.annotation.Key;
import com.welvevia.mina.annotation.Unsigned;
import com.welvevia.mina.klv.KlvCommand;

@Key(192)
public class DmDiskSpace extends KlvCommand {
	@AdvString(seq = 1)
	String deviceName;

	@Unsigned(seq = 2, bits = 64)
	long diskSize;

	@Unsigned(seq = 3, bits = 64)
	long freeSpace;

	@Unsigned(seq = 4, bits = 8)
	int percentLeft;


	@Override
	public String toString () {
		return String.format("DmDiskSpace deviceName[%s] percentLeft[%s]", deviceName, percentLeft);
	}
}
