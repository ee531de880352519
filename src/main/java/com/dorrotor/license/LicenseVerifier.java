/*
 * Serializes a license object, derives a string from those bytes with a Crypto routine and digests
 * it. It then fetches a certificate bundle and a key through helper lookups. When a non-empty key
 * is found, it runs a JintegraLastCheck$IntChk on a daemon thread. Exceptions in these steps are
 * logged, not rethrown.
 */
package com.dorrotor.license;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

public class LicenseVerifier implements LicenseCheck {
    protected LicenseVerifier() {

    }

    protected void validate(Object lc) {
        try {
            // Serialize the given license object into a buffer
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // writeObject needs lc and the objects it references to be Serializable; otherwise the
            // resulting exception goes to the catch below.
            oos.writeObject(lc);

            String stuff = com.dorrotor.license.Acme.Crypto.a.c(baos.toByteArray());

            JintegraHelpers.digestString(stuff);

            LicenseCertBundle bundle = null;

            bundle =
                    (LicenseCertBundle) Container
                            .getValue(unscramble(""));

            JintegraHelpers.loadLicenseObject(this);

            String key = JintegraHelpers.lookup(unscramble(""));
            if (key != null && !key.equals("")) {
                JintegraLastCheck$IntChk i = new JintegraLastCheck$IntChk(this);
                i.licenseKey = key;
                // Run the check in the background; fall back to running it inline
                try {
                    Thread t = new Thread(i);
                    // A daemon thread cannot keep the JVM running after the other threads finish.
                    t.setDaemon(true);
                    t.start();
                } catch (Throwable e) {
                    i.run();
                }
            }

        } catch (Exception e) {
            JintegraHelpers.logError(e);
        }
    }

    private static String unscramble(String s) {
        char[] array = s.toCharArray();
        int length = array.length;
        for (int i = 0; i < length; i++) {
            int n = i;
            // Uses the same index-modulo-5 XOR scheme as the other decoders, with its own five
            // keys.
            array[n] ^= ((((i % 5) == 0) ? 20 : (((i % 5) == 1) ? 22 : (((i % 5) == 2) ? 120 : (((i % 5) == 3) ? 32 : 60)))));
        }
        return new String(array);
    }
}
