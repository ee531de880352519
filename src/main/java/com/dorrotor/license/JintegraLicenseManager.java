/*
 * Implements LicenseManager in two steps, which LicenseFactory calls in order. loadLicense hands
 * the resource URL and stream from JintegraHelpers to a JintegraLicParser. createLicense then
 * reads a LicenseEntry from the shared Container, instantiates the provider class it names,
 * serializes that provider to compute a digest, and wraps the provider with the entry name in a
 * ReflectiveLicense. A failure in either step ends in LicenseException.
 */
package com.dorrotor.license;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;

/**
 * Loads the license file and creates licenses backed by the configured provider.
 */
class JintegraLicenseManager implements LicenseManager {

    protected JintegraLicenseManager() {
    }

    public void loadLicense() {
        InputStream is = null;
        String url = JintegraHelpers.getResourceUrl();
        is = JintegraHelpers.openResourceStream();
        if (null == url) {
            throw new LicenseException(decodeString(""));
        }
        JintegraLicParser p = new JintegraLicParser();
        p.load(url, is);

        p = null;
        return;
    }

    public ReflectiveLicense createLicense() {
        ReflectiveLicense retval = new ReflectiveLicense();
        LicenseEntry le = (LicenseEntry)Container.getValue(decodeString(""));
        Object obj = null;
        // A null entry (as a NullPointerException at le.provider), an unknown or non-instantiable
        // class, or a provider that cannot be serialized all land in the catch below, which logs
        // and rethrows as LicenseException.
        try {
            // instantiate the provider.
            obj = Class.forName(le.provider).newInstance();

            // grab a checksum of the serialized provider
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(ba);
            oos.writeObject(obj);
            JintegraHelpers.digestString(com.dorrotor.license.Acme.Crypto.a.c(ba.toByteArray()));
        }
        catch (Throwable t) {
            JintegraHelpers.logError(t);
            throw new LicenseException(decodeString(""));            
        }
        // The provider is handed to the license only after the digest step completes without
        // throwing.
        retval.init(obj, le.name);
        return retval;
    }   

    /**
     * XORs each character with one of five fixed keys, picked by index modulo 5. Because XOR with
     * the same key undoes itself, applying this twice returns the input.
     */
    private static String decodeString(String str) {
        char[] chars = str.toCharArray();
        int k = chars.length;
        char c, key;
        for(int idx = 0;idx < k;idx ++) {
           c = chars[idx];
           switch(idx % 5) {
           case 0: key = 77; break;
           case 1: key = 121; break;
           case 2: key = 49; break;
           case 3: key = 55; break;
           default: key = 84; break;
           }
           chars[idx] = (char)(c ^ key);
        }
        return new String(chars);
    }
}
