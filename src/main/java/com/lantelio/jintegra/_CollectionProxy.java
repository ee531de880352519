/*
 * Describes one dispatch interface to the runtime and adapts collection-like objects into
 * enumerations. Class initialization builds interfaceDesc from a Uuid, an interface class and five
 * member descriptions, then registers it under that id. At run time, wrapEnumeration asks each
 * listed handler class in turn whether it can handle an object and wraps the first match's
 * enumeration in a Variant.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;

public class _CollectionProxy extends Dispatch 
{
/**
 * findCollectionable tries these in array order, so earlier names take priority.
 */
private static final String[] handlerClassNames =
  {
  decodeString (""),
  decodeString ("")	};

protected String getJintegraVersion () { return ErrorMessages.CONFIG_VERSION; }

/**
 * Each cached field is filled on first use by these initializers. The cache fields have no
 * initializers of their own, so the values assigned here survive even though the fields are
 * declared further down.
 */
public static final Class targetClass = _CollectionProxy.cachedTargetClass != null ? _CollectionProxy.cachedTargetClass : (_CollectionProxy.cachedTargetClass = loadClass (decodeString ("")));

/**
 * Built before the static block below, which needs it to be non-null; the Uuid key relies on
 * Uuid's interned-text equals and hashCode for map lookups.
 */
static InterfaceDesc interfaceDesc = new InterfaceDesc (
    new Uuid (decodeString ("")),
    _CollectionProxy.cachedInterfaceClass != null ? _CollectionProxy.cachedInterfaceClass : (_CollectionProxy.cachedInterfaceClass = loadClass (decodeString (""))),
    null, 7, new MemberDesc[] {
      new MemberDesc (decodeString (""), new Class[] {_CollectionProxy.cachedCollectionableClass != null ? _CollectionProxy.cachedCollectionableClass : (_CollectionProxy.cachedCollectionableClass = loadClass (decodeString (""))) }, new Param[] {
          new Param (decodeString (""), 16396, 2, 8, null, null),
          new Param (decodeString (""), 12, 20, 8, null, null)}),
      new MemberDesc (decodeString (""), new Class[] {_CollectionProxy.cachedCollectionableClass != null ? _CollectionProxy.cachedCollectionableClass : (_CollectionProxy.cachedCollectionableClass = loadClass (decodeString ("")))
, _CollectionProxy.cachedCollectionableClass != null ? _CollectionProxy.cachedCollectionableClass : (_CollectionProxy.cachedCollectionableClass = loadClass (decodeString (""))) , _CollectionProxy.cachedCollectionableClass != null ? _CollectionProxy.cachedCollectionableClass : (_CollectionProxy.cachedCollectionableClass = loadClass (decodeString ("")))
, _CollectionProxy.cachedCollectionableClass != null ? _CollectionProxy.cachedCollectionableClass : (_CollectionProxy.cachedCollectionableClass = loadClass (decodeString (""))) }, new Param[] {
          new Param (decodeString (""), 16396, 2, 8, null, null),
          new Param (decodeString (""), 16396, 10, 8, null, null),
          new Param (decodeString (""), 16396, 10, 8, null, null),
          new Param (decodeString (""), 16396, 10, 8, null, null),
          new Param (
			"",  24, 8, -842150451, null, null)}),
      new MemberDesc (decodeString (""), new Class[] {}, new Param[] {
          new Param (decodeString (""), 3, 20, 8, null, null)}),
      new MemberDesc (decodeString (""), new Class[] {_CollectionProxy.cachedCollectionableClass != null ? _CollectionProxy.cachedCollectionableClass : (_CollectionProxy.cachedCollectionableClass = loadClass (decodeString (""))) }, new Param[] {
           new Param (decodeString (""), 16396, 2, 8, null, null),
           new Param (
			"",   24, 8, -842150451, null, null)}),
      new MemberDesc (decodeString (""), new Class[] {}, new Param[] {
          new Param (decodeString (""), 13, 20, 8, null, null)})});

static Class cachedTargetClass;
static Class cachedInterfaceClass;
static Class cachedCollectionableClass;

static
{
    // Lookups by interface id can find this descriptor only after class initialization has run
    // this block.
    InterfaceDesc.registry.put (interfaceDesc.iid, interfaceDesc);
    InterfaceDesc.register (interfaceDesc.iid);
};


static Collectionable findCollectionable (Object dispatch)
{
	for (int i=0; i<handlerClassNames.length; i++)
		try
			{
			// A fresh handler is created on each call; any failure, such as a missing class, a
			// failed cast or canHandle throwing, moves on to the next name.
			Collectionable ca = (Collectionable) (Class.forName (handlerClassNames[i]).newInstance ());
			if (ca.canHandle (dispatch))
				return ca;
			}
		catch (Throwable t) {}
	return null;
	}

static Variant wrapEnumeration (Object dispatch) throws IOException
{
Collectionable ca;
// When no handler accepts the object, the method returns null rather than throwing, so callers
// must check the result.
if ((ca = findCollectionable (dispatch)) != null)
	{
	Enumeration e = ca._NewEnum ();
	Log.log (3, decodeString ("") + dispatch + decodeString ("") + e);
	return new Variant (decodeString (""), 9, new EnumerationWrapper (e));
	}
	return null;
	}

	private static String decodeString (String x)
	{
	char[] r = x.toCharArray (); for (int ri=0,rl=r.length; ri<rl; ri++) { char c = r[ri];
	r[ri] = (char) (c ^ (((ri%5)==0?83:(ri%5)==1?61:(ri%5)==2?41:(ri%5)==3?1:105))); }
	return new String (r); }
/**
 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so this can be
 * called from the static field initializers above.
 */
static Class loadClass (String cn)
{
try { return Class.forName (cn); }
catch (ClassNotFoundException e) { throw new NoClassDefFoundError (e.getMessage ()); }
}
}
