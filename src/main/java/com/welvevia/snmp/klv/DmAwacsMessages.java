/*
 * A KLV command with key 724 whose single collection field holds AwacsMessage entries, decoded in
 * their own seq order.
 */
package com.welvevia.snmp.klv;

import com.welvevia.mina.annotation.Collection;
import com.welvevia.mina.annotation.Key;
import com.welvevia.mina.klv.KlvCommand;

import java.util.List;

@Key(724)
public class DmAwacsMessages extends KlvCommand {

	@Collection(seq = 1)
	List<AwacsMessage> messages;

	public List<AwacsMessage> getMessages () {
		return messages;
	}
}
