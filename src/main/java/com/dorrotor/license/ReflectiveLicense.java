/*
 * Implements License by handing check to a method whose name is set by init. That method is found
 * by name on the target object's class, taking two parameters of a class loaded by name, and is
 * called with the two StringBuffers. init must run first; if it has not, the null target fails
 * inside the try and ends in a LicenseException. A successful call returns true, and every failure
 * path throws a LicenseException, so check never returns false.
 */
package com.dorrotor.license;

import com.lantelio.spi.License;

import java.lang.reflect.InvocationTargetException;

public class ReflectiveLicense implements License {
    protected Object targetClass = null;
    protected Object methodName = null;

    protected void init(Object target, Object m) {
        targetClass = target;
        methodName = m;
    }

    public boolean check(boolean validate, StringBuffer l, StringBuffer p) {
        if (!validate)
            throw new LicenseException(decode(""));

        try {
            // Invoke the named method on the target with both buffers
            Class cls = targetClass.getClass();
            // bufferClass is loaded once and cached in a static field, and both entries resolve to
            // that same class, so the target method must take two parameters of that type.
            Class[] parameterTypes = new Class[]{
                    (bufferClass == null) ? (bufferClass = loadClass(decode(""))) : bufferClass,
                    (bufferClass == null) ? (bufferClass = loadClass(decode(""))) : bufferClass
            };
            Object[] arguments = new Object[]{
                    l, p
            };
            cls.getMethod((String) methodName, parameterTypes).invoke(targetClass, arguments);

            return true;
        } catch (Throwable t) {
            JintegraHelpers.logError(t);
            // Only a LicenseException message is passed on, whether it was thrown in the try block
            // or wrapped by the reflective call; other failures end at the generic throw below.
            if (t instanceof LicenseException) {
                throw new LicenseException(t.getMessage());
            } else if (t instanceof InvocationTargetException) {
                InvocationTargetException ite = (InvocationTargetException) t;
                JintegraHelpers.logError(ite.getTargetException());
                if (ite.getTargetException() instanceof LicenseException)
                    throw new LicenseException(ite.getTargetException().getMessage());
            }
        }
        throw new LicenseException(decode(""));
    }

    static Class bufferClass;

    static Class loadClass(String className) {
        try {
            return (Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static String decode(String s) {
        char[] array = s.toCharArray();
        int length = array.length;
        for (int i = 0; i < length; i++) {
            int n = i;
            array[n] ^= ((((i % 5) == 0) ? 84 : (((i % 5) == 1) ? 20 : (((i % 5) == 2) ? 125 : (((i % 5) == 3) ? 51 : 127)))));
        }
        return new String(array);
    }
}
