// Stand-in for the obfuscated outside crypto classes (a message digest), which cannot be had:
// written from its callers in com.dorrotor.license; MD5 from the JDK.
package com.dorrotor.license.Acme.Crypto;

public class h extends g {
    public h() {
        super("MD5");
    }
}
