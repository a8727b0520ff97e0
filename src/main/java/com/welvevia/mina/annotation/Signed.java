/*
 * Marks a field as a two's-complement value of bits width, optionally packed.
 */
package com.welvevia.mina.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Signed {

    int seq();
    int bitBuffer() default 0;
    int bits();
    
}
