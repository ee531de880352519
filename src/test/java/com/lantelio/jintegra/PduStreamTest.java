/*
 * Checks that PduOutputStream writes integers, chars and strings in the byte order given at
 * construction, padding each value to its own size only while alignment is on. Each test can
 * compare the raw bytes, then reads them back through a PduInputStream over the same bytes.
 */
package com.lantelio.jintegra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import org.junit.Test;

public class PduStreamTest
{
    /**
     * Uses the writer's byte order. Alignment is always on, which costs the big-endian test
     * nothing because its int at 0 and short at 4 already sit on their boundaries.
     */
    private static PduInputStream readerOf(PduOutputStream out)
    {
        PduInputStream in = new PduInputStream(out.littleEndian, new ByteArrayInputStream(out.toByteArray()), null);
        in.setAlignmentEnabled(true);
        return in;
    }

    @Test
    public void valuesAreAlignedToTheirSizeAndReadBack() throws Exception
    {
        PduOutputStream out = new PduOutputStream(true, null);
        out.setAlignmentEnabled(true);
        out.writeByte(7, null, null);
        out.writeInt(-2, null, null);
        out.writeShort(0x1234, null, null);
        out.writeLongHeaded(0x0102030405060708L, null, null);
        out.writeUnsignedInt(0xfffffffeL, null, null);
        byte[] bytes = out.toByteArray();
        // Traced: byte at 0, 3 pad bytes, int at 4, short at 8, 6 pad bytes up to 16 for the
        // 8-byte value (16 to 23), unsigned int at 24, giving 28.
        assertEquals(28, bytes.length);
        assertArrayEquals(new byte[] {7, 0, 0, 0, -2, -1, -1, -1, 0x34, 0x12, 0, 0, 0, 0, 0, 0, 8, 7, 6, 5, 4, 3, 2, 1},
            java.util.Arrays.copyOf(bytes, 24));

        PduInputStream in = readerOf(out);
        assertEquals(7, in.readByte(null, null));
        assertEquals(-2, in.readInt(null, null));
        assertEquals(0x1234, in.readShort(null, null));
        assertEquals(0x0102030405060708L, in.readAlignedInt64(null, null));
        assertEquals(0xfffffffeL, in.readUnsignedInt(null, null));
        assertEquals(28, in.position());
    }

    @Test
    public void bigEndianStreamsWriteTheHighByteFirst() throws Exception
    {
        PduOutputStream out = new PduOutputStream(false, null);
        out.writeInt(0x01020304, null, null);
        out.writeShort(0x0506, null, null);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, out.toByteArray());
        PduInputStream in = readerOf(out);
        assertEquals(0x01020304, in.readInt(null, null));
        assertEquals(0x0506, in.readUnsignedShort(null, null));
    }

    @Test
    public void stringsAreWrittenAsCountedWideCharsOrBytes() throws Exception
    {
        PduOutputStream out = new PduOutputStream(true, null);
        out.writeBstr("h\u00e9", null);
        out.writeStringBytes("abc", null);
        byte[] bytes = out.toByteArray();
        // Three 32-bit counts (2 chars, 4 bytes, 2 chars) come before the two-byte chars.
        // writeStringBytes adds one byte per char and no count, so readFixedString must be told 3.
        assertArrayEquals(new byte[] {2, 0, 0, 0, 4, 0, 0, 0, 2, 0, 0, 0, 'h', 0, (byte) 0xe9, 0, 'a', 'b', 'c'}, bytes);
        PduInputStream in = readerOf(out);
        assertEquals("h\u00e9", in.readWString(null));
        assertEquals("abc", in.readFixedString(3, null));
    }

    @Test
    public void charsAndNulTerminatedStringsAreReadInTheStreamsOrderAndCounted() throws Exception
    {
        PduOutputStream out = new PduOutputStream(true, null);
        out.writeChars("\u00e9", null);
        out.writeStringBytes("ab", null);
        out.writeByte(0, null, null);
        // Alignment starts only here, so the char, "ab" and the NUL sit unpadded at 0 to 4. The
        // int then pads from 5 to 8, and a 7 comes back only if readCString also consumed the NUL.
        out.setAlignmentEnabled(true);
        out.writeInt(7, null, null); // after 3 bytes of padding
        PduInputStream in = readerOf(out);
        assertEquals('\u00e9', in.readChar());
        assertEquals("ab", in.readCString(null));
        assertEquals(7, in.readInt(null, null));
    }
}
