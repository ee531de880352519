/*
 * Hands out one license per package. getLicense takes the package prefix of the class name and
 * returns a cached ReflectiveLicense for it. Failing a cached one, for either of two recognized
 * prefixes, it builds one through a LicenseManager from LicenseFactory2 by calling loadLicense
 * then createLicense. Other prefixes get null. Failures are logged and rethrown as
 * LicenseException, keeping the message when the cause already was one.
 */
package com.dorrotor.license;

import com.lantelio.spi.License;

import java.util.Hashtable;

/**
 * Entry point for retrieving licensing information.
 */
public class LicenseFactory {

    // private attributes
    protected static Hashtable cache = new Hashtable();
    protected static final String packagePrefix = "";
    protected static final String classSuffix = "";

    /**
     * Retrieves the license for the given class.
     * @param clazz Class for which to return the license.
     * @return License object. Null is returned if the class's package is not a licensed one.
     */
    public static License getLicense(Class clazz) {
        try {
            return loadLicense(clazz);
        }
        catch (Throwable t) {
            JintegraHelpers.logError(t);
            if (t instanceof LicenseException) {
                throw new LicenseException(t.getMessage());
            }
            throw new LicenseException(decodeString(""));
        }
    }

    private static License loadLicense(Class clazz) {
        LicenseManager av = null;

        // Locking on cache makes lookup, creation and insertion a single step, so concurrent
        // callers for the same prefix build the license only once.
        synchronized(cache) {
            String className = clazz.getName();
            // The class name up to the last occurrence of the separator string is the cache key,
            // so all classes sharing that prefix share one license.
            String p = className.substring(0, className.lastIndexOf(""));
            ReflectiveLicense license = (ReflectiveLicense)cache.get(p);
            if (null == license)  {
                try {
                    if (p.equals(decodeString("")) || p.equals(decodeString(""))) {
                        av = LicenseFactory2.createManager(decodeString(""));
                        av.loadLicense();
                        // The license is cached only after both steps succeed, so a failed attempt
                        // is retried on the next call.
                        license = av.createLicense();
                        cache.put(p, license);
                    }
                    else {
                        // Unrecognized prefixes are never cached, so each call for them repeats
                        // the comparison and returns null.
                        return null;
                    }
                }
                catch (Throwable t) {
                    JintegraHelpers.logError(t);
                    if (t instanceof LicenseException) {
                        throw new LicenseException(t.getMessage());
                    }
                    throw new LicenseException(decodeString(""));
                }
            }
            return license;
        }
    }

    private static String decodeString(String str) {
        char[] chars = str.toCharArray();
        int k = chars.length;
        char c, key;
        for(int idx = 0;idx < k;idx ++) {
           c = chars[idx];
           switch(idx % 5) {
           case 0: key = 108; break;
           case 1: key = 78; break;
           case 2: key = 50; break;
           case 3: key = 58; break;
           default: key = 48; break;
           }
           chars[idx] = (char)(c ^ key);
        }
        return new String(chars);
    }
}
