package com.lantelio.java2com;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ThreadClassLoaderAccess {
  static Class classLoaderClass;
  static Class threadClass;
  private static Method contextClassLoaderGetter;
  private static Method contextClassLoaderSetter;

  static {
    try {
      threadClass = loadClass(decode(""));
      contextClassLoaderGetter = threadClass.getMethod(decode(""));
      classLoaderClass = loadClass(decode(""));
      contextClassLoaderSetter = threadClass.getMethod(decode(""),
          new Class[]{classLoaderClass});
    } catch (Exception e) {
      // methods stay null when they cannot be looked up
    }
  }

  /**
   * Sets the current thread's context class loader, if the setter was found.
   */
  public static void setContextClassLoader(ClassLoader loader) {
    if (contextClassLoaderSetter == null) return;
    try {
      Thread t = Thread.currentThread();
      contextClassLoaderSetter.invoke(t, new Object[]{loader});
    } catch (IllegalAccessException e) {
    } catch (InvocationTargetException e) {
    }
  }

  /**
   * Returns the current context class loader, if possible, otherwise null.
   */
  public static ClassLoader getContextClassLoader() {
    if (contextClassLoaderGetter == null) return null;
    try {
      Thread t = Thread.currentThread();
      return (ClassLoader) contextClassLoaderGetter.invoke(t, new Object[]{});
    } catch (IllegalAccessException e) {
      return null;
    } catch (InvocationTargetException e) {
      return null;
    }
  }

  /**
   * Returns true if the methods to get and set the context class loader
   * were both available.
   */
  public static boolean isContextLoaderAvailable() {
    return contextClassLoaderGetter != null && contextClassLoaderSetter != null;
  }

  static Class loadClass(String n) {
    try {
      return Class.forName(n);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  // Reverses the XOR scrambling applied to embedded string constants.
  private static String decode(String s) {
    char[] cs = s.toCharArray();
    int length = cs.length;
    for (int i = 0; i < length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 59;
          break;
        case 1:
          key = 122;
          break;
        case 2:
          key = 97;
          break;
        case 3:
          key = 6;
          break;
        default:
          key = 29;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs);
  }
}
