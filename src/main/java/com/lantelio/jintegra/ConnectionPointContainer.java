/*
 * Wraps a remote object's connection-point-container interface and caches one ConnectionPoint per
 * interface Uuid. The constructor obtains the container reference through queryInterface.
 * getConnectionPoint then serves repeat requests from the cache, and otherwise sends a
 * FindConnectionPoint call through the container and stores the reference it returns. release
 * frees the container, then every cached point, and then nulls both fields. After that, any
 * further call to release or getConnectionPoint throws NullPointerException.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

class ConnectionPointContainer {
    private StdObjRef      container;
    private Hashtable      connectionPoints  = new Hashtable();

    /**
     * Only logs and drops local references. Unlike release, it sends no remote release for the
     * container or the cached points.
     */
    protected void finalize() throws Throwable {
        Log.log(Log.LEVEL_DEBUG, decodeString(""));
        super.finalize();
        container = null;
        if (connectionPoints != null) {
            connectionPoints.clear();
            connectionPoints = null;
        }
    }
    
    /**
     * The container is released before the cached points. Each point is released with the same
     * authInfo.
     */
    public void release(AuthInfo authInfo) {
        container.release(authInfo);
        container = null;        
        
        for(Enumeration cpEnum = connectionPoints.elements(); cpEnum.hasMoreElements();)
            ((ConnectionPoint)cpEnum.nextElement()).release(authInfo);

        connectionPoints.clear();
        connectionPoints = null;
    }

    /**
     * A null queryInterface result is turned into a ClassCastException, so a built instance always
     * holds a non-null container.
     */
    ConnectionPointContainer(StdObjRef objRef, AuthInfo authInfo) throws IOException {
        container = objRef.queryInterface(ComConstants.IID_ICONNECTION_POINT_CONTAINER, authInfo);
        if (container == null)
            throw new ClassCastException(ErrorMessages.REMOTE_COM_OBJECT_NOT_SUPPORT_ICONNECTION_POINT_CONTAINER);
    }

    ConnectionPoint getConnectionPoint(Uuid interfaceType, AuthInfo authInfo) throws IOException {
        // A cache hit skips the remote round trip entirely, so repeated requests for one Uuid
        // return the same ConnectionPoint object.
        ConnectionPoint cPoint = (ConnectionPoint) connectionPoints.get(interfaceType);
        if  (cPoint != null)
            return cPoint;
        
        FindConnectionPoint fcp = new FindConnectionPoint(interfaceType);
        // The invoke fills fcp with the reply, and getObjRef on the next line reads what that call
        // stored.
        container.invoke(fcp, ComConstants.IID_ICONNECTION_POINT_CONTAINER, authInfo);
        StdObjRef connectionPointRef = fcp.getObjRef();
        cPoint = new ConnectionPoint(connectionPointRef);
        // Entries are never removed individually; the whole table is cleared only in release or
        // finalize.
        connectionPoints.put(interfaceType, cPoint);
        return cPoint;
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeString(String s) {
        char decoded[] = s.toCharArray();
        char chars[] = decoded;
        for(int i = 0; i < chars.length; i++) {
            int key = 0;
            switch (i % 5) {
                case 0 : 
                    key = 44;
                    break;
                        
                case 1 : 
                    key = 92;
                    break;
                        
                case 2 : 
                    key = 43;
                    break;
                        
                case 3 : 
                    key = 32;
                    break;
                        
                default :
                    key = 5;
                    break;
            }
            chars[i] = ((char) (chars[i] ^ key));
        }
        return new String(decoded);
    }
}
