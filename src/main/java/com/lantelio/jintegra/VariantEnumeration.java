/*
 * Walks a remote enumerator through Dispatch, fetching one element per vtable call, and presents
 * the results as a Java Enumeration. In prefetch mode, chosen once at class load, the constructor
 * fetches the first element, and each nextElement returns the held element while fetching the next
 * one. Otherwise hasMoreElements fetches lazily and nextElement consumes what it holds. A null
 * from fetchNext marks the end in both modes.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

public class VariantEnumeration extends Dispatch implements Enumeration
{
    private boolean hasMore = true;
    private Object prefetched = null;
    static boolean prefetchEnabled = false;

    static
    {
        try
        {
            // Any failure to load the named class is ignored.
            Class.forName (decodeString (""));
        }
        catch (Throwable e) {}

        prefetchEnabled = FeatureFlags.isPrefetchEnabled ();
    }

    protected String getJintegraVersion () { return ErrorMessages.INTERNAL_VERSION; }


    public VariantEnumeration (Object disp) throws IOException
    {
        super (disp, decodeString (""));

        if (prefetchEnabled) {
            prefetched = fetchNext ();
            hasMore = prefetched != null;
        }
    }


    public boolean hasMoreElements ()
    {
        // without prefetching, the next element is fetched when it is asked about
        if (hasMore && ! prefetchEnabled && prefetched == null) {
            prefetched = fetchNext ();
            hasMore = prefetched != null;
        }
        return hasMore;
    }


    public Object nextElement () throws NoSuchElementException
    {
        if (! hasMore) throw new NoSuchElementException ();

        // || binds tighter than ?:, so prefetch mode always fetches; e.g. with elements A and B,
        // the calls return A, then B, and the third call throws.
        Object val = prefetchEnabled || prefetched == null ? fetchNext () : prefetched;

        if (prefetchEnabled) {
            Object ret = prefetched;
            prefetched = val;
            if (val == null) hasMore = false;
            return ret;
            }
        else {
            prefetched = null;
            if (val != null) return val;
            hasMore = false;
            throw new NoSuchElementException ();
        }
    }


    private Object fetchNext ()
    {
        // Fetch one element through vtable slot 3
        Object[] rgVar = {null};
        Object[] pVar  = {null};
        int[]    count = {0};

        // The callee fills pVar and count through these one-element arrays, which is how its
        // results come back to this method.
        Object[] args = {new Integer (1), pVar, count, rgVar};

        try {
            vtblInvoke (decodeString (""), 3, args);
        }
        catch (IOException e) { return null; }

        // An IOException or a zero count ends the enumeration, so a null element cannot be told
        // apart from the end.
        if (count[0]== 0) return null;

        return pVar[0] instanceof Object[] ? ((Object[])pVar[0])[0] : pVar[0];
    }
	private static String decodeString (String x)
	{
	char[] r = x.toCharArray (); for (int ri=0,rl=r.length; ri<rl; ri++) { char c = r[ri];
	r[ri] = (char) (c ^ (((ri%5)==0?118:(ri%5)==1?23:(ri%5)==2?28:(ri%5)==3?28:70))); }
	return new String (r); }
}
