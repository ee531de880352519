package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * The connections of a remote connection point, read one at a time through
 * its IEnumConnections: each element is the cookie of a connection.
 */
class ConnectionPointEnum implements Enumeration
{
    private StdObjRef enumRef;
    private AuthInfo authInfo;
    private Long next;

    ConnectionPointEnum(StdObjRef enumRef, AuthInfo authInfo) throws IOException
    {
        this.enumRef = enumRef;
        this.authInfo = authInfo;
        // One element is fetched ahead, so hasMoreElements makes no remote call. An empty
        // enumeration is known at construction.
        this.next = fetchNext();
    }

    public boolean hasMoreElements()
    {
        return next != null;
    }

    public Object nextElement()
    {
        if (next == null)
            throw new NoSuchElementException();
        Long cookie = next;
        try
        {
            next = fetchNext();
        }
        catch (IOException e)
        {
            // A failed fetch ends the enumeration instead of throwing from nextElement. The cookie
            // already fetched is still returned.
            next = null;
        }
        return cookie;
    }

    // IEnumConnections::Next for one connection: null at the end
    private Long fetchNext() throws IOException
    {
        EnumNextRequest request = new EnumNextRequest(1);
        enumRef.invoke(request, ComConstants.IID_IENUM_CONNECTIONS, authInfo);
        // Only one cookie is asked for, so at most the first is used.
        return request.cookies.length == 0 ? null : new Long(request.cookies[0]);
    }
}
