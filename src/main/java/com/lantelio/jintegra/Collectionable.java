package com.lantelio.jintegra;

import java.util.Enumeration;

/**
 * Serves a Java collection to COM clients as a VB collection: a handler that
 * takes on the objects it can handle and enumerates their elements.
 */
public interface Collectionable
{
    /** Whether this handler serves the given object; if so, it serves it from now on. */
    boolean canHandle(Object target);

    /** The elements of the collection served. */
    Enumeration _NewEnum();
}
