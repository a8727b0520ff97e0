/*
 * Pairs one field with one of its annotations and exposes that annotation's seq, bit buffer size
 * and bit count for Sequence and Hierarchy. A field carrying several annotations yields one
 * Sequenced per annotation.
 */
package com.welvevia.mina.hierarchy;

import com.welvevia.mina.annotation.AdvString;
import com.welvevia.mina.annotation.Collection;
import com.welvevia.mina.annotation.Keyed;
import com.welvevia.mina.annotation.Nested;
import com.welvevia.mina.annotation.Rest;
import com.welvevia.mina.annotation.Signed;
import com.welvevia.mina.annotation.Unsigned;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public class Sequenced {

    Field field;
    Annotation annotation;

    /*************************
     * Public Methods
     *************************/
    public Sequenced(Field field, Annotation annotation) {
        this.field = field;
        this.annotation = annotation;
    }

    /**
     * Every annotation on a field of a scanned class becomes a Sequenced. Any other annotation
     * type on such a field therefore makes this throw, and the class cannot be used.
     */
    public int getSeq() {
        if (isNested()) {
            return ((Nested) annotation).seq();
        } else if (isCollection()) {
            return ((Collection) annotation).seq();
        } else if (isString()) {
            return ((AdvString) annotation).seq();
        } else if (isKeyed()) {
            return ((Keyed) annotation).seq();
        } else if (isUnsigned()) {
            return ((Unsigned) annotation).seq();
        } else if (isRest()) {
            return ((Rest) annotation).seq();
        } else if (isSigned()) {
            return ((Signed) annotation).seq();
        } else {
            throw new RuntimeException("unknown annotation");
        }
    }

    public boolean isNested() {
        return annotation instanceof Nested;
    }

    public boolean isCollection() {
        return annotation instanceof Collection;
    }

    public boolean isString() {
        return annotation instanceof AdvString;
    }

    public boolean isKeyed() {
        return annotation instanceof Keyed;
    }

    public boolean isUnsigned() {
        return annotation instanceof Unsigned;
    }

    public boolean isSigned() {
        return annotation instanceof Signed;
    }

    public boolean isRest() {
        return annotation instanceof Rest;
    }

    public int getBitBuffer() {
        return isKeyed() ? ((Keyed) annotation).bitBuffer() : isUnsigned() ? ((Unsigned) annotation).bitBuffer() : ((Signed) annotation).bitBuffer();
    }

    /**
     * Same type rule as getBitBuffer; Hierarchy calls both only on those three kinds.
     */
    public int getBits() {
        return isKeyed() ? ((Keyed) annotation).bits() : isUnsigned() ? ((Unsigned) annotation).bits() : ((Signed) annotation).bits();
    }

    public Field getField() {
        return field;
    }

}
