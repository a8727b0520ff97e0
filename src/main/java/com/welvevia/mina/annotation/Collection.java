package com.welvevia.mina.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * placed on fields that will be set to a collection of elements
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Collection {

    /**
     * Wire position; the field must be a List declared with a concrete element type.
     */
    int seq();
    
}
