/*
 * Sets up the Dispatch runtime as a PrivilegedAction, so it can be passed to
 * AccessController.doPrivileged. It first initializes Dispatch, then obtains an Executor from
 * Manager using two classes loaded by name and cached in static fields. It then applies the
 * idle-thread timeout from FeatureFlags and finally starts Dispatch. The steps must run in this
 * order, since start comes only after an executor is set and configured.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Executor;
import com.lantelio.spi.Manager;

import java.security.PrivilegedAction;

class ThreadManagerInitializer implements PrivilegedAction {
    public Object run() {
        try {
            Dispatch.initialize();
        } catch (RuntimeException ex) {
            System.out.println(ex);
            throw new RuntimeException(ex.getMessage());
        }
        
        // On the first run, each class is loaded and stored in its static field; later runs reuse
        // the stored Class objects.
        Dispatch.setExecutor((Executor)Manager.get(executorClass == null ? executorClass = loadClass(decodeString("")) : executorClass,
                            managerClass == null ? managerClass = loadClass(decodeString("")) : managerClass));
        
        // Checked before use, because a missing executor would otherwise surface as a
        // NullPointerException on the next line.
        if (Dispatch.getExecutor() == null)
            throw new RuntimeException(ErrorMessages.NO_SPI_THREAD_MANAGER);
        
        Dispatch.getExecutor().setIdleThreadTimeout(FeatureFlags.getTimeoutMillis());
        
        Dispatch.start();
        // PrivilegedAction requires a result object; this action always returns null.
        return null;
    }
    
    /**
     * ClassNotFoundException becomes NoClassDefFoundError, which is an Error, so callers that
     * catch only Exception will not catch it.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex1) {
            throw new NoClassDefFoundError(ex1.getMessage());
        }
    }
    
    // XOR-decodes an obfuscated string literal
    private static String decodeString(String s) {
        char decoded[] = s.toCharArray();
        char chars[] = decoded;
        for(int i = 0; i < chars.length; i++) {
            int key = 0;
            switch (i % 5) {
                case 0 : 
                    key = 125;
                    break;
                        
                case 1 : 
                    key = 99;
                    break;
                        
                case 2 : 
                    key = 68;
                    break;
                        
                case 3 : 
                    key = 10;
                    break;
                        
                default :
                    key = 122;
                    break;
            }
            chars[i] = ((char) (chars[i] ^ key));
        }
        return new String(decoded);
    }

    /**
     * Both stay null until run first loads them.
     */
    static Class executorClass;
    static Class managerClass;
}
