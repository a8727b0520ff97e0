/*
 * Hook that Main implements and passes to Central to request restarts.
 */
package com.welvevia.snmp.misc;

public interface IService {
  void setRestart();
}
