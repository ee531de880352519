package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Date;

/**
 * A COM VARIANT: its type (a VT_xxx code, with the VT_BYREF 0x4000 and VT_ARRAY
 * 0x2000 bits) and its Java value, written and read in the NDR form of a
 * wireVARIANT; also writes and reads the SAFEARRAYs of VT_ARRAY values.
 */
public class Variant
{
    String name;
    int vt;
    Object value;

    /** The SCODE of a VT_ERROR variant. */
    long returnValue;

    Variant(String name)
    {
        this.name = name;
    }

    /** A variant of the given type; VT_VARIANT (12) takes the type of the value. */
    Variant(String name, int vt, Object value)
    {
        this.name = name;
        // A Variant value is unwrapped, so its own type and value are kept rather than nested.
        if (vt == 12 && value instanceof Variant)
        {
            vt = ((Variant) value).vt;
            value = ((Variant) value).value;
        }
        else if (vt == 12)
        {
            // A null value gives VT_EMPTY (0).
            vt = value == null ? 0 : vtOf(value.getClass());
        }
        this.vt = vt;
        this.value = value;
        // VT_ERROR (10) needs a Number value for its SCODE.
        if (vt == 10)
            returnValue = ((Number) value).longValue();
    }

    int getVT()
    {
        return vt;
    }

    /** The Java value of the variant. */
    Object getVARIANT()
    {
        return value;
    }

    /** The VARIANT type that stands for values of a Java class. */
    static int vtOf(Class c)
    {
        if (c.isArray())
        {
            // elements that are objects or arrays travel as VARIANTs
            int element = vtOf(c.getComponentType());
            // For example, String[] gives 0x2008, Object[] gives 0x200C, and int[][] (inner
            // 0x2003) also gives 0x200C.
            return 0x2000 | (element == 9 || (element & 0x2000) != 0 ? 12 : element);
        }
        if (c == Integer.class || c == Integer.TYPE)
            return 3;
        if (c == Short.class || c == Short.TYPE)
            return 2;
        if (c == Byte.class || c == Byte.TYPE)
            return 17;
        if (c == Long.class || c == Long.TYPE)
            return 20;
        if (c == Float.class || c == Float.TYPE)
            return 4;
        if (c == Double.class || c == Double.TYPE)
            return 5;
        if (c == Boolean.class || c == Boolean.TYPE)
            return 11;
        if (c == Character.class || c == Character.TYPE)
            return 18;
        if (c == String.class)
            return 8;
        if (Date.class.isAssignableFrom(c))
            return 7;
        if (c == BigDecimal.class)
            return 14;
        return 9;
    }

    static void writeEmpty(PduOutputStream out) throws IOException
    {
        new Variant(null, 0, null).write(out);
    }

    /** Writes the wireVARIANT: size, type, the union's discriminant and the value. */
    void write(PduOutputStream out) throws IOException
    {
        // A wireVARIANT starts on an 8-byte boundary; read aligns the same way.
        out.align(8);
        out.beginTrace(name);
        PduOutputStream body = out.createChild();
        // The body goes to a child stream so that its length is known before clSize is written.
        body.writeUnsignedInt(0L, null, null); // room for clSize, known once the value is written
        body.writeUnsignedInt(0L, null, null); // rpcReserved
        body.writeShort(vt, name, null);
        body.writeShort(0, null, null);
        body.writeShort(0, null, null);
        body.writeShort(0, null, null);
        // The discriminant repeats vt, with the VT_BYREF and VT_ARRAY bits kept.
        body.writeUnsignedInt(vt, null, null);
        writeValue(body, vt, value, name);
        byte[] bytes = body.toByteArray();
        // The count includes the 4-byte clSize itself; a VT_I4 body of 24 bytes gives 3.
        out.writeUnsignedInt((bytes.length + 7) / 8, null, null); // clSize, in 8-byte units
        out.writeBytes(bytes, 4, bytes.length - 4, null);
        out.endTrace();
    }

    void read(PduInputStream in) throws IOException
    {
        in.alignTo(8);
        in.beginTrace(name);
        in.readUnsignedInt(null, null); // clSize
        in.readUnsignedInt(null, null); // rpcReserved
        vt = in.readUnsignedShort(null, name);
        in.readUnsignedShort(null, null);
        in.readUnsignedShort(null, null);
        in.readUnsignedShort(null, null);
        in.readUnsignedInt(null, null); // the union's discriminant
        value = readValue(in, vt, name);
        // VT_ERROR is read as a Long, so this cast holds.
        if (vt == 10)
            returnValue = ((Long) value).longValue();
        in.endTrace();
    }

    void writeSafeArray(PduOutputStream out, String name) throws IOException
    {
        writeArray(out, vt, value, name);
    }

    void writeSafeArrayBody(PduOutputStream out, String name) throws IOException
    {
        writeSafeArrayBody(out, vt, value, name);
    }

    Object readSafeArray(PduInputStream in, int vt) throws IOException
    {
        return readSafeArrayBody(in, vt, name);
    }

    /** A copy of an array with elements of another type. */
    static Object coerceArray(Object array, Class componentType)
    {
        // Array.set only unwraps and widens, so an element that does not fit the new type throws
        // IllegalArgumentException.
        int length = Array.getLength(array);
        Object result = Array.newInstance(componentType, length);
        for (int i = 0; i < length; i++)
            Array.set(result, i, Array.get(array, i));
        return result;
    }

    private static boolean isPointer(int vt)
    {
        // These types travel as a referent id, with the data they point to following it.
        return vt == 8 || vt == 9 || vt == 12 || vt == 13;
    }

    private static void writeValue(PduOutputStream out, int vt, Object value, String name) throws IOException
    {
        if ((vt & 0x4000) != 0)
        {
            // A by-reference value always writes a non-zero referent id, even for null, and is
            // then written as its plain type.
            out.writeUnsignedInt(out.nextSequence(), name, null);
            vt &= ~0x4000;
        }
        if ((vt & 0x2000) != 0)
        {
            writeArray(out, vt, value, name);
            return;
        }
        if (isPointer(vt))
        {
            // VT_BSTR always gets a referent and its data, even when null; other pointer types
            // write 0 and no data.
            out.writeUnsignedInt(value == null && vt != 8 ? 0L : out.nextSequence(), name, null);
            if (value != null || vt == 8)
                writePointee(out, vt, value, name);
            return;
        }
        // Numeric types need a Number or a Character value; a Character is sent as its char code.
        Number num = value instanceof Number ? (Number) value : null;
        if (value instanceof Character)
            num = new Integer(((Character) value).charValue());
        switch (vt)
        {
        case 0:
        case 1:
            return;
        case 2:
        case 18:
            out.writeShort(num.shortValue(), name, null);
            return;
        case 3:
        case 10:
        case 19:
        case 22:
        case 23:
            out.writeInt(num.intValue(), name, null);
            return;
        case 4:
            out.writeFloat(num.floatValue(), name, null);
            return;
        case 5:
            out.writeDouble(num.doubleValue(), name, null);
            return;
        case 6:
        case 20:
        case 21:
            out.writeLongHeaded(num.longValue(), name, null);
            return;
        case 7:
            out.writeDate((Date) value, name);
            return;
        case 11:
            // In a VARIANT_BOOL, true is -1 (all bits set) and false is 0.
            out.writeShort(((Boolean) value).booleanValue() ? -1 : 0, name, null);
            return;
        case 14:
            out.writeDecimal((BigDecimal) value, name);
            return;
        case 16:
        case 17:
            out.writeByte(num.byteValue(), name, null);
            return;
        }
        throw new RuntimeException(ErrorMessages.translate(ErrorMessages.CANNOT_CREATE_VARIANT_FOR, name, Integer.toString(vt)));
    }

    // the data a BSTR, VARIANT or interface pointer points to
    private static void writePointee(PduOutputStream out, int vt, Object value, String name) throws IOException
    {
        if (vt == 8)
        {
            out.writeBstr((String) value, name);
        }
        else if (vt == 12)
        {
            new Variant(name, 12, value).write(out);
        }
        else
        {
            // VT_DISPATCH (9) is marshalled as IDispatch, and VT_UNKNOWN (13) as IUnknown.
            Uuid iid = vt == 9 ? ComConstants.IID_IDISPATCH : ComConstants.IID_IUNKNOWN;
            ObjectProxyRegistry.marshal(value, iid, null).write(out, iid, false);
        }
    }

    private static Object readValue(PduInputStream in, int vt, String name) throws IOException
    {
        if ((vt & 0x4000) != 0)
        {
            // A zero referent id reads as null.
            if (in.readUnsignedInt(name, null) == 0)
                return null;
            vt &= ~0x4000;
        }
        if ((vt & 0x2000) != 0)
            return in.readUnsignedInt(name, null) == 0 ? null : readSafeArrayBody(in, vt, name);
        if (isPointer(vt))
            return in.readUnsignedInt(name, null) == 0 ? null : readPointee(in, vt, name);
        switch (vt)
        {
        case 0:
        case 1:
            return null;
        case 2:
        case 18:
            return new Short(in.readShort(null, name));
        case 3:
        case 19:
        case 22:
        case 23:
            return new Integer(in.readInt(null, name));
        case 10:
            // VT_ERROR is read unsigned, so an SCODE written as the int -2147467259 reads back as
            // 2147500037.
            return new Long(in.readUnsignedInt(null, name));
        case 4:
            return new Float(in.readFloatAndLog(null, name));
        case 5:
            return new Double(in.readDouble(null, name));
        case 6:
        case 20:
        case 21:
            return new Long(in.readAlignedInt64(null, name));
        case 7:
            return in.readDate(name);
        case 11:
            // Any non-zero short reads as true, not only -1.
            return new Boolean(in.readShort(null, name) != 0);
        case 14:
            return in.readDecimal(name);
        case 16:
        case 17:
            return new Byte((byte) in.readByte(null, name));
        }
        throw new RuntimeException(ErrorMessages.translate(ErrorMessages.CANNOT_READ_VT, name, Integer.toString(vt)));
    }

    private static Object readPointee(PduInputStream in, int vt, String name) throws IOException
    {
        if (vt == 8)
            return in.readWString(name);
        if (vt == 12)
        {
            Variant var = new Variant(name);
            var.read(in);
            return var.getVARIANT();
        }
        StdObjRef objRef = new StdObjRef(false, in);
        Object obj = ObjectProxyRegistry.deref(objRef);
        // Where deref finds no local object, a new proxy is made for the reference's interface.
        return obj == null ? InterfaceDesc.createProxy(objRef, objRef.iid) : obj;
    }

    // a pointer to a SAFEARRAY, then the array
    private static void writeArray(PduOutputStream out, int vt, Object array, String name) throws IOException
    {
        out.writeUnsignedInt(array == null ? 0L : out.nextSequence(), name, null);
        if (array != null)
            writeSafeArrayBody(out, vt, array, name);
    }

    // the size in bytes of an element of a SAFEARRAY of this type
    private static int elementSize(int vt)
    {
        switch (vt)
        {
        case 16:
        case 17:
            return 1;
        case 2:
        case 11:
        case 18:
            return 2;
        case 5:
        case 6:
        case 7:
        case 20:
        case 21:
            return 8;
        case 12:
            return 16;
        }
        // Four bytes covers 32-bit numbers, VT_ERROR and the pointer types BSTR, DISPATCH and
        // UNKNOWN.
        return 4;
    }

    // the Java element type of a SAFEARRAY of this type
    private static Class elementClass(int vt)
    {
        switch (vt)
        {
        case 2:
        case 18:
            return Short.TYPE;
        case 3:
        case 19:
        case 22:
        case 23:
            return Integer.TYPE;
        case 4:
            return Float.TYPE;
        case 5:
            return Double.TYPE;
        case 6:
        case 10:
        case 20:
        case 21:
            return Long.TYPE;
        case 7:
            return Date.class;
        case 8:
            return String.class;
        case 11:
            return Boolean.TYPE;
        case 16:
        case 17:
            return Byte.TYPE;
        }
        // VARIANT, DISPATCH, UNKNOWN and DECIMAL elements, among others, are read into an Object
        // array.
        return Object.class;
    }

    /** Writes a one-dimensional SAFEARRAY (wireSAFEARRAY) of the elements of a Java array. */
    private static void writeSafeArrayBody(PduOutputStream out, int vt, Object array, String name) throws IOException
    {
        // The mask drops the VT_ARRAY (0x2000) and VT_BYREF (0x4000) bits, leaving the element
        // type.
        int elementVt = vt & 0xfff;
        int length = Array.getLength(array);
        int size = elementSize(elementVt);
        // SF_TYPE: the type of pointer or the size of the elements
        int sfType = isPointer(elementVt) ? elementVt : size == 1 ? 16 : size == 2 ? 2 : size == 4 ? 3 : 20;
        // FADF_HAVEVARTYPE, with FADF_BSTR, FADF_DISPATCH, FADF_VARIANT or FADF_UNKNOWN
        int features = 0x80 | (elementVt == 8 ? 0x100 : elementVt == 9 ? 0x400 : elementVt == 12 ? 0x800 : elementVt == 13 ? 0x200 : 0);
        // For SF_TYPE, int elements give 3, double elements (8 bytes) give 20, and BSTR elements
        // give 8.
        out.beginTrace(name);
        out.writeUnsignedInt(1L, null, null); // the number of bounds
        out.writeShort(1, null, null); // cDims
        out.writeShort(features, null, null);
        out.writeUnsignedInt(size, null, null); // cbElements
        // For example, BSTR elements (8) give 0x00080000.
        out.writeUnsignedInt((long) elementVt << 16, null, null); // cLocks: the VARTYPE in its high word
        out.writeUnsignedInt(sfType, null, null);
        // This is the Size of the SF_TYPE union arm; read uses it as the Java array's length.
        out.writeUnsignedInt(length, null, null);
        // This is the referent of the element data, which follows the bounds.
        out.writeUnsignedInt(out.nextSequence(), null, null);
        out.writeUnsignedInt(length, null, null); // cElements
        // The lower bound is 0, so Java index i is element i.
        out.writeInt(0, null, null); // lLbound
        // This is the conformance count of the element array that follows.
        out.writeUnsignedInt(length, null, null);
        for (int i = 0; i < length; i++)
        {
            Object element = Array.get(array, i);
            // Pointer elements write all their referent ids first, and the pointed-to data follows
            // in a second pass, in the same order.
            if (isPointer(elementVt))
                out.writeUnsignedInt(element == null && elementVt != 8 ? 0L : out.nextSequence(), null, null);
            else
                writeValue(out, elementVt, element, name);
        }
        for (int i = 0; isPointer(elementVt) && i < length; i++)
        {
            Object element = Array.get(array, i);
            if (element != null || elementVt == 8)
                writePointee(out, elementVt, element, name);
        }
        out.endTrace();
    }

    private static Object readSafeArrayBody(PduInputStream in, int vt, String name) throws IOException
    {
        int elementVt = vt & 0xfff;
        in.beginTrace(name);
        // This is the conformance count of the bounds.
        in.readUnsignedInt(null, null);
        int dims = in.readUnsignedShort(null, null);
        in.readUnsignedShort(null, null); // fFeatures
        in.readUnsignedInt(null, null); // cbElements
        in.readUnsignedInt(null, null); // cLocks
        in.readUnsignedInt(null, null); // SF_TYPE
        int length = (int) in.readUnsignedInt(null, null);
        long pointer = in.readUnsignedInt(null, null);
        for (int i = 0; i < dims; i++)
        {
            in.readUnsignedInt(null, null); // cElements
            in.readInt(null, null); // lLbound
        }
        // The check comes only after every bound has been read.
        if (dims != 1)
            throw new RuntimeException(ErrorMessages.MULTI_DIMENSIONAL_ARRAYS_NOT_SUPPORTED);
        Object array = Array.newInstance(elementClass(elementVt), length);
        // A zero data pointer leaves the array at Java defaults (0, false or null) for the given
        // length.
        if (pointer != 0)
        {
            // This is the conformance count of the element data.
            in.readUnsignedInt(null, null);
            long[] pointers = new long[length];
            for (int i = 0; i < length; i++)
            {
                if (isPointer(elementVt))
                    pointers[i] = in.readUnsignedInt(null, null);
                else
                    Array.set(array, i, readValue(in, elementVt, name));
            }
            for (int i = 0; isPointer(elementVt) && i < length; i++)
            {
                // A zero referent leaves the element at its default.
                if (pointers[i] != 0)
                    Array.set(array, i, readPointee(in, elementVt, name));
            }
        }
        in.endTrace();
        return array;
    }

    public String toString()
    {
        return name + " vt=" + vt + " " + value;
    }
}
