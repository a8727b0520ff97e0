package com.welvevia.mina.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotates an unsigned field
 * <br>bits must be 8, 16, or 32
 * <br>example: unsigned byte = bits=8
 * <br>example: unsigned short = bits=16
 * <br>example: unsigned int/long = bits=32
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Unsigned {

    int seq();
    /**
     * Zero requires bits of 8, 16 or 32; otherwise bits are taken from a shared word of this size.
     */
    int bitBuffer() default 0;
    int bits();

}
