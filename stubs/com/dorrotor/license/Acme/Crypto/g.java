// Stand-in for the obfuscated outside crypto classes (the base of the message digests),
// which cannot be had: written from its callers in com.dorrotor.license; the JDK's
// java.security.MessageDigest does the hashing.
package com.dorrotor.license.Acme.Crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class g {
    private final MessageDigest digest;
    private byte[] value;

    protected g(String algorithm) {
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /** Adds the bytes of the text. */
    public void d(String text) {
        byte[] data = text.getBytes();
        d(data, 0, data.length);
    }

    /** Adds len bytes of data from off. */
    public void d(byte[] data, int off, int len) {
        digest.update(data, off, len);
        value = null;
    }

    /** The digest of what was added. */
    public byte[] d() {
        if (value == null) {
            value = digest.digest();
        }
        return value;
    }

    /** The digest in hexadecimal. */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        byte[] v = d();
        for (int k = 0; k < v.length; k++) {
            sb.append(Integer.toHexString((v[k] & 0xff) | 0x100).substring(1));
        }
        return sb.toString();
    }
}
