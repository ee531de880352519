package com.lantelio.jintegra;

import java.io.IOException;

/**
 * Represents an Unadvise rpc call.
 */
class UnAdvise extends Rpc
{
    /**
     * Where the value of the cookie returned on a connect request is
     * to be stored.
     */
    long cookie;
    
    /**
     * Create a new UnAdvise object to hold the specified cookie value
     * @param cookie
     */
	UnAdvise(long cookie)
	{
		this.cookie = cookie;
	}

    /**
     * @return Returns the cookie.
     */
    public long getCookie()
    {
        return this.cookie;
    }

    /**
     * @see com.lantelio.jintegra.Rpc#getRpcName()
     */
    String getRpcName()
    {
        return decodeString2("");
    }

	/* (non-Javadoc)
	 * @see com.lantelio.jintegra.Rpc#writeBody(com.lantelio.jintegra.PduOutputStream)
	 */
	void writeBody(PduOutputStream wire) throws IOException
	{
        // the call header
        wire.beginTrace(decodeString2(""));
        writeBind(wire);

        // write the data
        wire.writeUnsignedInt(this.cookie, decodeString2(""), decodeString2(""));

        wire.endTrace();
	}

	/* (non-Javadoc)
	 * @see com.lantelio.jintegra.Rpc#readBody(com.lantelio.jintegra.PduInputStream)
	 */
	void readBody(PduInputStream reader) throws IOException
	{
	    // the response header
	    reader.beginTrace(decodeString2(""));
	    readResponse(reader);

	    // read HRESULT
	    reader.readInt(decodeString2(""), decodeString2(""));

	    reader.endTrace();
	}

	/* (non-Javadoc)
	 * @see com.lantelio.jintegra.Rpc#getOpnum()
	 */
	int getOpnum()
	{
		return 6;
	}

    private static String decodeString2(String encodedString)
    {
        char[] chars = encodedString.toCharArray();
        int len = chars.length;

        for (int i = 0; i < len; i++) 
        {
            chars[i] = 
                (char)(chars[i] ^ 
                (i % 5 == 0 ? 73 :
                i % 5 == 1 ? 3 :
                i % 5 == 2 ? 92 :
                i % 5 == 3 ? 122 :
                26));
        }
        return new String(chars);
    }

    
}
