/*
 * Parses one XML element, recursively with its children, from a PushbackReader into name,
 * attributes, text and children. The constructor drives the work: skipDeclaration skips leading
 * <?...?> instructions and reads the tag name, and readAttributes collects name="value" pairs.
 * After that, either a self-closing /> ends the element or content is read until the matching end
 * tag, with each nested '<' starting a child XmlElement on the same reader. All helpers share
 * reader and current, and many push a character back so the next step rereads it.
 */
package com.lantelio.java2com;

import java.io.EOFException;
import java.io.IOException;
import java.io.PushbackReader;
import java.util.Hashtable;
import java.util.Vector;

class XmlElement {
    String name       ="";
    String text       ="";
    Hashtable attributes=new Hashtable();
    Vector children   =new Vector();

    PushbackReader reader;
    char  current;
    boolean fromEntity;     // current was written as an entity, so it is text, not markup
	
	void readChar() throws IOException {
		int n=reader.read();
		if (n==-1)
			throw new EOFException();
		current=(char)n;
		fromEntity=current=='&';
		if (fromEntity)
			readEntity();
	}

	/**
	 * Reads characters up to ';' and maps the one recognized entity name to '<'. Any other name
	 * throws, and so does end of input before ';'.
	 */
	void readEntity() throws IOException {
		String entity=""; 
		int n=reader.read();
		if (n==-1)
			throw new EOFException();
		current=(char)n;
		while (true) {
			if (current==';')
				break;
			entity+=current;
			n=reader.read();
			if (n==-1)
				throw new EOFException();
			current=(char)n;
		}
		if (entity.equals(unscramble("")))
			current='<';
		else
			throw new RuntimeException(Messages.translate(Messages.UNKNOWN_TH, entity));
	}

    XmlElement(PushbackReader reader) throws IOException {
        this.reader  =reader;

        skipDeclaration();
        readAttributes();
        readChar();

        // '/' here means a self-closing tag such as <a x="1"/>, which gets no text or children.
        if (current=='/') {
			expect('>');
            return;
        } else {
            this.reader.unread(current);
        }

        expect('>');

        while (true) {
            readChar();

			// A '<' that came from an entity is plain text; a real one opens either this element's
			// end tag or a child. Whitespace between that '<' and the next character is skipped.
			if (current=='<' && !fromEntity) {
                skipWhitespace();
				readChar();
				if (this.current=='/') {
					readEndTag();
					return;
				}
                // Both characters go back so the child's skipDeclaration sees the full '<name'.
                // This needs a reader created with a pushback buffer of at least two characters.
                this.reader.unread(current);
                this.reader.unread('<');
                children.addElement(new XmlElement(this.reader));
			}
			else
				text+=current;
		}
    }

    private void skipDeclaration() throws IOException {
        expect('<');
        readChar();
        if (current=='?') {
            while (true) {
                if (current=='>')
                    break;
                readChar();
            }
            skipDeclaration();
            return;
        }
        reader.unread(current);
        name=readName();
        skipWhitespace();
    }

    private void readAttributes() throws IOException {
		skipWhitespace();
		readChar();
        while (true) {
            if (current=='/' || current=='>')
                break;
            reader.unread(current);
            String attrName=readName();
            String attrValue="";
            expect('=');
            expect('"');
            readChar();
            while (true) {
                if (current=='"')
                    break;
                // A value runs to the next '"', with entities as the only escape; a repeated
                // attribute name overwrites the earlier value.
                attrValue+=current;
                readChar();
            }
            attributes.put(attrName, attrValue);
            skipWhitespace();
			readChar();
        }
        reader.unread(current);
    }

    void readEndTag() throws IOException {
        String elementName=readName();
		if (!elementName.equals(name))
			throw new RuntimeException(Messages.translate(Messages.CLOSE_TAG_NAME_NOT_MATCHED, elementName, name));
        expect('>');
    }

    String readName() throws IOException {
		String s="";
		readChar();
        while (true) {
            // Only letters, digits and '_' belong to a name. For "ab-c" the name is "ab", and '-'
            // is pushed back for the caller.
            if (Character.isLetterOrDigit(current))
                ;
            else if (current=='_')
                ;
            else {
				if (current==-1)
					throw new EOFException();
                reader.unread(current);
                if (s.length()==0)
                    throw new RuntimeException(Messages.NAME_EXPECTED);
				return s;
            }
            s+=current;
			readChar();
        }
    }

    void skipWhitespace() throws IOException {
		readChar();
        while (true) {
			if (current==-1 || !Character.isWhitespace(current))
				break;
			readChar();
        }
		reader.unread(current);
    }

    void expect(char expectedChar) throws IOException {
		skipWhitespace();
		readChar();
        if (current!=expectedChar)
            throw new RuntimeException(Messages.translate(Messages.CHAR_EXPECTED, new Character(expectedChar)));
    }


    private static String unscramble(String s) {char[] chars=s.toCharArray();
    int length=chars.length;
    for (int i=0; i<length; i++) {
        chars[i]=(char)(chars[i]^ch[i%5]);
    }
    return new String(chars);
}
    private static final int[] ch={121,38,87,84,64};


}
