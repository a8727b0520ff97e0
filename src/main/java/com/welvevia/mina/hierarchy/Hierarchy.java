/*
 * Converts between bytes and annotated objects by reflection. The constructor scans classes under
 * com.welvevia once, indexing @Key subclasses by direct superclass and key, and each @KeyUnknown
 * subclass as its superclass's fallback. Reading takes a class's own fields in seq order, lets a
 * keyed field pick the subclass whose fields come next, and sets all gathered values on the
 * deepest class at the end. Writing climbs to the base class first, so the bytes follow the same
 * base-to-subclass order.
 */
package com.welvevia.mina.hierarchy;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jboss.netty.buffer.ChannelBuffer;
import org.reflections.Reflections;

public class Hierarchy {

    /**
     * Maps each direct superclass to its key values and their subclasses; a second subclass with
     * the same superclass and key replaces the first.
     */
    Map<Class<?>, Map<Integer, Class<?>>> subclasses = new HashMap<Class<?>, Map<Integer, Class<?>>>();
    Map<Class<?>, Class<?>> keyUnknowns = new HashMap<Class<?>, Class<?>>();

    /*************************
     * Public Methods
     *************************/
    public Hierarchy() {

        // scan all classes below com.welvevia
        Reflections reflections = new Reflections("com.welvevia");

        // get all annotations
        Set<Class<?>> keyedClasses = reflections.getTypesAnnotatedWith(com.welvevia.mina.annotation.Key.class);

        // iterate and add object subclass entry
        for (Class<?> subclass : keyedClasses) {
            Class<?> superclass = subclass.getSuperclass();
            Map<Integer, Class<?>> keyMap = subclasses.get(superclass);

            if (keyMap == null) {
                keyMap = new HashMap<Integer, Class<?>>();
                subclasses.put(superclass, keyMap);
            }
            keyMap.put(subclass.getAnnotation(com.welvevia.mina.annotation.Key.class).value(), subclass);
        }

        // get all unknowns
        Set<Class<?>> unknowns = reflections.getTypesAnnotatedWith(com.welvevia.mina.annotation.KeyUnknown.class);

        // iterate and add object
        for (Class<?> subclass : unknowns) {
            keyUnknowns.put(subclass.getSuperclass(), subclass);
        }
    }

    /**
     * Values are gathered before any instance exists because the concrete class is known only
     * after the keyed fields are read. That class needs an accessible no-argument constructor.
     */
    public <T> T read(Class<T> type, BitReader kv) {

        Map<Field, Object> values = new HashMap<Field, Object>();

        Class<T> returnedClass = read(type, kv, values);

        // populate the class dynamically
        try {
            T instance = returnedClass.newInstance();

            for (Map.Entry<Field, Object> entry : values.entrySet()) {
                // Strings from @AdvString fields are set directly. Lists, nested objects, byte
                // arrays and integers go through setInt, which converts only integers bound for
                // String fields.
                if (entry.getValue() instanceof String) {
                    entry.getKey().set(instance, entry.getValue());
                } else {
                    setInt(entry.getKey(), instance, entry.getValue());
                }
            }

            return instance;
        } catch (Exception e) {
            throw new RuntimeException(String.format("error creating instance of[%s]", type.getName()), e);
        }
    }

    /*************************
     * Private Methods
     *************************/
    private <T> Class<T> read(Class<T> type, BitReader kv, Map<Field, Object> values) {

        Class<T> keyedClass = null;

        for (Sequenced seq : new Sequence<T>(type)) {
            if (seq.isKeyed()) {
                // Key 0x10 on KlvMessage finds the subclass annotated @Key(0x10) whose direct
                // superclass is KlvMessage. With none, its @KeyUnknown subclass is used, and with
                // neither the read fails.
                int key = kv.readUnsigned(seq.getBitBuffer(), seq.getBits());
                keyedClass = getSubclass(type, key);
                if (keyedClass == null) {
                    keyedClass = getSubclass(type);
                    if (keyedClass == null) {
                        throw new RuntimeException(String.format("No Key or KeyUnknown found for class[%s] key[%s]", type.getName(), key));
                    }
                }
                values.put(seq.getField(), key);
            } else if (seq.isUnsigned()) {
                values.put(seq.getField(), kv.readUnsigned(seq.getBitBuffer(), seq.getBits()));
            } else if (seq.isSigned()) {
                values.put(seq.getField(), kv.readSigned(seq.getBitBuffer(), seq.getBits()));
            } else if (seq.isString()) {

                int length = kv.readUnsigned(0, 32);
                // Each character is one byte, so a length above the bytes left before the limit
                // cannot fit. The negative test catches 32-bit lengths of 2^31 or more, which the
                // int cast turns negative.
                if (length < 0 || length > remaining(kv)) {
                    throw new RuntimeException(String.format("invalid string length[%s] in class[%s]", length, type.getName()));
                }
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < length; i++) {
                    sb.append((char) kv.readUnsigned(0, 8));
                }
                values.put(seq.getField(), sb.toString());
            } else if (seq.isCollection()) {

                // The field must be declared with a type argument, as in List<Item>; the element
                // class is that argument.
                ParameterizedType pt = (ParameterizedType) seq.getField().getGenericType();
                int count = kv.readUnsigned(0, 32);
                if (count < 0 || count > remaining(kv)) {
                    throw new RuntimeException(String.format("invalid collection count[%s] in class[%s]", count, type.getName()));
                }

                if (pt.getRawType() == List.class) {
                    // Each element goes through the public read, so it gets its own instance and
                    // may resolve to a keyed subclass of the element type.
                    values.put(seq.getField(), read(count, (Class<?>) pt.getActualTypeArguments()[0], kv));
                } else {
                    throw new RuntimeException(String.format("@Collection[%s] not yet supported", pt.getRawType()));
                }

            } else if (seq.isNested()) {
                values.put(seq.getField(), read(seq.getField().getType(), kv));
            } else if (seq.isRest()) {
                // Takes every byte up to the message limit, so any field after it has no bytes
                // left.
                values.put(seq.getField(), kv.rest());
            }
        }

        // The subclass pass reads only that subclass's declared fields, because Sequence uses
        // getDeclaredFields, and adds them to the same map. The deepest class reached is returned.
        return keyedClass == null ? type : read(keyedClass, kv, values);
    }

    private int remaining(BitReader kv) {
        return kv.limit - kv.channelBuffer.readerIndex();
    }

    private List read(int count, Class<?> listed, BitReader kv) {
        List list = new ArrayList();

        for (int i = 0; i < count; i++) {
            list.add(read(listed, kv));
        }

        return list;
    }

    @SuppressWarnings("unchecked")
    private <T> Class<T> getSubclass(Class<T> type, int key) {
        Map<Integer, Class<?>> keyMap = subclasses.get(type);
        return keyMap == null ? null : (Class<T>) keyMap.get(key);
    }

    @SuppressWarnings("unchecked")
    private <T> Class<T> getSubclass(Class<T> type) {
        return (Class<T>) keyUnknowns.get(type);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private <T> Sequence<T> getSequence(Class<?> type) {
        return new Sequence(type);
    }

    private <T> void write(T instance, Class<?> type, BitWriter bitWriter, int key) {

        if (type.isAnnotationPresent(com.welvevia.mina.annotation.Key.class)) {
            write(instance, type.getSuperclass(), bitWriter, type.getAnnotation(com.welvevia.mina.annotation.Key.class).value());
        } else if (type.isAnnotationPresent(com.welvevia.mina.annotation.KeyUnknown.class)) {
            write(instance, type.getSuperclass(), bitWriter, -1);
        }

        try {

            for (Sequenced seq : getSequence(type)) {
                if (seq.isUnsigned()) {
                    bitWriter.writeUnsigned(seq.getBitBuffer(), seq.getBits(), getInt(seq.getField(), instance));
                } else if (seq.isSigned()) {
                    bitWriter.writeSigned(seq.getBitBuffer(), seq.getBits(), getInt(seq.getField(), instance));
                } else if (seq.isString()) {
                    String s = (String) seq.getField().get(instance);

                    // write the length
                    bitWriter.writeUnsigned(0, 32, s.length());

                    // write each character
                    for (int i = 0; i < s.length(); i++) {
                        // Only the low 8 bits of each character are written, so characters above
                        // 255 do not round-trip; read maps each byte to 0-255.
                        bitWriter.writeSigned(0, 8, s.charAt(i));
                    }

                } else if (seq.isCollection()) {

                    Object collection = seq.getField().get(instance);

                    if (collection instanceof List) {
                        List<?> list = (List<?>) seq.getField().get(instance);

                        // write the size
                        bitWriter.writeUnsigned(0, 32, list.size());

                        for (int i = 0; i < list.size(); i++) {
                            Object o = list.get(i);
                            // Elements are written by their runtime class, so subclass fields are
                            // included.
                            write(o, o.getClass(), bitWriter, -1);
                        }
                    } else {
                        throw new RuntimeException(String.format("@Collection[%s] not yet supported", collection.getClass().getName()));
                    }

                } else if (seq.isNested()) {
                    Object nested = seq.getField().get(instance);
                    write(nested, nested.getClass(), bitWriter, -1);
                } else if (seq.isKeyed()) {
                    // A key from the subclass annotation wins over the field. Otherwise the
                    // field's value is used, which for an @KeyUnknown object that was read is the
                    // key it arrived with.
                    bitWriter.writeUnsigned(seq.getBitBuffer(), seq.getBits(), key >= 0 ? key : seq.getField().getInt(instance));
                } else if (seq.isRest()) {
                    bitWriter.write((byte[]) seq.getField().get(instance));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(String.format("error accessing instance of[%s]", instance.getClass().getName()), e);
        }
    }

    public <T> ChannelBuffer write(T instance) {
        BitWriter bitWriter = new BitWriter();
        write(instance, instance.getClass(), bitWriter, -1);

        return bitWriter.getBuffer();
    }

    private <T> int getInt(Field field, T instance) throws IllegalArgumentException, IllegalAccessException {
        // String fields hold integers as hex text: "ff" gives 255, and "ffffffff" parses as a long
        // and then casts to -1, whose 32 bits are 0xFFFFFFFF.
        return field.getType() == String.class ? (int) Long.parseLong((String) field.get(instance), 16) : field.getInt(instance);
    }

    private <T> void setInt(Field field, T instance, Object value) throws IllegalArgumentException, IllegalAccessException {
        // Reverse of getInt: 255 becomes "ff" and -1 becomes "ffffffff"; other fields receive the
        // value unchanged.
        field.set(instance, field.getType() == String.class ? Integer.toHexString((Integer) value) : value);
    }

}
