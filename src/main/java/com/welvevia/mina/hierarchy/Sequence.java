package com.welvevia.mina.hierarchy;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Iterates only fields declared on this class, not inherited ones, in ascending sequence number.
 */
public class Sequence<T> implements Iterable<Sequenced> {

    Map<Integer, Sequenced> sequence = new TreeMap<Integer, Sequenced>(); // ordered by sequence number
    int entries = 0; // used to keep track of expected vs contiguous sequence
    int highest = 0; // used to keep track of expected vs contiguous sequence

    /*************************
     * Public Methods
     *************************/
    public Sequence(Class<T> type) {

        // Every annotation on a field yields an entry, so fields may carry exactly one wire
        // annotation and no others.
        for (Field field : type.getDeclaredFields()) {
            for (Annotation annotation : field.getAnnotations()) {
                // Lets reflection read and write private fields.
                field.setAccessible(true);
                put(new Sequenced(field, annotation));
            }
        }

        // E.g. seqs 1,2,3 pass; 1,1,3 fails (size 2 vs 3 entries); 1,3 fails (highest 3 vs 2
        // entries).
        if (sequence.size() != entries || highest != entries) {
            // sequence numbers must be unique, with the highest equal to the number of entries
            throw new RuntimeException(String.format("invalid sequence in class[%s]", type.getName()));
        }
    }

    /*************************
     * Private Methods
     *************************/
    private void put(Sequenced sequenced) {
        // A duplicate seq replaces the earlier entry; the size check afterwards catches it.
        sequence.put(sequenced.getSeq(), sequenced);
        entries++;
        highest = Math.max(highest, sequenced.getSeq());
    }

    @Override
    public Iterator<Sequenced> iterator() {
        return sequence.values().iterator();
    }

}
