package com.welvevia.mina.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * placed on classes to indicate a particular message key pattern
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Key {

    /**
     * Matched against the superclass's Keyed field value; one subclass per value per superclass.
     */
    int value();
    
}
