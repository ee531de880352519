/*
 * Wraps a Vector so that every read or write must pass an object that is an instance of
 * LicenseCheck. checkType rejects anything else, null included, with a RuntimeException before the
 * Vector is touched.
 */
package com.dorrotor.license;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Wraps a Vector; every accessor requires a LicenseCheck as caller token.
 */
class SecureVector {
    private Vector items = null;

    protected SecureVector() {
        items = new Vector();
    }

    /**
     * size is the initial capacity and incr, in the next constructor, is the growth step; Vector
     * rejects a negative capacity with IllegalArgumentException.
     */
    protected SecureVector(int size) {
        items = new Vector(size);
    }

    protected SecureVector(int size, int incr) {
        items = new Vector(size, incr);
    }

    protected int size(Object lc) {
        this.checkType(lc);
        return this.items.size();
    }

    protected boolean isEmpty(Object lc) {
        this.checkType(lc);
        return this.items.isEmpty();
    }

    /**
     * The enumeration reads the live Vector, so items added while it is being walked may show up
     * in it.
     */
    protected Enumeration elements(Object lc) {
        this.checkType(lc);
        return this.items.elements();
    }

    /**
     * The caller check runs first; an out-of-range index then throws
     * ArrayIndexOutOfBoundsException from Vector.
     */
    protected Object elementAt(Object lc, int index) {
        this.checkType(lc);
        return this.items.elementAt(index);
    }

    protected void addItem(Object lc, Object item) {
        this.checkType(lc);
        this.items.addElement(item);
    }

    private void checkType(Object obj) {
        if (!(obj instanceof LicenseCheck)) {
            throw new RuntimeException(decodeString(""));
        }
    }

    /**
     * Same five-key XOR by index modulo 5 as the other license classes, with its own keys.
     */
    private static String decodeString(String str) {
        char[] chars = str.toCharArray();
        int k = chars.length;
        char c, key;
        for(int idx = 0;idx < k;idx ++) {
           c = chars[idx];
           switch(idx % 5) {
           case 0: key = 62; break;
           case 1: key = 114; break;
           case 2: key = 8; break;
           case 3: key = 101; break;
           default: key = 120; break;
           }
           chars[idx] = (char)(c ^ key);
        }
        return new String(chars);
    }
}
