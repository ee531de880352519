// Stand-in for the obfuscated outside XML parser (an element of the parsed document),
// which cannot be had: written from its callers in com.dorrotor.license.JintegraLicParser,
// over the JDK's org.w3c.dom element.
package net.n3.nanoxml;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class e {
    private final Element element;

    e(Element element) {
        this.element = element;
    }

    /** The name of the element. */
    public String c() {
        return element.getTagName();
    }

    /** The text content of the element. */
    public String o() {
        return element.getTextContent();
    }

    /** The child elements. */
    public Enumeration e() {
        Vector children = new Vector();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                children.addElement(new e((Element) nodes.item(i)));
            }
        }
        return children.elements();
    }

    /** The value of the named attribute, or the default where it is not set. */
    public String e(String name, String defaultValue) {
        return element.hasAttribute(name) ? element.getAttribute(name) : defaultValue;
    }
}
