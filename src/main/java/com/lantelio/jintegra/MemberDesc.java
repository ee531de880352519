/*
 * Describes a public method or field by name and parameter types, and binds it to a real class
 * through reflection. The constructors only store the data fields; resolve fills the runtime
 * fields member, constructor and method from a given class. With fallback on, a method whose only
 * parameter type is non-primitive also gets a one-argument constructor of that type and a method
 * of it picked by name.
 */
package com.lantelio.jintegra;

import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;

/**
 * Describes java members to reflect over.
 *
 * <p>
 * The class only supplies public members.
 */

public class MemberDesc
{
  public MemberDesc(String memberName, Class[] paramTypes, Param[] params)
  {
  	this(memberName, 0, paramTypes, params, false);
  }
  
  public MemberDesc(String memberName, Class[] paramTypes, Param[] params, boolean isField)
  {
  	this(memberName, 0, paramTypes, params, isField);
  }  
  
  public MemberDesc(String memberName, int classModifiers, Class[] paramTypes,
    Param[] params)
  {
  	this(memberName, classModifiers, paramTypes, params, false);
  }
  
  /**
   * Every other constructor delegates here, with modifiers 0 and isField false when those are not
   * given; the arrays are stored as passed in.
   */
  public MemberDesc(String memberName, int classModifiers, Class[] paramTypes,
    Param[] params, boolean isField)
  {
    this.memberName = memberName;
    this.paramTypes = paramTypes;
    this.params = params;
    this.isField = isField;   
    modifiers = classModifiers;
  }
  
  /**
   * Synchronized so two threads resolving the same description do not interleave writes to member,
   * constructor and method. getMethod sees public methods, inherited ones included, and throws
   * NoSuchMethodException if none matches.
   */
  synchronized public void resolve(Class clazz, boolean fallback)
    throws NoSuchMethodException, NoSuchFieldException
  {
    if (!isField)
    {
      member = clazz.getMethod(memberName, paramTypes);
      
      if (fallback)
      {
        /* A single non-primitive parameter: look up its constructor and
           a method of that parameter's class */
        if ((paramTypes.length == 1) && (paramTypes[0].isPrimitive() == false))
        {
          // A missing constructor is caught here, so constructor and method keep whatever values
          // they had before; a missing method on the main class was already thrown above.
          try
          {
            Class dispparamsClass = paramTypes[0];

            // The constructor's argument type is loaded once and cached in a static field; a
            // missing class becomes a NoClassDefFoundError, which this catch does not stop.
            constructor = dispparamsClass.getConstructor(typeClass == null ? (typeClass = forName(decode(""))) : typeClass);
            
            Method[] methods = dispparamsClass.getMethods();
            
            // Picks the first entry in getMethods order with a matching name; that order is
            // unspecified, so with overloads the chosen method is not fixed. If none matches,
            // method is left unchanged.
            int i = 0;
            while(true)
            {
            	if (i < methods.length)
            	{ 
                if (methods[i].getName().equals(decode("")) == false)
                {
                  i++;                
                  continue;
                }
            	}
            	else
            	{
            		break;
            	}
            	
	            method = methods[i];
	            break;
            }
          }
          catch(NoSuchMethodException nsme)
          {
            /* No such constructor: leave it unresolved */
          }            
        }
      }
    }
    else
    {
      // Only public fields are found; paramTypes plays no part for fields.
      member = clazz.getField(memberName);
    }
  }
  
  public String toString()
  {
    if (paramTypes == null)
      return memberName + "";
      
    String result = memberName + "";

    int i = 0;
    while(true)
    {
    	// For two types, the text grows as name, first type, separator, second type; no separator
    	// goes before the first.
    	if (i < paramTypes.length)
    	{
	    	if (i != 0) result = result + decode(""); 
	    	result = result + paramTypes[i];
      }
      else
      {
      	break;
      }
    	
    	i++;                
    }
    
    return result + "";
  }
  
  static Class forName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch(ClassNotFoundException cnfe)
    {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }  
  }  

  /* runtime data */
  Member member;
  int modifiers;
  /* set up for constructor */
  Constructor constructor;
  Method method;
  
  /* data fields */
  String memberName;
  boolean isField;
  Class[] paramTypes;
  Param[] params;
  static Class typeClass;
  
  /**
   * Each character is XORed with one of five key characters, chosen by its index mod 5, so
   * applying it twice restores the input.
   */
  private static String decode(String raw)
  {
    char[] buffer = raw.toCharArray();
    for(int i = 0, length = buffer.length, shift = 0; i < length; i++)
    {
      switch(i % 5)
      {
        case 0:
          shift = '#';
          break;
        case 1:
          shift = 'U';
          break;
        case 2:
          shift = '[';
          break;
        case 3:
          shift = 'B';
          break;
        default:
          shift = 'G';
          break; 
      }
      
      buffer[i] = (char)(((char)buffer[i]) ^ shift);
    }
    
    return new String(buffer);
  }
}
