package com.welvevia.snmp.misc;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;

public class DeskAddress {

  private static final byte[] WELVEVIA = new byte[] { 0, 0x0D, 7, };

  byte[] interfaceAddress;

  public DeskAddress() {
    interfaceAddress = getInterfaceAddress();
  }

  public InetSocketAddress get(int type, int id, int port) {
    try {
      // The casts keep the low 8 bits, so an id of 200 still produces octet 200 and 300 would wrap
      // to 44.
      return new InetSocketAddress(
          InetAddress.getByAddress(new byte[] {
              interfaceAddress[0], interfaceAddress[1], (byte) type, (byte) id
          }),
          port);
    } catch (UnknownHostException e) {
      throw new RuntimeException(e);
    }
  }

  private byte[] getInterfaceAddress() {
    try {
      for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        byte[] hw = ni.getHardwareAddress();
        // Interfaces without a 6-byte hardware address, such as loopback, are skipped.
        if (hw != null && hw.length == 6) {
          if (hw[0] == WELVEVIA[0] && hw[1] == WELVEVIA[1] && hw[2] == WELVEVIA[2]) {
            for (InetAddress ia : Collections.list(ni.getInetAddresses())) {
              if (ia instanceof Inet4Address) {
                byte[] sw = ((Inet4Address) ia).getAddress();
                // the IPv4 address whose last two bytes match the last two bytes of the MAC
                if (sw[2] == hw[4] && sw[3] == hw[5]) {
                  return sw;
                }
              }
            }
          }
        }
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    throw new RuntimeException("can't determine IP address prefix");
  }

}
