// Stand-in for the obfuscated outside crypto classes (the byte encoder), which cannot be had:
// written from its callers in com.dorrotor.license; the JDK's Base64 does the coding.
package com.dorrotor.license.Acme.Crypto;

import java.util.Base64;

public class a {
    private a() {
    }

    /** Decodes the encoded bytes. */
    public static byte[] a(byte[] encoded) {
        return Base64.getMimeDecoder().decode(encoded);
    }

    /** The bytes of the text. */
    public static byte[] b(String text) {
        return text.getBytes();
    }

    /** Encodes the bytes as text. */
    public static String c(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
