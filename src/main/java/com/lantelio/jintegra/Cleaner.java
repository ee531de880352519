package com.lantelio.jintegra;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Lets go of what the runtime no longer needs: releases the remote reference behind a
 * StdObjRef or a Dispatch proxy and tells the Unreferenced listeners of each object let go;
 * at exit it releases the references still held on remote objects.
 */
final class Cleaner
{
    static Vector listeners = new Vector();

    private Cleaner()
    {
    }

    static void addUnreferencedListener(Unreferenced listener)
    {
        listeners.addElement(listener);
    }

    static void release(Object obj)
    {
        if (obj instanceof StdObjRef)
            ((StdObjRef) obj).release(null);
        else if (obj instanceof Dispatch && ((Dispatch) obj).getObjRef() != null)
            ((Dispatch) obj).getObjRef().release(null);
        // Every listener is told of every object, including objects with no remote reference.
        for (Enumeration e = listeners.elements(); e.hasMoreElements();)
            ((Unreferenced) e.nextElement()).objectUnreferenced(obj);
    }

    /** Releases all references held on remote objects: run at exit. */
    static void releaseAll()
    {
        HostConnection.shutdownAll();
    }
}
