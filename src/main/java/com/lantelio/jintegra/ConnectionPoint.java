/*
 * Wraps a remote object reference and makes connection-point calls on it through
 * IID_ICONNECTION_POINT. subscribe sends an Advise for a listener, attaches a dispatch object to
 * the listener's proxy and returns the cookie. unsubscribe sends an UnAdvise with that cookie and
 * detaches the proxy. enumConnections returns an enumerator over the reference the remote side
 * sends back. Every constructor runs a one-time class registration with PDUManagerImpl until that
 * registration succeeds.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class ConnectionPoint {
    private static boolean needsInit = true;
    private StdObjRef objRef;
    static Class pduClass;

    void release(AuthInfo authInfo) {
        this.objRef.release(authInfo);
    }

    /**
     * needsInit is cleared only after registration succeeds; any Exception is swallowed, so a
     * failed attempt is retried by the next constructor.
     */
    protected static synchronized void init4() {
        if (needsInit) {
            try {
                PDUManagerImpl.registerLicensedClass(pduClass == null ? (pduClass = classForName(decryptString(""))) : pduClass);
                needsInit = false;
            } catch (Exception unused) {
            }
        }
    }

    ConnectionPoint(StdObjRef stdObjRef) throws IOException {
        init4();
        this.objRef = stdObjRef;
    }

    Long subscribe(Object listener, Object dispatch, AuthInfo authInfo) throws IOException {
        Advise advise = new Advise(listener);
        this.objRef.invoke(advise, ComConstants.IID_ICONNECTION_POINT, authInfo);
        Log.log(Log.LEVEL_DEBUG, new StringBuffer().append(decryptString("")).append(advise.getCookie()).append(decryptString("")).append(advise.hresult).toString());
        // In native mode the proxy comes from the returned NativeObjRef itself; otherwise it is
        // looked up by the object id of the returned reference.
        ObjectProxy listenerProxy = Dispatch.isNativeMode() ? ((NativeObjRef) advise.getObjRef()).getProxy() : ObjectProxyRegistry.getByOid(new Long(advise.getObjRef().getObjectId()));
        // A missing proxy is logged, but the cookie is still returned, so the remote subscription
        // stands with no dispatch attached.
        if (listenerProxy == null) {
            Log.logError(ErrorMessages.translate(ErrorMessages.CANNOT_FIND_OBJECT_PROXY, advise.getObjRef()));
        } else {
            listenerProxy.attach(dispatch);
        }
        return new Long(advise.getCookie());
    }

    void unsubscribe(Long cookie, Object listener, AuthInfo authInfo) throws IOException {
        // An unknown listener is logged and nothing is sent to the remote side.
        ObjectProxy listenerProxy = Dispatch.isNativeMode() ? NativeObjectProxy.proxyFor(listener) : ObjectProxyRegistry.getProxy(listener);
        if (listenerProxy == null) {
            Log.logError(ErrorMessages.translate(ErrorMessages.ATTEMPT_TO_UNSUBSCRIBE_FROM_UNKNOWN_LISTENER, listener));
            return;
        }
        UnAdvise unAdvise = new UnAdvise(cookie);
        this.objRef.invoke(unAdvise, ComConstants.IID_ICONNECTION_POINT, authInfo);
        // The proxy is detached only after the UnAdvise call returns; if invoke throws an
        // IOException, the proxy keeps its dispatch.
        listenerProxy.attach(null);
    }

    ConnectionPointEnum enumConnections(AuthInfo authInfo) throws IOException {
        EnumConnectionPointsRequest connectionPointsRequest = new EnumConnectionPointsRequest();
        this.objRef.invoke(connectionPointsRequest, ComConstants.IID_ICONNECTION_POINT, authInfo);
        // The enumerator is given the same AuthInfo that this call used.
        return new ConnectionPointEnum(connectionPointsRequest.getObjRef(), authInfo);
    }

    /**
     * Converts the checked ClassNotFoundException into NoClassDefFoundError with the same message.
     */
    static Class classForName(String str) {
        try {
            return Class.forName(str);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // XOR-decodes an obfuscated string literal
    private static String decryptString(String str) {
        char[] charArray = str.toCharArray();
        int length = charArray.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 65;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
        }
        return new String(charArray);
    }
}
