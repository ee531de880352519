/*
 * Splits a parsed settings document into sections by child position and turns two of them into
 * lookup tables. classNameMap is built from the children of the fourth section, and classGuidMap
 * maps each class name in the fifth section to three GUID strings.
 */
package com.lantelio.java2com;

import java.util.Enumeration;
import java.util.Hashtable;

class SettingsReader {
      XmlElement  jarNode;
      XmlElement  optionsNode;
      XmlElement  authorNode;
      XmlElement  classesNode;
      XmlElement  classGuidsNode;
      XmlElement  classPathNode;

      Hashtable  classNameMap  =new Hashtable();
      Hashtable  classGuidMap  =new Hashtable();

      SettingsReader(XmlElement root) {
        jarNode    =(XmlElement)root.children.elementAt(0);
        optionsNode=(XmlElement)root.children.elementAt(1);
        authorNode =(XmlElement)root.children.elementAt(2);
        classesNode=(XmlElement)root.children.elementAt(3);
        classGuidsNode=(XmlElement)root.children.elementAt(4);
		// A sixth child is optional: if the root has only five, elementAt throws and classPathNode
		// stays null. The first five are required, so fewer children make the constructor throw.
		try {
	        classPathNode=(XmlElement)root.children.elementAt(5);
		} catch (Exception ex) {
			classPathNode=null;
		}

        XmlElement nameNode;
        for (Enumeration e=classesNode.children.elements(); e.hasMoreElements();) {
            nameNode=(XmlElement)e.nextElement();
            // Hashtable rejects null keys and values, so a child missing either attribute ends
            // construction with a NullPointerException.
            classNameMap.put(nameNode.attributes.get(unscramble("")),
                             nameNode.attributes.get(unscramble("")));
        }
        for (Enumeration e=classGuidsNode.children.elements(); e.hasMoreElements();) {
            nameNode=(XmlElement)e.nextElement();

            // The string concatenation turns a missing attribute into the text "null" instead of
            // failing. As a result guids always holds three non-null strings, in the order clsid,
            // iid, eventIid.
            String className=nameNode.attributes.get(unscramble(""))+"";
            String clsid=nameNode.attributes.get(unscramble(""))+"";
            String iid=nameNode.attributes.get(unscramble(""))+"";
            String eventIid=nameNode.attributes.get(unscramble(""))+"";
            String[] guids=new String[] {clsid, iid, eventIid};
            classGuidMap.put(className, guids);
        }
      }

    private static String unscramble(String s) {char[] chars=s.toCharArray();
    int length=chars.length;
    for (int i=0; i<length; i++) {
        chars[i]=(char)(chars[i]^ch[i%5]);
    }
    return new String(chars);
}
    private static final int[] ch={49,102,92,91,28};


}
