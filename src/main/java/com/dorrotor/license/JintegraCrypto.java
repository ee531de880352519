package com.dorrotor.license;

import com.dorrotor.license.Acme.Crypto.a;
import com.dorrotor.license.Acme.Crypto.f;

/**
 * Decrypts the encoded values of the licence file with the given key.
 */
class JintegraCrypto {
    private f cipher;

    protected JintegraCrypto(String key) {
        cipher = new f(key);
    }

    protected String decrypt(String text) {
        byte[] crypted = a.a(a.b(text));
        // The output is exactly as long as the decoded input.
        byte[] clear = new byte[crypted.length];
        cipher.d(crypted, 0, clear, 0, crypted.length);
        // The bytes become text in the platform's default charset.
        return new String(clear);
    }
}
