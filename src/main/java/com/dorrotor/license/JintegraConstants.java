package com.dorrotor.license;

import java.util.Hashtable;

/**
 * The key material of the licence decryption, looked up by name.
 */
class JintegraConstants {
    // hidden content: its values are not written here
    private Hashtable values = new Hashtable();

    /**
     * The caller is not consulted; an unknown name gives null.
     */
    protected String lookup(String name, Object caller) {
        return (String) values.get(name);
    }
}
