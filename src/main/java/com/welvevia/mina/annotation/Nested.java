package com.welvevia.mina.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * placed on fields that hold a nested structure
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Nested {

    /**
     * Wire position; the nested value is read as the field's declared type.
     */
    int seq();
    
}
