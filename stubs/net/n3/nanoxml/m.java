// Stand-in for the obfuscated outside XML parser (its reader), which cannot be had:
// written from its callers in com.dorrotor.license.JintegraLicParser.
package net.n3.nanoxml;

import java.io.InputStream;

public class m {
    final String systemId;
    final InputStream in;

    private m(String systemId, InputStream in) {
        this.systemId = systemId;
        this.in = in;
    }

    /** A reader of the document in the stream, known by the given system id. */
    public static m a(String systemId, InputStream in) {
        return new m(systemId, in);
    }
}
