/*
 * A KLV command with key 1000 naming a device by type and instance, both as 32-bit unsigned
 * values. The type is sent as a DeviceType ordinal, so the enum's order is part of the wire format
 * and new constants belong at the end.
 */
package com.welvevia.snmp.klv;

import com.welvevia.mina.annotation.Key;
import com.welvevia.mina.annotation.Unsigned;
import com.welvevia.mina.klv.KlvCommand;

@Key(1000)
public class Identity extends KlvCommand {
	
	public enum DeviceType {
		MCS,
		PANEL_NIOS,
		PANEL_GEODE,
		DSP_CHAN0,
		DSP_CHAN1,
		DSP_CHAN2,
		DSP_BUSSPROC,
		DESK_PC,
		MASTER_ROUTER,
		DATA_DAEMON,
		DANGLY_GEODE,
		DANGLY_NIOS,
		RESET_PANEL,
		LOCAL_ROUTER,
		ROUTER_DATABASE,
		MCS_AWACS,
		ROUTER_HEARTBEAT,
		REMOTE_MASTER_ROUTER,
		DSP_INACTIVE_BUSS,
		DSP_INACTIVE_CHAN0,
		DSP_INACTIVE_CHAN1,
		DSP_INACTIVE_CHAN2,
		SNMP_AGENT,
		;
	};
	
	@Unsigned(seq = 1, bits = 32)
	int deviceType;
	
	@Unsigned(seq = 2, bits = 32)
	int instance;
	
	public Identity () {}
	
	public Identity (DeviceType deviceType) {
		// Only the ordinal is stored, so SNMP_AGENT becomes 22. The instance stays 0.
		this.deviceType = deviceType.ordinal();
	}
	
	@Override
	public String toString() {
		return String.format("Identity device[%s] instance[%s]", DeviceType.values()[deviceType], instance);
	}
	
	public DeviceType getDeviceType() {
		// A code of 23 or more matches no constant and makes values() indexing throw
		// ArrayIndexOutOfBoundsException. toString does the same.
		return DeviceType.values()[deviceType];
	}
}
