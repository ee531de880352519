// Stand-in for the obfuscated outside XML parser (the parser), which cannot be had:
// written from its callers in com.dorrotor.license.JintegraLicParser; the JDK's
// javax.xml parser does the parsing.
package net.n3.nanoxml;

import javax.xml.parsers.DocumentBuilderFactory;

public class g {
    private m reader;

    g() {
    }

    /** Sets the reader of the document. */
    public void a(m reader) {
        this.reader = reader;
    }

    /** Parses the document and returns its root element. */
    public Object e() throws Exception {
        return new e(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(reader.in, reader.systemId).getDocumentElement());
    }
}
