// Stand-in for the obfuscated outside XML parser (its parser factory), which cannot be had:
// written from its callers in com.dorrotor.license.JintegraLicParser.
package net.n3.nanoxml;

public class q {
    private q() {
    }

    /** A new parser. */
    public static g a() {
        return new g();
    }
}
