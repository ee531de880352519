package com.lantelio.jintegra;

/**
 * Told by the Cleaner of each object that the runtime lets go.
 */
interface Unreferenced
{
    /**
     * Receives the very object that the runtime has let go.
     */
    void objectUnreferenced(Object obj);
}
