/*
 * Holds a set of string bindings (a type code and a name) and security bindings (authentication
 * service, authorization service and principal), read from a PDU stream or built with the add
 * methods. A TYPE_STRING_BINDING entry supplies the key, which drives equals, hashCode, getHost
 * and getPort, and gets the port appended once a port is known. Entries sit in parallel fixed
 * arrays of MAX_BINDINGS slots. write emits the layout the stream constructor consumes: two 16-bit
 * lengths, the string bindings, a zero short, the security bindings, and a zero short. rewind and
 * nextStringBinding share a cursor over the string bindings.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.io.Serializable;

final class BindingSet implements Serializable
{
    final static int TYPE_SEPARATOR                          = 0x000A; 
    final static int TYPE_BINDING_END                        = 0x000D; 
    final static int TYPE_ALIGN                              = 0x0012; 
    final static int TYPE_PAD                                = 0x0004; 
    final static int TYPE_HEADER                             = 0x0008; 
    final static int TYPE_AUTHN                              = 0x000C; 
    /**
     * Marks the entry that becomes the key and the only type nextStringBinding returns.
     */
    final static int TYPE_STRING_BINDING                     = 0x0007; 
    final static int TYPE_SECURITY_BINDING                   = 0x000E; 

    final static int               BIT_MASK                  = 0x1F;
    
    final static int               MAX_PORT                  = 0xFFFF;

    /**
     * Name of a TYPE_STRING_BINDING entry, possibly with the port appended; null until such an
     * entry is read or added.
     */
    private String key;
    /**
     * Built by the first toString call and never cleared, so entries added afterwards do not
     * appear in later toString results.
     */
    private String cachedString;
    /**
     * Index of the last string binding visited by nextStringBinding; -1 means the scan starts at
     * index 0.
     */
    private int cursor;
    /**
     * -1 means no port is known, and setPort, addStringBinding and the stream constructor then
     * leave the key without one.
     */
    private int port;

    /**
     * The stream constructor throws once either count reaches this value, so at most 254 entries
     * of each kind are kept from a stream.
     */
    final private static int       MAX_BINDINGS              = 255;

    private int                    stringCount;
    private int[]                  stringTypes;
    private String[]               stringValues;

    private int                    securityCount;
    private int[]                  securityAuthnSvcs;
    private int[]                  securityAuthzSvcs;
    private String[]               securityPrincipals;
    
    
    /**
     * Lists the string bindings with hex type codes, then the security bindings with hex service
     * codes, and caches the text.
     */
    public String toString()
    {
        if( this.cachedString != null )
        {
            return this.cachedString;
        }
            
        this.cachedString = xorDecode(""); 

        for( int i = 0; true; i++ )
        {
            if( i >= this.stringCount )
            {
                break;
            }

            if( i != 0 )
            {
                this.cachedString += xorDecode(""); 
            }

            this.cachedString += xorDecode("") + Integer.toHexString(this.stringTypes[i]) + xorDecode("") + this.stringValues[i] + ""; 
        }

        this.cachedString += xorDecode(""); 

        for( int i = 0; true; i++ )
        {
            if( i >= this.securityCount )
            {
                break;
            }

            if( i != 0 )
            {
                this.cachedString += xorDecode(""); 
            }

            this.cachedString += xorDecode("") + Integer.toHexString(this.securityAuthnSvcs[i]) + xorDecode("") + Integer.toHexString(this.securityAuthzSvcs[i]) + xorDecode("") + this.securityPrincipals[i] + ""; 
        }

        this.cachedString += ""; 
        return this.cachedString;
    }

    /**
     * Two sets are equal when their keys are equal; the remaining bindings are not compared.
     */
    public boolean equals(Object obj)
    {
        BindingSet other = (BindingSet) obj;
    
        if( other == null )
        {
            return false;
        }
    
        return this.key.equals(other.key);
    }
    
    public int hashCode()
    {
        return this.key.hashCode();
    }
    
    void rewind()
    {
        this.cursor = -1;
    }
    
    /**
     * Scans forward from cursor + 1 to the array's capacity rather than stringCount; unused slots
     * hold type 0 and are skipped, so null comes only after all 255 slots are passed. A matching
     * name is cut before the separator literal when that is found.
     */
    String nextStringBinding()
    {
        for( ++this.cursor; true; ++this.cursor )
        {
            if( this.cursor >= this.stringValues.length )
            {
                return null;
            }
            
            if( this.stringTypes[this.cursor] == TYPE_STRING_BINDING )
            {
                String name = this.stringValues[this.cursor];
                int colon = name.indexOf("");

                if( colon == -1 )
                {
                    return name;
                }

                return name.substring(0, colon);
            }
        }
    }
    
    String getKey()
    {
        return this.key;
    }
    
    /**
     * Returns the key up to the separator literal, the whole key when it is absent, or null when
     * no key is set.
     */
    String getHost()
    {
        if( this.key == null )
        {
            return null;
        }
    
        int colon = this.key.indexOf("");
    
        if( colon == -1 )
        {
            return this.key;
        }
    
        return this.key.substring(0, colon);
    }
    
    /**
     * A port set before any key is only stored; addStringBinding applies it when the key arrives.
     */
    void setPort(int port)
    {
        this.port = port;
    
        if( this.key == null )
        {
            return;
        }
    
        if( this.key.indexOf("") == -1 && this.port != -1 )
        {
            this.key = this.key + "" + this.port + ""; 
        }
    }
    
    /**
     * Takes the port from the key text between the two separator literals when present, otherwise
     * falls back to the stored port. key must be set before calling.
     */
    int getPort()
    {
        int colon = this.key.indexOf("");
    
        if( colon == -1 )
        {
            if( this.port == -1 )
            {
                throw new RuntimeException(xorDecode("") + this); 
            }
    
            return this.port;
        }
    
        int colon2 = this.key.indexOf("");
    
        return Integer.parseInt(this.key.substring(colon + 1, colon2));
    }
    
    BindingSet()
    {
        this.cachedString = null;
        this.cursor = -1;
        this.port = -1;
    
        this.stringCount = 0;
        this.stringTypes = new int[MAX_BINDINGS];
        this.stringValues = new String[MAX_BINDINGS];
    
        this.securityCount = 0;
        this.securityAuthnSvcs = new int[MAX_BINDINGS];
        this.securityAuthzSvcs = new int[MAX_BINDINGS];
        this.securityPrincipals = new String[MAX_BINDINGS];
    }

    /**
     * Appends to the next free slot of the three parallel security arrays.
     */
    void addSecurityBinding(int authnSvc, int authzSvc, String principal)
    {
        this.securityAuthnSvcs[this.securityCount] = authnSvc;
        this.securityAuthzSvcs[this.securityCount] = authzSvc;
        this.securityPrincipals[this.securityCount++] = principal;
    }

    /**
     * Each TYPE_STRING_BINDING entry replaces the key, so the last one added wins, unlike the
     * stream constructor, which keeps the first.
     */
    void addStringBinding(int bindingType, String name)
    {
        if( bindingType == TYPE_STRING_BINDING )
        {
            this.key = name;

            if( this.key.indexOf("") == -1 && this.port != -1 )
            {
                this.key += "" + this.port + ""; 
            }
        }

        this.stringTypes[this.stringCount] = bindingType;
        this.stringValues[this.stringCount++] = name;
    }
    
    
    
    BindingSet(PduInputStream reader) throws IOException
    {

        this.cachedString = null;
        this.cursor = -1;
        this.port = -1;

        this.stringCount = 0;
        this.stringTypes = new int[MAX_BINDINGS];
        this.stringValues = new String[MAX_BINDINGS];

        this.securityCount = 0;
        this.securityAuthnSvcs = new int[MAX_BINDINGS];
        this.securityAuthzSvcs = new int[MAX_BINDINGS];
        this.securityPrincipals = new String[MAX_BINDINGS];

        reader.beginTrace(xorDecode(""));    

        
        // Both lengths count 16-bit units, so the limits below double them to get byte positions
        // measured from the point after these two reads.
        int bindingLength = reader.readUnsignedShort(xorDecode(""), xorDecode("")); 
        int securityOffset = reader.readUnsignedShort(xorDecode(""), xorDecode("")); 

        // With securityOffset 5 and the position at 100, string bindings stop once the position
        // reaches 100 + 10 - 3 - 2 = 105.
        int stringBindingsNul = reader.position() + securityOffset * 2 - 3;
        int securityBindingsNul = reader.position() + bindingLength * 2 - 2;

        for(;;)
        {
            if( reader.position() >= stringBindingsNul - 2 )
            {
                break;
            }

            reader.beginTrace(xorDecode(""));        

            this.stringTypes[this.stringCount] = reader.readUnsignedShort(xorDecode(""), xorDecode("")); 
            this.stringValues[this.stringCount] = reader.readWideCString(xorDecode("")); 

            // Only the first TYPE_STRING_BINDING entry becomes the key.
            if( this.stringTypes[this.stringCount] == TYPE_STRING_BINDING && this.key == null )
            {
                // The cursor is left on the key's entry, so a later nextStringBinding call without
                // rewind starts after it.
                this.cursor = this.stringCount;
                this.key = this.stringValues[this.stringCount];

                if( this.key.indexOf("") == -1 && this.port != -1 )
                {
                    this.key += "" + this.port + ""; 
                }
            }

            this.stringCount++;
            if( this.stringCount == MAX_BINDINGS )
            {
                throw new RuntimeException(ErrorMessages.TOO_MANY_STRING_BINDINGS);
            }

            reader.endTrace();
        }

        // Consumes the zero short that ends the string bindings.
        reader.readUnsignedShort(xorDecode(""), xorDecode("")); 

        for(;;)
        {
            if( reader.position() >= securityBindingsNul - 2 )
            {
                break;
            }

            reader.beginTrace(xorDecode(""));            
            this.securityAuthnSvcs[this.securityCount] = reader.readUnsignedShort(xorDecode(""), xorDecode("")); 
            this.securityAuthzSvcs[this.securityCount] = reader.readUnsignedShort(xorDecode(""), xorDecode("")); 
            this.securityPrincipals[this.securityCount] = reader.readWideCString(xorDecode("")); 

            this.securityCount++;
            if( this.securityCount == MAX_BINDINGS )
            {
                throw new RuntimeException(ErrorMessages.TOO_MANY_SECURITY_BINDINGS);
            }

            reader.endTrace();
        }

        // Consumes the zero short that ends the security bindings before closing the trace.
        reader.readUnsignedShort(xorDecode(""), xorDecode("")); 
        reader.endTrace();
    }

    /**
     * Counts 16-bit units: per string binding, one for the type, one per character and one for the
     * terminator; per security binding, two for the service codes plus the principal and its
     * terminator; plus a base of 4. One string binding "ab" and no security bindings give 4 + 1 +
     * 2 + 1 = 8, and write emits 8 - 2 = 6.
     */
    int computeTotalSize()
    {
        int size = 4;

        for( int i = 0; true; i++ )
        {
            if( i >= this.stringCount )
            {
                break;
            }

            size += 1 + this.stringValues[i].length() + 1;
        }

        for( int i = 0; true; i++ )
        {
            if( i >= this.securityCount )
            {
                break;
            }

            size += 2 + this.securityPrincipals[i].length() + 1;
        }

        return size;
    }

    /**
     * Same per-entry count as computeTotalSize but over the string bindings only, plus one; a
     * single binding "ab" gives 4 + 1 = 5.
     */
    private int computeStringBindingsSize()
    {
        int size = 0;

        for( int i = 0; true; i++ )
        {
            if( i >= this.stringCount )
            {
                break;
            }
            
            size += 1 + this.stringValues[i].length() + 1;
        }

        return size + 1;
    }

   
    void write(PduOutputStream marshaller) throws IOException
    {

        marshaller.beginTrace(xorDecode("")); 

        // With no string bindings, a single 32-bit zero replaces both lengths and both
        // terminators.
        if( this.stringCount == 0 )
        {
            marshaller.writeUnsignedInt(0L, xorDecode(""), xorDecode("")); 
            marshaller.endTrace();
            return;
        }

        marshaller.writeShort(computeTotalSize() - 2, xorDecode(""), xorDecode("")); 
        marshaller.writeShort(computeStringBindingsSize(), xorDecode(""), xorDecode("")); 

        for( int i = 0; true; i++ )
        {
            if( i >= this.stringCount )
            {
                break;
            }
            
            marshaller.beginTrace(xorDecode(""));    
            marshaller.writeShort(this.stringTypes[i], xorDecode(""), xorDecode("")); 
            marshaller.writeWideCString(this.stringValues[i] + "", xorDecode("")); 
            marshaller.endTrace();
        }

        // Zero short that ends the string bindings, matching the read the stream constructor
        // performs after its first loop.
        marshaller.writeShort(0, xorDecode(""), xorDecode("")); 

        for( int i = 0; true; i++ )
        {
            if( i >= this.securityCount )
            {
                break;
            }

            marshaller.beginTrace(xorDecode(""));        
            marshaller.writeShort(this.securityAuthnSvcs[i], xorDecode(""), xorDecode("")); 
            marshaller.writeShort(this.securityAuthzSvcs[i], xorDecode(""), xorDecode("")); 
            marshaller.writeWideCString(this.securityPrincipals[i] + "", xorDecode("")); 
            marshaller.endTrace();
        }

        marshaller.writeShort(0, xorDecode(""), xorDecode("")); 
        marshaller.endTrace();
    }

    // Decodes an obfuscated string literal with a repeating five-value XOR key.
    private static String xorDecode(String data)
    {
        char[] out = data.toCharArray();

        for( int i = 0, n = out.length; i < n; i++ )
        {
            // Each character is XORed with the key value for its position modulo 5, so applying
            // the function twice returns the input.
            out[i] ^= (char)((i % 5) == 0 ? '!' :
							(i % 5) == 1 ? 'a' :
							(i % 5) == 2 ? 116 :
							(i % 5) == 3 ? 23 :
							'M');
        }

        return new String(out);
    }
}
