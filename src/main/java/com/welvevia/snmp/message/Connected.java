/*
 * Empty marker that DmdClientHandler sends its actor once a channel connects.
 */
package com.welvevia.snmp.message;

public class Connected {

}
