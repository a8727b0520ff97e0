/*
 * A KLV command with key 9 holding two decoded strings, an audio multicast address and a version.
 * toString prints both in bracketed form.
 */
package com.welvevia.snmp.klv;

import com.welvevia.mina.annotation.AdvString;
import com.welvevia.mina.annotation.Key;
import com.welvevia.mina.klv.KlvCommand;

@Key(9)
public class DmPanelInfoBlock extends KlvCommand {

	@AdvString(seq = 1)
	String audioMulticastAddress;

	@AdvString(seq = 2)
	String version;

	@Override
	public String toString () {
		return String.format(
			"DmPanelInfoBlock audioMulticastAddress[%s] version[%s]",
			audioMulticastAddress,
			version
		);
	}
}
