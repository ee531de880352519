package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

/// <summary>
/// A registry of exported object instances, with a method to list them.
/// </summary>
final class DispatchRegistry {

	Hashtable dispatchById = new Hashtable(); //<Long,Dispatch>

	Hashtable enumerators = new Hashtable(); //<Object,Enumeration>

	static long nextId = 1;
	Object ipid;
	Object target;
	Method createMethod;
	Method releaseMethod;
	Constructor dispatchCtor;
	Uuid iid;

	Object getIpid()
	{
		return ipid;
	}

	Uuid getIid()
	{
		return iid;
	}

	/// <summary>
	/// Create a new exported object registry with the given Target and methods.
	/// </summary>
	DispatchRegistry(
		Object target,
		Method createMethod,
		Method releaseMethod,
		Class dispatchClass,
		Object ipid,
		Uuid iid)
	throws java.lang.NoSuchMethodException
	{
		this.target = target;
		this.createMethod = createMethod;
		this.releaseMethod = releaseMethod;
		this.ipid = ipid;
		this.iid = iid;
		dispatchCtor =
			dispatchClass.getConstructor(
			new Class[]{parameterType == null ? (parameterType = loadClass(decode(""))) : parameterType});
	}

	/// <summary>
	/// Create a new exported object registry with the given Target and methods.
	/// The dispatch class is identified by name.
	/// </summary>
	DispatchRegistry(
		Object target,
		Method createMethod,
		Method releaseMethod,
		String dispatchName,
		Object ipid,
		Uuid iid)
	throws ClassNotFoundException, java.lang.NoSuchMethodException
	{
		this(target,
			 createMethod,
			 releaseMethod,
			 Class.forName(dispatchName + decode("")),
			 ipid,
			 iid);
	}

	/// <summary>
	/// Register an object so it becomes active. As a side-effect of this call,
	/// the createMethod of the activator is invoked.
	/// </summary>
	long registerObject(StdObjRef stdObjRef)
	throws InstantiationException,
		   IllegalAccessException,
		   InvocationTargetException
	{
		Object[] args = new Object[1];
		args[0] = stdObjRef;

		Dispatch dispatch = (Dispatch)dispatchCtor.newInstance(args);

		// release the given reference if the dispatch ended up with another one
		try {
			dispatch.queryInterface();
			if (dispatch.getObjRef() != stdObjRef) {
				Cleaner.release(stdObjRef);
			}
		} catch (IOException e) {}

		args[0] = dispatch;

		Log.log(Log.LEVEL_DEBUG, decode("") + createMethod);

		createMethod.invoke(target, args);

		long id = nextId++;

		dispatchById.put(new Long(id), dispatch);

		Log.logDebug(decode("") + id + decode("") + dispatchById);

		return id;
	}

	/// <summary>
	/// Unregister the object with a given id and return it. As a side-effect of
	/// this call, the releaseMethod of the activator is invoked.
	/// </summary>
	Dispatch unregisterObject(long id)
	throws IllegalAccessException, InvocationTargetException
	{
		Dispatch dispatch = (Dispatch)dispatchById.remove(new Long(id));

		Log.logDebug(decode("") + id + decode("") + dispatchById);

		Object[] args = new Object[1];
		args[0] = dispatch;

		releaseMethod.invoke(target, args);

		Cleaner.release(dispatch);

		return dispatch;
	}

	/// Get the StdObjRefs of several exported objects. Each key keeps its own
	/// enumeration, so a later call continues where the previous one stopped.
	/// @param ids An array to hold the ids of the objects found. The ids will not be returned
	/// in any particular order.
	/// @param stdObjRefs An array to hold the standard object references for the objects.
	/// @return The number of objects written, at most the length of ids.
	int enumerateRefs(Object key, long[] ids, StdObjRef[] stdObjRefs)
	throws IOException
	{
		Enumeration enumeration = (Enumeration)enumerators.get(key);

		Log.log(Log.LEVEL_DEBUG, decode("") + key + decode("") + enumeration);

		dispatchById.size();

		if (enumeration == null) {
			enumeration = dispatchById.keys();
			enumerators.put(key, enumeration);
		}

		for (int i = 0; i < ids.length; i++) {
			if (!enumeration.hasMoreElements()) {
				Log.log(Log.LEVEL_DEBUG, decode("") + key + decode("") + i + decode(""));

				return i;
			}

			Long id = (Long)enumeration.nextElement();

			ids[i] = id.longValue();
			stdObjRefs[i] =
				((Dispatch)dispatchById.get(id)).getObjRef();
		}

		Log.log(Log.LEVEL_DEBUG, decode("") + key + decode("") + ids.length + decode(""));

		return ids.length;
	}

	/// Stop enumerating the objects.
	void stopEnumeration(Object key)
	{
		Log.log(Log.LEVEL_DEBUG, decode("") + key + decode(""));

		enumerators.remove(key);
	}

	// Loads a class by name, reporting a missing class as NoClassDefFoundError.
	static Class parameterType;
	static Class loadClass(String name)
	{
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}

	// Decodes an obfuscated string literal.
	private static String decode(String s) {char c[] = s.toCharArray(); for(int i=0; i < c.length; i++) { switch(i % 5) { case 0: c[i] ^= 85; break; case 1: c[i] ^= 75; break; case 2: c[i] ^= 121; break; case 3: c[i] ^= 111; break; default: c[i] ^= 34; }}return new String(c);}
}
