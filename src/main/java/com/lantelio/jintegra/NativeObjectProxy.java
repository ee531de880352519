package com.lantelio.jintegra;

/**
 * Stands for a local Java object towards COM in native (in-process) mode:
 * the native library makes thunks, COM interfaces in this process whose
 * calls come into the object through this proxy.
 */
final class NativeObjectProxy extends ObjectProxy
{
    // the proxies by the object they stand for
    private static JHashtable proxies = new JHashtable();

    private NativeObjectProxy(Object target, Object owner)
    {
        super(target, owner);
    }

    /** The proxy of an object handed to COM, or null. */
    static ObjectProxy proxyFor(Object o)
    {
        return (ObjectProxy) proxies.get(o);
    }

    /** A thunk for the interface iid of the object: 0 where there is none. */
    static long thunkFor(Object o, String iid)
    {
        NativeObjectProxy proxy;
        // Lookup and insert happen under one lock on the table, so two threads get the same proxy
        // for an object.
        synchronized (proxies)
        {
            proxy = (NativeObjectProxy) proxies.get(o);
            if (proxy == null)
            {
                // The owner is the thread context of the executor worker that first hands the
                // object out. It is null on other threads.
                proxy = new NativeObjectProxy(o, Dispatch.getExecutor().getCurrentThreadContext());
                proxies.put(o, proxy);
            }
        }
        // The native call runs after the lock is let go.
        return proxy.createThunk(iid);
    }

    /** Accepts the classes that ObjectProxyRegistry accepts. */
    static void registerLicensedClass(Class c)
    {
        ObjectProxyRegistry.checkLicense(c);
    }

    // makes the thunk of the interface iid that calls this proxy
    private native long createThunk(String iid);

    /** Called by the native library when COM holds no more thunks of the object. */
    void release()
    {
        // Keys match by identity, so only this object's proxy goes. The next thunkFor makes a new
        // proxy.
        proxies.remove(target);
    }
}
