package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Describes a COM interface: its IID, the Java interface that stands for it and
 * its methods in vtable order. The descriptions are kept by IID in a registry
 * that the proxy classes fill when they load.
 */
public class InterfaceDesc
{
    /** The descriptions by IID. */
    public static Hashtable registry = new Hashtable();

    Uuid iid;
    Class interfaceClass;
    Object typeInfo;

    /** The vtable slot of the first member (3 below IUnknown, 7 below IDispatch). */
    int kind;
    MemberDesc[] members;

    static
    {
        // IEnumVARIANT, the enumerator of collections, whose Next VariantEnumeration calls and
        // EnumerationWrapper serves
        Param rgVar = new Param(null, 12, Param.OUT, 8, null, Object.class);
        // The length of rgVar's array is given by the parameter at index 2, the fetched count.
        rgVar.arraySizeParamIndex = 2;
        // Kind 3 puts Next in vtable slot 3, right after IUnknown's three methods.
        registry.put(ComConstants.IID_IENUM_VARIANT, new InterfaceDesc(ComConstants.IID_IENUM_VARIANT,
            EnumerationWrapper.class, null, 3, new MemberDesc[] {
                new MemberDesc("Next", new Class[] {Integer.TYPE, Object[].class, int[].class}, new Param[] {
                    new Param(null, 19, Param.IN, 8, null, null),
                    rgVar,
                    new Param(null, 19, Param.OUT, 8, null, null),
                    new Param("", 24, Param.OPTIONAL, 8, null, null)})}));
    }

    public InterfaceDesc(Uuid iid, Class interfaceClass, Object typeInfo, int kind, MemberDesc[] members)
    {
        this.iid = iid;
        this.interfaceClass = interfaceClass;
        this.typeInfo = typeInfo;
        this.kind = kind;
        this.members = members;
    }

    /** Names the interface after its Java interface in the log. */
    public static void register(Uuid iid)
    {
        // The IID must already be described. Otherwise forIid gives null and this throws.
        ComConstants.uuidsToNames.put(iid, forIid(iid).interfaceClass.getName());
    }

    static InterfaceDesc forIid(Uuid iid)
    {
        return (InterfaceDesc) registry.get(iid);
    }

    /** The member in the given vtable slot. */
    MemberDesc getMember(int methodNum)
    {
        // The slot minus the first slot: with kind 7, slot 9 is members[2]. A slot below kind or
        // past the end throws.
        return members[methodNum - kind];
    }

    static MemberDesc getMember(Uuid iid, int methodNum) throws AutomationException
    {
        InterfaceDesc desc = forIid(iid);
        if (desc == null)
            throw new AutomationException(2147500034L, ErrorMessages.translate(ErrorMessages.UNKNOWN_COM_INTERFACE, iid)); // E_NOINTERFACE
        return desc.getMember(methodNum);
    }

    /** A proxy through which a COM object received by reference is called. */
    static Object createProxy(StdObjRef objRef, Uuid iid) throws IOException
    {
        // The proxy is always a Dispatch, whatever the interface; only the iid differs.
        return new Dispatch(objRef, iid);
    }
}
