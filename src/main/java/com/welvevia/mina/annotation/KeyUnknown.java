package com.welvevia.mina.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * placed on classes to indicate a a place holder for unimplemented keys
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface KeyUnknown {
    
}
