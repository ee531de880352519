/*
 * Checks how Variant writes typed values into the aligned stream and reads them back. For the
 * generic type 12 it takes the wire type from the Java value, and it keeps error, reference and
 * array types as given. Also covered: how EnumerationWrapper.Next hands out elements in batches,
 * and how a record's StructDesc and alignment are found.
 */
package com.lantelio.jintegra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.Vector;
import org.junit.Test;

public class TypesTest
{
    private static PduInputStream readerOf(PduOutputStream out)
    {
        PduInputStream in = new PduInputStream(true, new ByteArrayInputStream(out.toByteArray()), null);
        in.setAlignmentEnabled(true);
        return in;
    }

    // the callers of the type code turn alignment on
    private static PduOutputStream writer()
    {
        PduOutputStream out = new PduOutputStream(true, null);
        out.setAlignmentEnabled(true);
        return out;
    }

    /**
     * Writes one Variant, reads it into a fresh one and checks that the reader stopped exactly at
     * the end of the written bytes, so any over- or under-read fails here.
     */
    private static Variant roundTrip(int vt, Object value) throws Exception
    {
        PduOutputStream out = writer();
        new Variant("v", vt, value).write(out);
        PduInputStream in = readerOf(out);
        Variant read = new Variant("v");
        read.read(in);
        assertEquals(out.toByteArray().length, in.position());
        return read;
    }

    @Test
    public void aVariantIsWrittenAsAWireVariant() throws Exception
    {
        PduOutputStream out = writer();
        // Asked for type 12, it is written as 3 from the Integer. Its 24 bytes are 3 units of 8,
        // which is the leading clSize.
        new Variant("v", 12, new Integer(0x01020304)).write(out);
        // clSize in 8-byte units, rpcReserved, vt VT_I4, three reserved words, the union's discriminant, the value
        assertArrayEquals(new byte[] {3, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 4, 3, 2, 1},
            out.toByteArray());
    }

    @Test
    public void variantsOfEachTypeReadBackWithTheTypeTakenFromTheJavaValue() throws Exception
    {
        Object[] values = {new Short((short) -2), new Integer(-3), new Byte((byte) 0x7f), new Long(1L << 40),
            new Float(1.5f), new Double(-2.25), Boolean.TRUE, "text", new Date(86400000L * 365)};
        // The type read back for the value at the same index. The date is 365 days of milliseconds
        // after the epoch.
        int[] vts = {2, 3, 17, 20, 4, 5, 11, 8, 7};
        for (int i = 0; i < values.length; i++)
        {
            Variant read = roundTrip(12, values[i]);
            assertEquals(vts[i], read.getVT());
            assertEquals(values[i], read.getVARIANT());
        }
        // A Character comes back as a Short of the same code, not as a char.
        assertEquals(new Short((short) 'x'), roundTrip(12, new Character('x')).getVARIANT());
        Variant empty = roundTrip(12, null);
        assertEquals(0, empty.getVT());
        assertNull(empty.getVARIANT());
    }

    @Test
    public void aMissingArgumentIsAnErrorVariantKeepingItsScode() throws Exception
    {
        // The error type 10 is kept rather than derived, and the number comes back in returnValue.
        Variant read = roundTrip(10, new Long(2147614724L));
        assertEquals(10, read.getVT());
        assertEquals(2147614724L, read.returnValue);
    }

    @Test
    public void referencesAndNestedVariantsAreWrittenBehindPointers() throws Exception
    {
        // 0x4000 over 3 marks a reference to an int. The vt comes back unchanged and the value is
        // dereferenced.
        Variant byRef = roundTrip(0x4003, new Integer(42));
        assertEquals(0x4003, byRef.getVT());
        assertEquals(new Integer(42), byRef.getVARIANT());

        Variant nested = roundTrip(0x400C, "inner");
        assertEquals(0x400C, nested.getVT());
        assertEquals("inner", nested.getVARIANT());
    }

    @Test
    public void arraysTravelAsSafeArrays() throws Exception
    {
        assertArrayEquals(new int[] {1, -2, 3}, (int[]) roundTrip(12, new int[] {1, -2, 3}).getVARIANT());
        assertArrayEquals(new String[] {"a", "bc"}, (String[]) roundTrip(12, new String[] {"a", "bc"}).getVARIANT());
        Variant variants = roundTrip(12, new Object[] {new Integer(1), "two", null});
        // An Object array travels as 0x2000 over 12, an array of VARIANTs, with null elements
        // kept.
        assertEquals(0x200C, variants.getVT());
        assertArrayEquals(new Object[] {new Integer(1), "two", null}, (Object[]) variants.getVARIANT());

        // as Marshaller writes a SAFEARRAY parameter: the pointer, the bounds count, cDims, fFeatures,
        // cbElements (16 for VARIANTs), cLocks (the elements' VARTYPE in its high word)
        PduOutputStream out = writer();
        new Variant("p", 0x200C, new Object[] {"x"}).writeSafeArray(out, "p");
        byte[] bytes = out.toByteArray();
        // Offsets: pointer 0, bounds count 4, cDims and fFeatures 8, so cbElements is at 12 and
        // cLocks at 16.
        assertEquals(16L, PduInputStream.readIntAt(true, bytes, 12));
        assertEquals(0x000C0000L, PduInputStream.readIntAt(true, bytes, 16));
    }

    @Test
    public void anEnumerationHandsOutUpToTheElementsAsked()
    {
        Vector v = new Vector();
        v.add("a");
        v.add("b");
        v.add("c");
        EnumerationWrapper e = new EnumerationWrapper(v.elements());
        Object[] rgVar = new Object[1];
        int[] fetched = new int[1];
        // With three elements and 2 asked each time, the counts fetched are 2, then 1, then 0.
        // rgVar[0] receives a new array each call.
        e.Next(2, rgVar, fetched);
        assertEquals(2, fetched[0]);
        assertArrayEquals(new Object[] {"a", "b"}, (Object[]) rgVar[0]);
        e.Next(2, rgVar, fetched);
        assertEquals(1, fetched[0]);
        e.Next(2, rgVar, fetched);
        assertEquals(0, fetched[0]);
    }

    public static class Record
    {
        static final StructDesc DESC = new StructDesc(Record.class, new Param[] {
            new Param("s", 2, 0, 8, null, null), new Param("d", 5, 0, 8, null, null)});
        public short s;
        public double d;
    }

    @Test
    public void aRecordIsDescribedWhenItsClassLoadsAndAlignedAsItsWidestField() throws Exception
    {
        // The descriptor built in Record's static initialiser is the one found. Its second entry
        // is bound to the Java field d.
        StructDesc desc = StructDesc.forClass(Record.class);
        assertSame(Record.DESC, desc);
        assertEquals(Record.class.getField("d"), desc.fields[1].field);
        // The double sets the record's alignment to 8, while the short field alone aligns to 2.
        assertEquals(8, desc.getAlignment());
        assertEquals(8, Marshaller.alignmentOf(new Param("r", 36, 0, 1, null, Record.class)));
        assertEquals(2, Marshaller.alignmentOf(desc.fields[0]));
        // A class without a descriptor gets one whose fields are null.
        assertNull(StructDesc.forClass(String.class).fields);
    }
}
