/*
 * Maps a manager name to a LicenseManager: a name matching a decoded constant gets a new
 * JintegraLicenseManager, and any other name gets null. Any exception, such as the one a null name
 * causes, becomes a LicenseException.
 */
package com.dorrotor.license;

public class LicenseFactory2 {
    private LicenseFactory2() {
    }

    public static LicenseManager createManager(String manager) {
        try {
            if (manager.equals(decode("")))
                return new JintegraLicenseManager();
            else
                return null;
        } catch (Exception e) {
            throw new LicenseException(e.getMessage());
        }
    }

    private static String decode(String s) {
        char[] array = s.toCharArray();
        int length = array.length;
        for (int i = 0; i < length; i++) {
            int n = i;
            // XORs each character with one of five keys, chosen by its index modulo 5.
            array[n] ^= ((((i % 5) == 0) ? 4 : (((i % 5) == 1) ? 78 : (((i % 5) == 2) ? 19 : (((i % 5) == 3) ? 36 : 52)))));
        }
        return new String(array);
    }
}
