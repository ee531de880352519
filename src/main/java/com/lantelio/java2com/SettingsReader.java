package com.lantelio.java2com;

import java.util.Enumeration;
import java.util.Hashtable;

class SettingsReader {
      XmlElement  titleNode;
      XmlElement  versionNode;
      XmlElement  authorNode;
      XmlElement  classesNode;
      XmlElement  membersNode;
      XmlElement  optionalNode;

      Hashtable  classNameMap  =new Hashtable();
      Hashtable  memberNameMap =new Hashtable();

      SettingsReader(XmlElement root) {
        titleNode  =(XmlElement)root.children.elementAt(0);
        versionNode=(XmlElement)root.children.elementAt(1);
        authorNode =(XmlElement)root.children.elementAt(2);
        classesNode=(XmlElement)root.children.elementAt(3);
        membersNode=(XmlElement)root.children.elementAt(4);
		try {
	        optionalNode=(XmlElement)root.children.elementAt(5);
		} catch (Exception ex) {
			optionalNode=null;
		}

        XmlElement nameNode;
        for (Enumeration e=classesNode.children.elements(); e.hasMoreElements();) {
            nameNode=(XmlElement)e.nextElement();
            classNameMap.put(nameNode.attributes.get(unscramble("")),
                             nameNode.attributes.get(unscramble("")));
        }
        for (Enumeration e=membersNode.children.elements(); e.hasMoreElements();) {
            nameNode=(XmlElement)e.nextElement();

            String className=nameNode.attributes.get(unscramble(""))+"";
            String memberName=nameNode.attributes.get(unscramble(""))+"";
            String memberType=nameNode.attributes.get(unscramble(""))+"";
            String memberName2=nameNode.attributes.get(unscramble(""))+"";
            String[] memberName2A=new String[] {memberName, memberType, memberName2};
            memberNameMap.put(className, memberName2A);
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
