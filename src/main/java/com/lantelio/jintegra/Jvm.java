package com.lantelio.jintegra;

import java.util.Hashtable;

/**
 * A JVM that COM reaches by name: registered by the process itself, or by the
 * program that a COM process hosting the JVM starts (NativeInitInproc.init
 * waits for it); the current one is the object handed to COM.
 */
public class Jvm
{
    // registered JVMs by name
    private static Hashtable jvms = new Hashtable();
    private static Jvm current;

    static Jvm find(String name)
    {
        return (Jvm) jvms.get(name);
    }

    /** Registers this JVM under the name and wakes the threads waiting for it. */
    public static void register(String name)
    {
        Jvm jvm = new Jvm();
        jvms.put(name, jvm);
        // The last JVM registered becomes current, replacing any earlier one.
        current = jvm;
        // Waiters are woken only once the JVM is in the table and current, so they find it.
        NativeInitInproc.wakeWaiters();
    }

    static Jvm current()
    {
        return current;
    }
}
