package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The base of the proxies that stand for a local Java object towards COM
 * (ExportedObject for remote clients, NativeObjectProxy in-process): the
 * object, the thread context it was exported from, its connection points, and
 * the calls made into it by name (IDispatch) or by interface description.
 */
abstract class ObjectProxy
{
	// Milliseconds an object is kept after its clients have released it; 0: released at once.
	static long keepAliveDelay = FeatureFlags.getKeepAliveDelay();

	// Names (upper case) of the public methods and fields of each class; a name's dispatch id is its index + 1.
	private static Hashtable memberNamesByClass = new Hashtable();

	Object target;

	// The thread context the object was exported from.
	Object owner;

	// When the object, left with its keep-alive reference, is released: 0 while in use, -1 once released.
	long countZeroTime;

	// The connection points (DispatchRegistry) by the IID of their event interface.
	Hashtable bindingsByIid = new Hashtable();

	// The objects that take the calls of an interface (by IID) in place of the target.
	private Hashtable intermediaries = new Hashtable();

	// The object kept alive while this one is attached to it.
	private Object attachment;

	ObjectProxy(Object target, Object owner)
	{
		this.target = target;
		this.owner = owner;
	}

	abstract void release();

	Object getTarget()
	{
		return target;
	}

	Object getThreadContext()
	{
		return owner;
	}

	// Keeps the object (the source of the events this one listens to) alive until attached to null.
	void attach(Object object)
	{
		// Holding the reference keeps the object reachable; attach(null) lets it go.
		attachment = object;
	}

	// The name of the class described for an interface, or null.
	static String getInterfaceName(Uuid iid)
	{
		InterfaceDesc interfaceDesc = InterfaceDesc.forIid(iid);
		return interfaceDesc == null ? null : interfaceDesc.interfaceClass.getName();
	}

	// The named class if it is a proxy (a Dispatch) that calls an event interface, else null.
	Class findInterfaceClass(String name)
	{
		if (name == null)
			return null;
		try
		{
			Class cls = Class.forName(name);
			// Only subclasses of Dispatch count; any other class gives null.
			return Dispatch.class.isAssignableFrom(cls) ? cls : null;
		}
		catch (ClassNotFoundException e)
		{
			return null;
		}
	}

	// The event interface that a proxy class implements, or null.
	Class getEventClass(Class cls)
	{
		if (cls == null || cls.getInterfaces().length == 0)
			return null;
		// Only the first interface is taken, in the order the class declares them.
		return cls.getInterfaces()[0];
	}

	// The target's public method that adds a listener of the event interface, given by its class or else by its name.
	Method findAdviseMethod(String name, Class eventClass)
	{
		Method[] methods = target.getClass().getMethods();
		for (int i = 0; i < methods.length; i++)
		{
			Class[] paramTypes = methods[i].getParameterTypes();
			// The first public add... method with one parameter wins. Its type is matched to the
			// event class, or by type name when no class is known.
			if (paramTypes.length == 1 && methods[i].getName().startsWith("add")
				&& (eventClass != null ? paramTypes[0] == eventClass : paramTypes[0].getName().equals(name)))
				return methods[i];
		}
		return null;
	}

	// The target's method that removes what the advise method adds.
	Method findUnadviseMethod(Method adviseMethod)
	{
		if (adviseMethod == null)
			return null;
		try
		{
			// addFooListener pairs with removeFooListener of the same parameter types.
			return target.getClass().getMethod("remove" + adviseMethod.getName().substring(3), adviseMethod.getParameterTypes());
		}
		catch (NoSuchMethodException e)
		{
			return null;
		}
	}

	// Initialises the interfaces the target implements, so that the interface descriptions they register are present.
	void prepareInterface(Uuid iid)
	{
		if (InterfaceDesc.forIid(iid) != null)
			return;
		for (Class cls = target.getClass(); cls != null; cls = cls.getSuperclass())
		{
			Class[] interfaces = cls.getInterfaces();
			for (int i = 0; i < interfaces.length; i++)
			{
				try
				{
					// Initialising each interface runs its static initialiser, where a description
					// registers itself. Only the interfaces each class names directly are loaded,
					// not their superinterfaces.
					Class.forName(interfaces[i].getName(), true, interfaces[i].getClassLoader());
				}
				catch (ClassNotFoundException e)
				{
					// not reachable by name: nothing registered
				}
			}
		}
	}

	void addIntermediary(Uuid iid, Object intermediary)
	{
		intermediaries.put(iid, intermediary);
	}

	// The dispatch id of a public method or field of the target, by its name in any case; -1 if there is none.
	int getIdOfName(String name)
	{
		// Names match in upper case, so foo and FOO share an id. Ids start at 1: the third name
		// has id 3.
		int index = memberNamesOf(target.getClass()).indexOf(name.toUpperCase());
		return index < 0 ? -1 : index + 1;
	}

	// Calls the method or reads or writes the field of the target that a dispatch id stands for; the arguments are in their declared order.
	Variant performIDispatchInvoke(int dispId, long wFlags, Variant[] args)
		throws IOException
	{
		// DISPID_NEWENUM: an enumeration of a collection
		if (dispId == -4)
		{
			// When the target gives no enumeration (null), the id is looked up as a named member.
			Variant enumeration = _CollectionProxy.wrapEnumeration(target);
			if (enumeration != null)
				return enumeration;
		}

		Vector names = memberNamesOf(target.getClass());
		// Ids outside 1 to the number of names stand for no member.
		if (dispId < 1 || dispId > names.size())
			throw new AutomationException(0x80020003L); // DISP_E_MEMBERNOTFOUND

		String name = (String)names.elementAt(dispId - 1);
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++)
			values[i] = args[i] == null ? null : args[i].getVARIANT();

		Object result = invokeByName(name, wFlags, values);
		// A result is handed back as a variant of type 12, VT_VARIANT. A null result gives no
		// variant.
		return result == null ? null : new Variant(name, 12, result);
	}

	private Object invokeByName(String name, long wFlags, Object[] values)
		throws AutomationException
	{
		boolean typeMismatch = false;
		try
		{
			Field[] fields = target.getClass().getFields();
			for (int i = 0; i < fields.length; i++)
			{
				// Fields are tried before methods of the same name.
				if (!fields[i].getName().toUpperCase().equals(name))
					continue;
				// DISPATCH_PROPERTYPUT or DISPATCH_PROPERTYPUTREF writes the field
				if ((wFlags & 12L) != 0 && values.length == 1)
				{
					// A put writes the field only with exactly one value.
					fields[i].set(target, values[0]);
					return null;
				}
				// Any other use of the field passes it over, and methods of that name are tried.
				if (values.length == 0)
					return fields[i].get(target);
			}

			Method[] methods = target.getClass().getMethods();
			for (int i = 0; i < methods.length; i++)
			{
				if (!methods[i].getName().toUpperCase().equals(name) || methods[i].getParameterTypes().length != values.length)
					continue;
				try
				{
					// The first method whose arguments fit wins. Same-named overloads with the
					// same count are tried in getMethods order, which Java leaves unspecified.
					return methods[i].invoke(target, values);
				}
				catch (IllegalArgumentException e)
				{
					// the arguments don't fit this one: try the next
					typeMismatch = true;
				}
			}
		}
		catch (InvocationTargetException e)
		{
			throw toAutomationException(e.getTargetException());
		}
		catch (IllegalAccessException e)
		{
			throw toAutomationException(e);
		}
		// A type mismatch is reported only when some method of the right count refused the
		// arguments; otherwise no member took that count.
		throw new AutomationException(typeMismatch ? 0x80020005L : 0x8002000EL); // DISP_E_TYPEMISMATCH, DISP_E_BADPARAMCOUNT
	}

	// Calls the member of an interface description on the object that takes the interface's calls.
	Object invokeMember(InterfaceDesc interfaceDesc, int methodNum, Object[] args)
		throws AutomationException
	{
		MemberDesc member = interfaceDesc.getMember(methodNum);
		// An intermediary added for the IID takes the call in place of the target.
		Object object = intermediaries.get(interfaceDesc.iid);
		if (object == null)
			object = target;
		try
		{
			// The member is resolved on its first call and kept for later calls.
			if (member.member == null)
				member.resolve(interfaceDesc.interfaceClass, false);
			if (!member.isField)
				return ((Method)member.member).invoke(object, args);
			// a field is read by a call without arguments, else written
			if (args.length == 0)
				return ((Field)member.member).get(object);
			((Field)member.member).set(object, args[0]);
			return null;
		}
		catch (InvocationTargetException e)
		{
			throw toAutomationException(e.getTargetException());
		}
		catch (Exception e)
		{
			throw toAutomationException(e);
		}
	}

	// What a Java exception thrown into a call is reported to COM as: DISP_E_EXCEPTION with its text.
	private static AutomationException toAutomationException(Throwable t)
	{
		// An AutomationException passes through unchanged and keeps its HRESULT.
		if (t instanceof AutomationException)
			return (AutomationException)t;
		return new AutomationException(0x80020009L, t.toString());
	}

	/**
	 * Methods come first, then fields, each name only once, so a field named like a method shares
	 * its id. The list is cached per class, so a class's ids never change.
	 */
	private static synchronized Vector memberNamesOf(Class cls)
	{
		Vector names = (Vector)memberNamesByClass.get(cls);
		if (names == null)
		{
			names = new Vector();
			Method[] methods = cls.getMethods();
			for (int i = 0; i < methods.length; i++)
				if (!names.contains(methods[i].getName().toUpperCase()))
					names.addElement(methods[i].getName().toUpperCase());
			Field[] fields = cls.getFields();
			for (int i = 0; i < fields.length; i++)
				if (!names.contains(fields[i].getName().toUpperCase()))
					names.addElement(fields[i].getName().toUpperCase());
			memberNamesByClass.put(cls, names);
		}
		return names;
	}
}
