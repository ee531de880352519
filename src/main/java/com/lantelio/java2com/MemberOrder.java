package com.lantelio.java2com;

import java.lang.reflect.Member;
import java.util.Comparator;

/**
 * Orders the methods and fields of a class node by name, then by signature.
 */
class MemberOrder implements Comparator {
  MemberOrder(ComTreeNode node) {
  }

  public int compare(Object o1, Object o2) {
    int c = ((Member)o1).getName().compareTo(((Member)o2).getName());
    // Overloads share a name. toString includes the parameter types, so overloads still get a
    // fixed order.
    return c != 0 ? c : o1.toString().compareTo(o2.toString());
  }
}
