package com.welvevia.mina.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotates an advanced string field
 * <br>String length as 4 bytes (unsigned int) followed by each char as 1 byte (ASCII)
 * <br>An empty string is signified by a zero string length
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AdvString {

    /**
     * Wire position within the declaring class; must be unique, with the largest equal to the
     * field count.
     */
    int seq();
    
}
