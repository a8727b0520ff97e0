/*
 * Field-less message class, so only its type tells instances apart.
 */
package com.welvevia.snmp.message;

public class DmdTimeout {

}
