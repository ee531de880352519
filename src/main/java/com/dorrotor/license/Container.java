package com.dorrotor.license;

import java.util.Hashtable;

/**
 * Holds the values that the licence code stores for later retrieval.
 */
public final class Container {
    /**
     * One table for the whole class loader; a second put under the same key replaces the first
     * value.
     */
    private static Hashtable values = new Hashtable();

    private Container() {
    }

    /**
     * Only the licence code's package can store. A null key or value throws NullPointerException
     * from Hashtable.
     */
    static void put(String key, Object value) {
        values.put(key, value);
    }

    /**
     * Null when nothing was stored under the key.
     */
    public static Object getValue(String key) {
        return values.get(key);
    }
}
