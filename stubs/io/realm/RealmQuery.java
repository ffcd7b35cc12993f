/* In-memory stand-in for the Realm library (io.realm), written for this project. */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A query over the stored objects of one class. Each condition narrows the candidates; fields are
 * named as declared in the model (a proxy's fields are read from its row).
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> items;

    RealmQuery(Realm realm, Class<E> clazz, List<E> items) {
        this.realm = realm;
        this.clazz = clazz;
        this.items = items;
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        return filter(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Object value) {
        return filter(fieldName, value, false);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<E>(realm, clazz, items);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        final Field field = field(fieldName);
        final int sign = sortOrder == Sort.DESCENDING ? -1 : 1;
        List<E> sorted = new ArrayList<E>(items);
        Collections.sort(sorted, new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                // A null field value throws NullPointerException here, where Realm sorts nulls
                // rather than failing.
                return sign * ((Comparable<Object>) value(a, field)).compareTo(value(b, field));
            }
        });
        return new RealmResults<E>(realm, clazz, sorted);
    }

    /**
     * Returns the first match, or null.
     */
    public E findFirst() {
        return items.isEmpty() ? null : items.get(0);
    }

    private RealmQuery<E> filter(String fieldName, Object value, boolean equal) {
        Field field = field(fieldName);
        List<E> matches = new ArrayList<E>();
        for (E item : items) {
            Object itemValue = value(item, field);
            boolean same = itemValue instanceof Number && value instanceof Number
                    ? ((Number) itemValue).longValue() == ((Number) value).longValue()
                    : itemValue == null ? value == null : itemValue.equals(value);
            if (same == equal) {
                matches.add(item);
            }
        }
        return new RealmQuery<E>(realm, clazz, matches);
    }

    private Field field(String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.");
        }
    }

    /**
     * Reads the field from a proxy's row, or from the object itself.
     */
    private static Object value(RealmObject item, Field field) {
        try {
            if (item.row != null) {
                return item.row.get(item.row.getTable().getColumnIndex(field.getName()));
            }
            return field.get(item);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
