/*
 * Holds one switch status record as int fields, each tagged with a sequence number and a bit
 * width. The first 25 fields come in four groups that each fill an 8-bit buffer exactly: 5+1+1+1,
 * then three groups of 2+1+1+1+1+1+1. After them come eighteen 8-bit link counts or masks and two
 * 16-bit power supply values. A new field needs the next seq, and a change of bits inside a
 * bitBuffer group has to keep that group's total at 8. Only the master controller flag has an
 * accessor here.
 */
package com.welvevia.snmp.klv;

import com.welvevia.mina.annotation.Unsigned;

public class RootSwitchStatus {
  /**
   * Bits left over so that the first group still adds up to 8 bits.
   */
  @Unsigned(seq=1, bitBuffer=8, bits=5)
  int unused;

  @Unsigned(seq=2, bitBuffer=8, bits=1)
  int surface2SwitchDataValid;
  
  @Unsigned(seq=3, bitBuffer=8, bits=1)
  int masterControllerActive;
  
  @Unsigned(seq=4, bitBuffer=8, bits=1)
  int surface1SwitchDataValid;

  @Unsigned(seq=5, bitBuffer=8, bits=2)
  int dspStatusUnused;
  
  @Unsigned(seq=6, bitBuffer=8, bits=1)
  int dspStatusSecondaryActive;
  
  @Unsigned(seq=7, bitBuffer=8, bits=1)
  int dspStatusSecondaryPowerOk;
  
  @Unsigned(seq=8, bitBuffer=8, bits=1)
  int dspStatusSecondaryCardOk;
  
  @Unsigned(seq=9, bitBuffer=8, bits=1)
  int dspStatusPrimaryActive;
  
  @Unsigned(seq=10, bitBuffer=8, bits=1)
  int dspStatusPrimaryPowerOk;
  
  @Unsigned(seq=11, bitBuffer=8, bits=1)
  int dspStatusPrimaryCardOk;
  
  /**
   * Each of the three status groups has the same layout: two unused bits, then active, power and
   * card flags for the secondary and then for the primary.
   */
  @Unsigned(seq=12, bitBuffer=8, bits=2)
  int routerStatusUnused;
  
  @Unsigned(seq=13, bitBuffer=8, bits=1)
  int routerStatusSecondaryActive;
  
  @Unsigned(seq=14, bitBuffer=8, bits=1)
  int routerStatusSecondaryPowerOk;
  
  @Unsigned(seq=15, bitBuffer=8, bits=1)
  int routerStatusSecondaryCardOk;
  
  @Unsigned(seq=16, bitBuffer=8, bits=1)
  int routerStatusPrimaryActive;
  
  @Unsigned(seq=17, bitBuffer=8, bits=1)
  int routerStatusPrimaryPowerOk;
  
  @Unsigned(seq=18, bitBuffer=8, bits=1)
  int routerStatusPrimaryCardOk;
  
  @Unsigned(seq=19, bitBuffer=8, bits=2)
  int expansionStatusUnused;
  
  @Unsigned(seq=20, bitBuffer=8, bits=1)
  int expansionStatusSecondaryActive;
  
  @Unsigned(seq=21, bitBuffer=8, bits=1)
  int expansionStatusSecondaryPowerOk;
  
  @Unsigned(seq=22, bitBuffer=8, bits=1)
  int expansionStatusSecondaryCardOk;
  
  @Unsigned(seq=23, bitBuffer=8, bits=1)
  int expansionStatusPrimaryActive;
  
  @Unsigned(seq=24, bitBuffer=8, bits=1)
  int expansionStatusPrimaryPowerOk;
  
  @Unsigned(seq=25, bitBuffer=8, bits=1)
  int expansionStatusPrimaryCardOk;

  /**
   * From here on there is no bitBuffer, so each field has its own width: 8 bits here and 16 bits
   * for the two power supply values at the end.
   */
  @Unsigned(seq=26, bits=8)
  int rootLinksEstablished;
  
  @Unsigned(seq=27, bits=8)
  int rackLinksEstablished;
  
  @Unsigned(seq=28, bits=8)
  int surface1LinksEstablished;
  
  @Unsigned(seq=29, bits=8)
  int surface2LinksEstablished;

  @Unsigned(seq=30, bits=8)
  int surface1PoeLinksValid;
  
  @Unsigned(seq=31, bits=8)
  int surface2PoeLinksValid;
  
  @Unsigned(seq=32, bits=8)
  int poe0LinksValid;
  
  @Unsigned(seq=33, bits=8)
  int poe1LinksValid;
  
  @Unsigned(seq=34, bits=8)
  int poe2LinksValid;
  
  @Unsigned(seq=35, bits=8)
  int poe3LinksValid;
  
  @Unsigned(seq=36, bits=8)
  int poe4LinksValid;
  
  @Unsigned(seq=37, bits=8)
  int poe5LinksValid;

  @Unsigned(seq=38, bits=8)
  int poe6LinksValid;
  
  @Unsigned(seq=39, bits=8)
  int poe7LinksValid;
  
  @Unsigned(seq=40, bits=8)
  int poe8LinksValid;
  
  @Unsigned(seq=41, bits=8)
  int poe9LinksValid;
  
  @Unsigned(seq=42, bits=8)
  int poe10LinksValid;
  
  @Unsigned(seq=43, bits=8)
  int poe11LinksValid;
  
  @Unsigned(seq=44, bits=16)
  int surface1PsuStatus;
  
  @Unsigned(seq=45, bits=16)
  int surface2PsuStatus;
  
  /**
   * Any nonzero value counts as active. The field is one bit wide, so in practice it holds 0 or 1.
   */
  public boolean isMasterControllerActive() {
    return masterControllerActive != 0;
  }
}
