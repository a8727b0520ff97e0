/*
 * Starts or restarts the program through Desk.start, then uses Desk's shared session to send the
 * agent on UDP 161, community public, a v2c GET of sysDescr.0 and a SET of sysContact.0.
 * ConnectionTest also calls this test directly after its own checks.
 */
package com.welvevia.snmp.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

/**
 * The program starts as Main starts it and its agent answers an SNMP v2c GET.
 */
public class MainTest {

	@Test
	public void startsAndAnswersSnmpGet() throws Exception {
		Desk.start();
		CommunityTarget target = new CommunityTarget(GenericAddress.parse("udp:127.0.0.1/161"), new OctetString("public"));
		target.setVersion(SnmpConstants.version2c);
		PDU get = new PDU();
		get.add(new VariableBinding(new OID("1.3.6.1.2.1.1.1.0")));
		// getResponse is null when the request times out, so an agent that stays silent fails
		// here.
		PDU answer = Desk.snmp.get(get, target).getResponse();
		assertTrue(answer.get(0).getVariable() instanceof OctetString);
		assertTrue(((OctetString) answer.get(0).getVariable()).length() > 0);
		// the community reads and does not write
		PDU set = new PDU();
		set.setType(PDU.SET);
		set.add(new VariableBinding(new OID("1.3.6.1.2.1.1.4.0"), new OctetString("someone")));
		assertEquals(PDU.noAccess, Desk.snmp.set(set, target).getResponse().getErrorStatus());
	}
}
