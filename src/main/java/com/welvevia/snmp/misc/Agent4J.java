/*
 * Runs an SNMP4J BaseAgent that listens on UDP port 161 on all IPv4 interfaces. Access is SNMPv2c
 * only: the community "public" maps to the security name cpublic, which gets read and notify views
 * over the subtree 1.3. Notifications go to one UDP target, or two when the second address is
 * real. start() performs the BaseAgent lifecycle, and other code then adds or removes managed
 * objects at runtime through registerManagedObject and unregisterManagedObject.
 */
package com.welvevia.snmp.misc;

import java.io.File;
import java.io.IOException;

import org.snmp4j.TransportMapping;
import org.snmp4j.agent.BaseAgent;
import org.snmp4j.agent.CommandProcessor;
import org.snmp4j.agent.DuplicateRegistrationException;
import org.snmp4j.agent.MOGroup;
import org.snmp4j.agent.ManagedObject;
import org.snmp4j.agent.mo.snmp.SnmpCommunityMIB;
import org.snmp4j.agent.mo.snmp.SnmpNotificationMIB;
import org.snmp4j.agent.mo.snmp.SnmpTargetMIB;
import org.snmp4j.agent.mo.snmp.TransportDomains;
import org.snmp4j.agent.mo.snmp.VacmMIB;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.USM;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.transport.TransportMappings;

public class Agent4J extends BaseAgent {

  public final static OctetString PUBLIC = new OctetString("public");

  private final static OctetString CPUBLIC = new OctetString("cpublic");
  private final static OctetString NOTIFY = new OctetString("notify");
  private final static OctetString V2C = new OctetString("v2c");

  private final static OctetString FULL_READ_VIEW = new OctetString("fullReadView");
  private final static OctetString FULL_WRITE_VIEW = new OctetString("fullWriteView");
  private final static OctetString FULL_NOTIFY_VIEW = new OctetString("fullNotifyView");

  OctetString targetAddress;
  OctetString targetAddress2;

  public Agent4J(String address, String address2) throws IOException {
    // conf.agent and bootCounter.agent are resolved against the working directory. The engine ID
    // is generated locally each time an agent is constructed.
    super(new File("conf.agent"),
        new File("bootCounter.agent"),
        new CommandProcessor(
            new OctetString(MPv3.createLocalEngineID())));

    this.targetAddress = new OctetString(new UdpAddress(address).getValue());
    if (!address2.endsWith("/0")) {
      this.targetAddress2 = new OctetString(new UdpAddress(address2).getValue());
    }
    setSysDescr(s("WELVEVIA Apollo/Artemis"));
  }

  @Override
  protected void addCommunities(SnmpCommunityMIB communityMIB) {
    // The columns follow SNMP-COMMUNITY-MIB: community name public, security name cpublic, this
    // engine, context name public, an empty transport tag, storage nonVolatile (3) and row status
    // active (1). The context name must match the context that start() adds.
    Variable[] com2sec = new Variable[] { PUBLIC, CPUBLIC, getAgent().getContextEngineID(), PUBLIC, new OctetString(),
        new Integer32(3), new Integer32(1), };

    communityMIB.getSnmpCommunityEntry().addRow(
        communityMIB.getSnmpCommunityEntry().createRow(s("public2public").toSubIndex(true), com2sec));
  }

  @Override
  protected void addNotificationTargets(SnmpTargetMIB targetMIB, SnmpNotificationMIB notificationMIB) {

    targetMIB.addDefaultTDomains();

    // Each target uses a timeout of 200 centiseconds with 1 retry. It carries the tag "notify",
    // which links it to the notify entry "default" below, and it uses the "v2c" params with
    // permanent (4) storage.
    targetMIB.addTargetAddress(new OctetString("notification_v2c"), TransportDomains.transportDomainUdpIpv4,
        targetAddress, 200, 1, NOTIFY, V2C, 4);

    if (targetAddress2 != null) {
      targetMIB.addTargetAddress(new OctetString("notification_v2c2"), TransportDomains.transportDomainUdpIpv4,
          targetAddress2, 200, 1, NOTIFY, V2C, 4);
    }

    // Params for SNMPv2c message processing (1) and the v2c security model (2), with security name
    // cpublic and noAuthNoPriv (1).
    targetMIB.addTargetParams(V2C, 1, 2, CPUBLIC, 1, 4);
    notificationMIB.addNotifyEntry(new OctetString("default"), NOTIFY, 1, 4);
  }

  @Override
  protected void addUsmUser(USM usm) {
  }

  @Override
  protected void addViews(VacmMIB vacm) {
    // Puts cpublic, under the v2c security model (2), into v1v2group. Access applies to any
    // security model (0), at noAuthNoPriv (1), with an exact (1) match on context public. The
    // write view is empty, so no write access is granted.
    vacm.addGroup(2, CPUBLIC, s("v1v2group"), 3);

    vacm.addAccess(s("v1v2group"), PUBLIC, 0, 1, 1, FULL_READ_VIEW, new OctetString(), FULL_NOTIFY_VIEW, 3);

    // Each view family includes (1) the whole 1.3 subtree and uses an empty mask.
    vacm.addViewTreeFamily(FULL_READ_VIEW, new OID("1.3"), new OctetString(), 1, 3);
    vacm.addViewTreeFamily(FULL_WRITE_VIEW, new OID("1.3"), new OctetString(), 1, 3);
    vacm.addViewTreeFamily(FULL_NOTIFY_VIEW, new OID("1.3"), new OctetString(), 1, 3);
  }
  
  @Override
  protected void unregisterManagedObjects() {
  }

  @Override
  protected void registerManagedObjects() {
  }

  @Override
  protected void initTransportMappings() throws IOException {
    transportMappings = new TransportMapping[] {
        TransportMappings.getInstance().createTransportMapping(GenericAddress.parse("0.0.0.0" + "/" + 161)) };
  }

  /**
   * The steps follow the BaseAgent sequence. The "public" context has to be added after init and
   * before finishInit, so that the community row and the VACM access entry both refer to an
   * existing context. The cold start trap goes out only once the agent is running.
   */
  public void start() throws IOException {
    init();
    addShutdownHook();
    getServer().addContext(PUBLIC);
    finishInit();
    run();
    sendColdStartNotification();
  }

  public void registerManagedObject(ManagedObject mo) {
    try {
      // The object is registered with a null context. A duplicate registration surfaces as an
      // unchecked exception.
      server.register(mo, null);
    } catch (DuplicateRegistrationException ex) {
      throw new RuntimeException(ex);
    }
  }

  public void unregisterManagedObject(MOGroup moGroup) {
    // The group unregisters itself from the same server, in the context that getContext gives for
    // it.
    moGroup.unregisterMOs(server, getContext(moGroup));
  }

  private OctetString s(String s) {
    return new OctetString(s);
  }
}
