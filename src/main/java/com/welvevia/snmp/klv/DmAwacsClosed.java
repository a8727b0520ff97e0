/*
 * A KLV command with key 734 whose single collection field holds AwacsClosed entries, each an id
 * with its close date.
 */
package com.welvevia.snmp.klv;

import com.welvevia.mina.annotation.Collection;
import com.welvevia.mina.annotation.Key;
import com.welvevia.mina.klv.KlvCommand;

import java.util.List;

@Key(734)
public class DmAwacsClosed extends KlvCommand {

	@Collection(seq = 1)
	List<AwacsClosed> closed;

	public List<AwacsClosed> getClosed () {
		return closed;
	}
}
