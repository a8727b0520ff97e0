package com.welvevia.mina.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * placed on fields that should contain the uninterpreted remainder of data
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Rest {

    /**
     * Wire position; belongs last, since it consumes every byte up to the message end.
     */
    int seq();
    
}
