package com.lantelio.java2com;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads the classes to be analyzed, from the class path of the settings file when one was given.
 */
class GenNetClassLoader {
  static final int flowFlag = 0;
  private static ClassLoader loader;  // class loader over the settings file's class path

  static Class getClassForName(String name) throws ClassNotFoundException {
    // Without a class path, the loader of this class resolves names. Otherwise classes load and
    // initialize through the URLClassLoader.
    return loader == null ? Class.forName(name) : Class.forName(name, true, loader);
  }

  /**
   * Creates a class loader over the given paths and makes it the current thread's context class loader.
   */
  static void createClassLoader(String[] paths) throws MalformedURLException {
    URL[] urls = new URL[paths.length];
    for (int i = 0; i < paths.length; i++) {
      // toURI adds a trailing slash only for an existing directory, and URLClassLoader needs that
      // slash to search it as a directory.
      urls[i] = new File(paths[i]).toURI().toURL();
    }
    // The parent is this class's own loader, which is asked first under parent-first delegation.
    loader = new URLClassLoader(urls, GenNetClassLoader.class.getClassLoader());
    ThreadClassLoaderAccess.setContextClassLoader(loader);
  }
}
