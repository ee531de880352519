package com.lantelio.java2com;

import java.util.Comparator;

/**
 * Orders wrapper generators by the name of the wrapped class.
 */
class ClassInfoComparator implements Comparator {
  ClassInfoComparator(ClassPropertiesDialog dialog) {
  }

  public int compare(Object o1, Object o2) {
    // Any object that is not a WrapperGenerator throws ClassCastException. Equal names compare as
    // 0.
    return ((WrapperGenerator)o1).wrappedClass.getName().compareTo(((WrapperGenerator)o2).wrappedClass.getName());
  }
}
