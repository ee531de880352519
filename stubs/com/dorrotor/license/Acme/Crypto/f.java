// Stand-in for the obfuscated outside crypto classes (the cipher keyed by a text), which
// cannot be had: written from its callers in com.dorrotor.license; the JDK's javax.crypto
// AES in CFB8 mode does the work, so any length of data is ciphered byte for byte.
package com.dorrotor.license.Acme.Crypto;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class f {
    private final SecretKeySpec key;

    public f(String secret) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(secret.getBytes());
            key = new SecretKeySpec(hash, 0, 16, "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /** Encrypts len bytes of in from inOff into out at outOff. */
    public void c(byte[] in, int inOff, byte[] out, int outOff, int len) {
        run(Cipher.ENCRYPT_MODE, in, inOff, out, outOff, len);
    }

    /** Decrypts len bytes of in from inOff into out at outOff. */
    public void d(byte[] in, int inOff, byte[] out, int outOff, int len) {
        run(Cipher.DECRYPT_MODE, in, inOff, out, outOff, len);
    }

    private void run(int mode, byte[] in, int inOff, byte[] out, int outOff, int len) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
            cipher.init(mode, key, new IvParameterSpec(new byte[16]));
            cipher.doFinal(in, inOff, len, out, outOff);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
