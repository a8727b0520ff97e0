/*
 * Marker message class that carries no data beyond its own type.
 */
package com.welvevia.snmp.message;

public class Snmp4JReady {

}
