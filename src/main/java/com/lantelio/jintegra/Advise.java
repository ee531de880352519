/*
 * Performs a remote call with opnum 5 that sends a marshalled reference to a local object and
 * reads back a cookie and a result code. The constructor marshals the object as IUnknown;
 * writeBody then writes the bind data, a sequence number and that reference, and readBody reads
 * the response header, stores the cookie and checks the result code.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class Advise extends Rpc
{
    StdObjRef objRef;
    long cookie;
    /**
     * Stays 0 until readBody stores the code from the response.
     */
    long hresult = 0;

    public StdObjRef getObjRef()
    { return this.objRef; }

    long getCookie()
    { return this.cookie; }

    public void setCookie(long cookie)
    { this.cookie = cookie; }

    Advise( Object obj )
        throws IOException
    {
        this.objRef = ObjectProxyRegistry.marshal( obj, ComConstants.IID_IUNKNOWN, null );
    }

    String getRpcName()
    { return decode2(""); }

    void writeBody(PduOutputStream out)
        throws IOException
    {
        out.beginTrace(decode2(""));

        writeBind( out );

        // The sequence number must come before the object reference, matching the order readBody's
        // peer expects.
        out.writeUnsignedInt(out.nextSequence(), decode2(""), decode2(""));
        objRef.write( out, ComConstants.IID_IUNKNOWN, false );

        out.endTrace();
    }

    void readBody( PduInputStream in )
        throws IOException
    {
        in.beginTrace(decode2(""));

        readResponse( in );

        this.cookie = in.readInt(decode2(""), decode2(""));

        this.hresult = in.readInt(decode2(""), decode2(""));
        // A nonzero code ends reading with AutomationException, after the cookie has already been
        // stored.
        if( this.hresult != 0 )
            throw new AutomationException( this.hresult );

        in.endTrace();
    }

    int getOpnum()
    { return 5; }


    // Reverses the XOR obfuscation of string constants.
    private static String decode2(String s)
    {
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
