package com.lantelio.jintegra;

import java.lang.reflect.Field;

/**
 * Describes one parameter of a COM method, or one field of a structure: its
 * name, its VARIANT type (VT_xxx, with VT_BYREF/VT_ARRAY bits), its direction
 * and the user-defined type it refers to.
 */
public class Param
{
    // flag bits
    static final int DISCARDED = 1;  // read from the wire, not handed to the Java method (an lcid)
    static final int IN = 2;
    static final int OUT = 4;
    static final int OPTIONAL = 8;
    static final int RETVAL = 16;

    String name;
    int vt;
    int flags;

    /** The TYPEKIND of the user-defined type (1 record, 3 interface, 4 dispatch, 5 coclass; 8 none). */
    int assocKind;
    Uuid assocUuid;
    Class assocClass;

    /** For a structure's field: the Java field it is kept in. */
    Field field;
    int[] fixedArrayDimensions;

    /** The index of the parameter that holds the element count of this array, or -1. */
    int arraySizeParamIndex = -1;

    /**
     * @param assocUuid the IID (a Uuid or its text) of the interface the parameter refers to, or null
     * @param assocClass the Java class of the user-defined type (a proxy or a structure class), or null
     */
    public Param(String name, int vt, int flags, int assocKind, Object assocUuid, Object assocClass)
    {
        this.name = name;
        this.vt = vt;
        this.flags = flags;
        this.assocKind = assocKind;
        // A Uuid is kept as is and text is parsed into one; null stays null, and any other type
        // fails the cast.
        this.assocUuid = assocUuid instanceof String ? new Uuid((String) assocUuid) : (Uuid) assocUuid;
        this.assocClass = (Class) assocClass;
    }

    boolean isIn()
    {
        return (flags & IN) != 0;
    }

    boolean isOut()
    {
        return (flags & OUT) != 0;
    }

    boolean isRetval()
    {
        return (flags & RETVAL) != 0;
    }

    boolean isDiscarded()
    {
        return (flags & DISCARDED) != 0;
    }

    boolean isByRef()
    {
        // 0x4000 is the VT_BYREF bit of the VARIANT type.
        return (vt & 0x4000) != 0;
    }

    boolean isArray()
    {
        // 0x2000 is VT_ARRAY; a structure field with fixed dimensions counts as an array even
        // without that bit.
        return (vt & 0x2000) != 0 || fixedArrayDimensions != null;
    }

    /** Wraps a reference to a COM object in the proxy class of this parameter. */
    Object wrap(StdObjRef objRef)
    {
        try
        {
            // The proxy class needs a public constructor taking one Object; a missing constructor,
            // or one that throws, becomes a RuntimeException.
            return assocClass.getConstructor(new Class[] {Object.class}).newInstance(new Object[] {objRef});
        }
        catch (Exception e)
        {
            throw new RuntimeException(ErrorMessages.translate(ErrorMessages.CANNOT_FIND_PROXY_EXCEPTION, assocClass, e));
        }
    }

    public String toString()
    {
        return name + " vt=" + vt + " flags=" + flags;
    }
}
