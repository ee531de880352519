package com.lantelio.jintegra;

import java.util.Enumeration;

/**
 * Serves a Java enumeration to COM clients as an IEnumVARIANT.
 */
public class EnumerationWrapper
{
    private Enumeration enumeration;

    public EnumerationWrapper(Enumeration enumeration)
    {
        this.enumeration = enumeration;
    }

    /** IEnumVARIANT::Next: hands out up to celt elements and their count. */
    public void Next(int celt, Object[] rgVar, int[] pCeltFetched)
    {
        // At most celt elements are taken; fewer when the enumeration runs out first. A negative
        // celt throws here.
        Object[] elements = new Object[celt];
        int fetched = 0;
        while (fetched < celt && enumeration.hasMoreElements())
            elements[fetched++] = enumeration.nextElement();
        // The result holds exactly the fetched elements: celt 10 with 3 left gives an array of 3,
        // and pCeltFetched[0] is 3.
        Object[] result = new Object[fetched];
        System.arraycopy(elements, 0, result, 0, fetched);
        rgVar[0] = result;
        pCeltFetched[0] = fetched;
    }
}
