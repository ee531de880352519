// Stand-in for the obfuscated outside crypto classes (the checksum digest of LicenseKey),
// which cannot be had: written from its callers in com.dorrotor.license; SHA-1 from the JDK.
package com.dorrotor.license.Acme.Crypto;

public class i extends g {
    public i() {
        super("SHA-1");
    }
}
