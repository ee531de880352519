package com.lantelio.jintegra;

import java.io.IOException;

/**
 * A reference to an interface pointer in this process, in native mode: a
 * COM interface, or the thunk that stands for a Java object (see
 * NativeObjectProxy). Made by ObjectProxyRegistry.marshal and by the native
 * library, which also initialises COM for the runtime (NativeInitThread).
 */
class NativeObjRef extends StdObjRef
{
    // read by the native library: the IID of the interface
    private String iidString;

    // what the native library keeps with the pointer: 0 for a thunk made here
    private int flags;

    // the interface pointer
    private long intf;

    /**
     * Keeps the IID as text and the raw pointer; the native methods below work through intf.
     */
    NativeObjRef(String iid, int flags, long intf)
    {
        // The base reference gets zeros and nulls, since this one stands on intf alone.
        super(0L, 0L, null, null);
        this.iidString = iid;
        this.flags = flags;
        this.intf = intf;
    }

    /** Initialises COM on the calling thread: the native library's version, or null. */
    static native String initializeCOM(int apartmentModel, boolean multiThreaded, boolean enableDcom,
        boolean enableSecurity, boolean enableRemote, boolean enableTrace);

    /** The proxy of the Java object whose thunk the pointer is, or null. */
    native ObjectProxy getProxy();

    /** Makes the call on the interface iid through the pointer. */
    native void invoke(Rpc rpc, Uuid iid, AuthInfo authInfo) throws IOException;

    /** Asks the object for the interface iid through the pointer: null where it has none. */
    native StdObjRef queryInterface(Uuid iid, AuthInfo authInfo) throws IOException;

    /** Releases the pointer. */
    native void release(AuthInfo authInfo);
}
