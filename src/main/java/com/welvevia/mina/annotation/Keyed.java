package com.welvevia.mina.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotates an integer field as the Key for KLV data
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Keyed {

    int seq();
    /**
     * Zero reads bits as a whole word; otherwise bits come from a shared word of this size.
     */
    int bitBuffer() default 0;
    int bits();
    
}
