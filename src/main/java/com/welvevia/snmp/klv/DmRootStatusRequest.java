/*
 * A KLV command with key 780 and no fields; the key alone makes up the request.
 */
package com.welvevia.snmp.klv;

import com.welvevia.mina.annotation.Key;
import com.welvevia.mina.klv.KlvCommand;

@Key(780)
public class DmRootStatusRequest extends KlvCommand {
}
