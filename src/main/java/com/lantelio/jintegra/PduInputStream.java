/*
 * Decodes primitive values, strings, UUIDs, decimals and dates from a wrapped InputStream using a
 * chosen byte order and optional alignment, and keeps the inherited position counter in step with
 * the bytes it consumes. Most readers first pad to their natural boundary through alignTo when
 * alignmentEnabled is set, then build the value from single-byte reads, advance position and hand
 * the result to the inherited trace. Composite readers such as readDecimal and readWString are
 * built from the primitive readers, so their padding follows from the order of those calls.
 * createReader makes a reader over a byte array that shares this stream's byte order and context.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UTFDataFormatException;
import java.math.BigDecimal;
import java.util.Date;

final class PduInputStream extends NDRStream {
  
   /**
    * Source of every byte. Reads go straight to it with no pushback, so bytes taken by a
    * multi-byte read that then hits end of stream are gone and position is not advanced for them.
    */
   private InputStream input;
   
   /**
    * Set only by the four-argument constructor; null when the three-argument constructor is used.
    */
   String label;
   
   String getLabel()
   {
     return label;
   }

   /**
    * The child reads from its own in-memory copy source, logs to the shared default log stream
    * rather than this stream's logger, and counts position for itself, so its alignment is
    * measured from the start of bytes rather than from this stream's offset.
    */
   PduInputStream createReader(byte[] bytes)
   {
      PduInputStream child = new PduInputStream(
         littleEndian,
         new ByteArrayInputStream(bytes),
         NDRStream.defaultLogStream);
   
      child.context = context;
   
      return child;
   }
   
   PduInputStream(boolean byteOrder, InputStream in, PrintStream logger)
   {
      super(byteOrder, logger);
      this.input = in;
      this.littleEndian = byteOrder;
   }

   PduInputStream(boolean byteOrder, InputStream in, PrintStream logger, String label)
   {
	  super(byteOrder, logger);
	  this.input = in;
	  this.littleEndian = byteOrder;
	  this.label = label;
   }

   /**
    * Delegates to InputStream.available, which is only an estimate of what can be read without
    * blocking, not the number of bytes left in the PDU.
    */
   final int bytesAvailable() throws IOException
   {
      return this.input.available();
   }

   /**
    * Pads by reading and discarding bytes until position is a multiple of alignment: at position 5
    * with alignment 4, mod is 1 and 3 bytes are skipped. The bytes go through readBytes so
    * position advances and they are traced like any other data.
    */
   final void alignTo(int alignment) throws IOException
   {
      int mod = this.position % alignment;
   
      if (mod != 0)
      {
         int gap = alignment - mod;
   
         if (gap != 0)
         {
            byte[] bytes = new byte[gap];
            this.readBytes(
               bytes,
               decodeText(""));
         }
      }
   }

   /**
    * Aligns to 4 before handing this stream to the Uuid constructor, which does the actual byte
    * reads; the value is traced only when tracing is on.
    */
   Uuid readUuid(String name, String description) throws IOException
   {
      if (this.alignmentEnabled)
         this.alignTo(4);
   
      Uuid u = new Uuid(this);
   
      if (this.traceEnabled)
         this.trace(name, description, u.toString());
   
      return u;
   }

   /**
    * Reads a 16-byte decimal: a 2-byte reserved field, a scale byte, a sign byte, a 4-byte high
    * part and an 8-byte low part, all nested inside one begin/end trace block.
    */
   BigDecimal readDecimal(String name) throws IOException
   {
      this.beginTrace(
		 decodeText("")
         + name);
   
      if (alignmentEnabled)
         alignTo(8);
   
      // The order of these five reads fixes the wire layout; after the 8-byte pre-alignment the
      // low part lands at offset 8 and needs no extra padding.
      short reserved1 = readShort(decodeText(""), decodeText(""));
      // readByte returns a sign-extended byte, so a scale or sign byte of 0x80 arrives here as
      // -128.
      int scale = readByte(decodeText(""), decodeText(""));
      int sign = readByte(decodeText(""), decodeText(""));
      long hi32 = readUnsignedInt(decodeText(""), decodeText(""));
      long lo64 = readAlignedInt64(decodeText(""), decodeText(""));
   
      Log.log(Log.LEVEL_DEBUG, decodeText("") + reserved1);
      Log.log(Log.LEVEL_DEBUG, decodeText("") + scale);
      Log.log(Log.LEVEL_DEBUG, decodeText("") + sign);
      Log.log(Log.LEVEL_DEBUG, decodeText("") + hi32);
      Log.log(Log.LEVEL_DEBUG, decodeText("") + lo64);
   
      endTrace();
   
      return NDRStream.toBigDecimal(scale, sign, hi32, lo64);
   }

   /**
    * Takes exactly length bytes with no terminator search and decodes them with the platform
    * default charset. Passing a null name to readBytes keeps it from tracing the raw bytes, so
    * only the decoded string is traced.
    */
   String readFixedString(int length, String name) throws IOException
   {
      byte[] bytes = new byte[length];
      readBytes(bytes, null);
   
      String s = new String(bytes);
   
      if (this.traceEnabled)
         this.trace(decodeText(""), name, s);
   
      return s;
   }

   final void readBytes(byte[] targetAll, String name) throws IOException
   {
      readFully(targetAll, 0, targetAll.length, name);
   }
   
   /**
    * A single InputStream.read may return fewer bytes than asked for, so the loop repeats until
    * count bytes have arrived, throwing EOFException if the stream ends first.
    */
   final void readFully(byte[] targetAll, int offset, int count, String name) throws IOException
   {
      int discarded = 0;
      int n;
   
      while (discarded < count)
      {
         n = this.input.read(targetAll, offset + discarded, count - discarded);
   
         if (n < 0)
         {
            throw new EOFException();
         }
   
         discarded += n;
      }
   
      // position moves only once the whole block has been read, so alignment computed afterwards
      // sees the full count.
      this.position += count;
   
      if (this.traceEnabled && name != null)
      {
         // Traces a copy of just the filled slice so the trace never sees bytes of targetAll
         // outside offset..offset+count.
         byte[] b = new byte[count];
         System.arraycopy(targetAll, offset, b, 0, count);
         trace(decodeText(""), name, b);
      }
   }
   
   /**
    * Any nonzero byte reads as true; only 0 gives false.
    */
   final boolean readBoolean() throws IOException
   {
      if (this.alignmentEnabled)
         this.alignTo(2);
   
      int ch = this.input.read();
   
      if (ch < 0)
      {
         throw new EOFException();
      }
      else
      {
         this.position++;
   
         return (ch != 0);
      }
   }
   
   /**
    * Reads a signed 32-bit value. Each byte is 0..255, so adding the shifted bytes never carries
    * and gives the same result as OR-ing them.
    */
   final int readInt(String name, String val) throws IOException
   {
      if (this.alignmentEnabled)
         this.alignTo(4);
   
      InputStream inn = this.input;
      int ch1 = inn.read();
      int ch2 = inn.read();
      int ch3 = inn.read();
      int ch4 = inn.read();
   
      // InputStream.read returns -1 at end of stream, and OR-ing in any -1 makes the result
      // negative, so one test covers all four bytes.
      if ((ch1 | ch2 | ch3 | ch4) < 0)
      {
         throw new EOFException();
      }
   
      int v = -1;
   
      if (littleEndian)
      {
         v = ((ch4 << 24)
            + (ch3 << 16)
            + (ch2 << 8)
            + (ch1 << 0));
   
         // When forceBigEndian is set the big-endian layout is used even on a little-endian
         // stream: bytes 01 00 00 00 give 1 normally and 16777216 when forced.
         if (Dispatch.forceBigEndian)
         {
            v = ((ch1 << 24)
               + (ch2 << 16)
               + (ch3 << 8)
               + (ch4 << 0));
         }
      }
      else
      {
         v = ((ch1 << 24)
            + (ch2 << 16)
            + (ch3 << 8)
            + (ch4 << 0));
      }
   
      this.position += 4;
   
      trace(name, val, v);
   
      return v;
   }
   
   /**
    * Same byte-order rules as readInt for two bytes; the cast to short makes FF FF come back as
    * -1.
    */
   final short readShort(String name, String val) throws IOException
   {
   
      if (this.alignmentEnabled)
         alignTo(2);
   
      InputStream inn = input;
      int ch1 = inn.read();
      int ch2 = inn.read();
   
      if ((ch1 | ch2) < 0)
      {
         throw new EOFException();
      }
   
      short v = -1;
   
      if (littleEndian)
      {
         v = (short) ((ch2 << 8)
            + (ch1 << 0));
   
         if (Dispatch.forceBigEndian)
         {
            v = (short) ((ch1 << 8)
               + (ch2 << 0));
         }
      }
      else
      {
         v = (short) ((ch1 << 8)
            + (ch2 << 0));
      }
   
      this.position += 2;
   
      trace(name, val, v);
   
      return v;
   }
   
   /**
    * Reinterprets the 32 bits from readInt, including its alignment and byte-order handling, as an
    * IEEE float, with no trace name.
    */
   final float readFloat() throws IOException
   {
      return Float.intBitsToFloat(
         this.readInt(null, null)
      );
   }
   
   /**
    * Never aligns. The trace gets the unsigned value 0..255, but the return is cast to byte, so
    * 0xFF is traced as 255 and returned as -1.
    */
   final int readByte(String name, String description) throws IOException
   {
      int ch = this.input.read();
   
      if (ch < 0)
      {
         throw new EOFException();
      }
      else
      {
         this.position++;

         trace(name, description, ch);
   
         return (byte) ch;
      }
   }
   
   /**
    * Reads a 16-bit code unit without alignment and without consulting forceBigEndian, honouring
    * only littleEndian.
    */
   final char readChar() throws IOException
   {
      InputStream inn = this.input;
      int ch1 = inn.read();
      int ch2 = inn.read();
   
      if ((ch1 | ch2) < 0)
      {
         throw new EOFException();
      }
      else
      {
         this.position += 2;
   
         if (littleEndian)
         {
            return (char) ((ch2 << 8)
               + (ch1 << 0));
         }
         else
         {
            return (char) ((ch1 << 8)
               + (ch2 << 0));
         }
      }
   }
   
   /**
    * Builds the value in a long so the top bit is not a sign bit: FF FF FF FF gives 4294967295
    * instead of -1.
    */
   final long readUnsignedInt(String name, String description) throws IOException
   {
      if (alignmentEnabled)
      {
         alignTo(4);
      }
   
      InputStream inn = input;
      long ch1 = inn.read();
      long ch2 = inn.read();
      long ch3 = inn.read();
      long ch4 = inn.read();
   
      if ((ch1 | ch2 | ch3 | ch4) < 0)
      {
         throw new EOFException();
      }
   
      long v = -1;
   
      if (littleEndian)
      {
         v = ((ch4 << 24)
            | (ch3 << 16)
            | (ch2 << 8)
            | (ch1 << 0));
   
         if (Dispatch.forceBigEndian)
         {
            v = ((ch1 << 24)
               | (ch2 << 16)
               | (ch3 << 8)
               | (ch4 << 0));
         }
      }
      else
      {
         v = ((ch1 << 24)
            | (ch2 << 16)
            | (ch3 << 8)
            | (ch4 << 0));
      }
   
      this.position += 4;
   
      trace(name, description, v);
   
      return v;
   }
   
   /**
    * Returns 0..65535 as an int; FF FF gives 65535 where readShort would give -1.
    */
   final int readUnsignedShort(String name, String description) throws IOException
   {
      if (this.alignmentEnabled)
      {
         alignTo(2);
      }
   
      InputStream inn = input;
      int ch1 = inn.read();
      int ch2 = inn.read();
   
      if ((ch1 | ch2) < 0)
      {
         throw new EOFException();
      }
   
      int v = -1;
   
      if (littleEndian)
      {
         v = ((ch2 << 8)
            + (ch1 << 0));
   
         if (Dispatch.forceBigEndian)
         {
            v = ((ch1 << 8)
               + (ch2 << 0));
         }
      }
      else
      {
         v = ((ch1 << 8)
            + (ch2 << 0));
      }
   
      this.position += 2;
   
      trace(name, description, v);
   
      return v;
   }
   
   /**
    * Like readByte but returns the byte unsigned, 0..255.
    */
   final int readUnsignedByte(String name, String description) throws IOException
   {
      int ch = input.read();
   
      if (ch < 0)
      {
         throw new EOFException();
      }
      else
      {
         this.position++;

         trace(name, description, ch);
   
         return ch;
      }
   }
   
   /**
    * Decodes the length-prefixed modified UTF-8 form used by DataInput: a 2-byte byte count
    * followed by one-, two- or three-byte sequences. Reads come from the given DataInput, not from
    * this stream, so position is untouched.
    */
   final String readUtf(DataInput in) throws IOException
   {
      int count = 0;
      int utflen = in.readUnsignedShort();
      char[] str = new char[utflen];
      int liin = 0, libyte;
   
      while (count < utflen)
      {
         int c = in.readUnsignedByte();
   
         // The high nibble picks the sequence length: 0 to 7 is a single ASCII byte, 12 or 13
         // starts a two-byte sequence, 14 a three-byte one, and anything else is rejected.
         switch (c >> 4)
         {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
               count++;
               str[liin++] = (char) c;
               break;
   
            case 12:
            case 13:
   
               count += 2;
   
               // The byte count is checked before the continuation bytes are read, so a sequence
               // that would run past utflen is rejected.
               if (count > utflen)
                  throw new UTFDataFormatException();
   
               libyte = in.readUnsignedByte();
   
               if ((libyte & 0xC0) != 0x80)
               {
                  throw new UTFDataFormatException();
               }
   
               // For C3 A9 this gives (0x03 << 6) | 0x29 = 0xE9.
               str[liin++] = (char) (((c & 0x1F) << 6) | (libyte & 0x3F));
               break;
   
            case 14:
               count += 3;
   
               if (count > utflen)
                  throw new UTFDataFormatException();
   
               {
                  int char2 = in.readUnsignedByte();
                  int char3 = in.readUnsignedByte();
   
                  if (((char2 & 0xC0) != 0x80)
                     || ((char3 & 0xC0) != 0x80))
                  {
                     throw new UTFDataFormatException();
                  }
   
                  // For E2 82 AC this gives (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC.
                  str[liin++] = (char) (((c & 0x0F) << 12)
                     | ((char2 & 0x3F) << 6)
                     | ((char3 & 0x3F) << 0));
                  break;
               }
   
            default:
               throw new UTFDataFormatException();
         }
      }
      return new String(str, 0, liin);
   }
   
   /**
    * When skip makes no progress, a single read decides whether the stream has really ended; a
    * read byte counts as one skipped. On success the return value is always n.
    */
   final int skipBytes(int n) throws IOException
   {
      int totalSkipped = 0;
   
      while (totalSkipped < n)
      {
         long skipped = input.skip(n - totalSkipped);
   
         if (skipped <= 0)
         {
            if (input.read() < 0)
            {
               throw new EOFException();
            }
   
            skipped = 1;
         }
   
         totalSkipped += (int) skipped;
      }
      return n;
   }
   
   /**
    * Decodes four bytes from an array with no stream or position involved. The 0xff masks undo
    * Java's signed bytes, so 0x80 contributes 128 rather than -128. Fewer than four bytes from
    * offset throws ArrayIndexOutOfBoundsException.
    */
   static long readIntAt(boolean littleEndian, byte[] rawBytes, int offset)
   {
      long ch1 = rawBytes[offset + 0] & 0xff;
      long ch2 = rawBytes[offset + 1] & 0xff;
      long ch3 = rawBytes[offset + 2] & 0xff;
      long ch4 = rawBytes[offset + 3] & 0xff;
   
      long v = 0;
   
      if (littleEndian)
      {
         v = ((ch4 << 24)
            | (ch3 << 16)
            | (ch2 << 8)
            | (ch1 << 0));
   
         if (Dispatch.forceBigEndian)
         {
            v = ((ch1 << 24)
               | (ch2 << 16)
               | (ch3 << 8)
               | (ch4 << 0));
         }
      }
      else
      {
         v = ((ch1 << 24)
            | (ch2 << 16)
            | (ch3 << 8)
            | (ch4 << 0));
      }

      return v;
   }

   /**
    * Reads three unsigned 32-bit header values, of which only the first is used, as the number of
    * 16-bit code units that follow. The other two are consumed and discarded.
    */
   String readWString(String name) throws IOException
   {
      beginTrace(decodeText(""));
   
      StringBuffer buf = new StringBuffer();
   
      final long MAX_COUNT = readUnsignedInt(decodeText(""), decodeText(""));
      readUnsignedInt(decodeText(""), decodeText(""));
      readUnsignedInt(decodeText(""), decodeText(""));
   
      for (int i = 0; i < MAX_COUNT; i++)
      {
         buf.append(
            (char)
            readUnsignedShort(null, null));
      }
   
      trace(decodeText(""), name, buf.toString());
      endTrace();
   
      return buf.toString();
   }
   
   /**
    * Reads single bytes up to a zero byte, mapping each byte straight to the char of the same
    * value. The terminator is consumed and counted in position but not added to the string.
    */
   String readCString(String name) throws IOException
   {
      beginTrace(decodeText(""));
   
      StringBuffer buf = new StringBuffer();
   
      for (int ch = this.input.read(); ch != 0; ch = this.input.read())
      {
         if (ch < 0)
         {
            throw new EOFException();
         }
   
         this.position++;
         buf.append((char) ch);
      }
      this.position++;
   
      trace(decodeText(""), name, buf.toString());
      endTrace();
   
      return buf.toString();
   }
   
   /**
    * Reads 16-bit units until a zero unit, which is consumed but not kept. Each unit goes through
    * readUnsignedShort, so each is aligned to 2 when alignment is on.
    */
   String readWideCString(String name) throws IOException
   {
      StringBuffer buf = new StringBuffer();
   
      for (int ch = this.readUnsignedShort(null, null); ch != 0;
         ch = this.readUnsignedShort(null, null))
      {
         buf.append((char) ch);
      }
   
      trace(decodeText(""), name, buf.toString());
   
      return buf.toString();
   }
   
   /**
    * Reads exactly COUNT 16-bit units with no terminator and no length header; a zero unit inside
    * the run is kept as a character.
    */
   String readWideChars(String name, final int COUNT) throws IOException
   {
      StringBuffer buf = new StringBuffer();
   
      for (int i = 0; i < COUNT; i++)
      {
         buf.append(
            (char)
            readUnsignedShort(null, null));
      }
   
      trace(decodeText(""), name, buf.toString());
   
      return buf.toString();
   }
   
   /**
    * Reads eight bytes with no alignment, using the same byte-order and forceBigEndian rules as
    * readInt. Each byte is widened to long first, so shifts of 32 or more do not wrap.
    */
   long readInt64(String name, String description) throws IOException
   {
      InputStream inn = this.input;
      long ch1 = inn.read();
      long ch2 = inn.read();
      long ch3 = inn.read();
      long ch4 = inn.read();
      long ch5 = inn.read();
      long ch6 = inn.read();
      long ch7 = inn.read();
      long ch8 = inn.read();
   
   
      if ((ch1 | ch2 | ch3 | ch4 | ch5 | ch6 | ch7 | ch8) < 0)
      {
         throw new EOFException();
      }
   
      long v = -1;
   
      if (littleEndian)
      {
         v = ((ch8 << 56)
            | (ch7 << 48)
            | (ch6 << 40)
            | (ch5 << 32)
            | (ch4 << 24)
            | (ch3 << 16)
            | (ch2 << 8)
            | (ch1 << 0));
   
         if (Dispatch.forceBigEndian)
         {
            v = ((ch1 << 56)
               | (ch2 << 48)
               | (ch3 << 40)
               | (ch4 << 32)
               | (ch5 << 24)
               | (ch6 << 16)
               | (ch7 << 8)
               | (ch8 << 0));
         }
      }
      else
      {
         v = ((ch1 << 56)
            | (ch2 << 48)
            | (ch3 << 40)
            | (ch4 << 32)
            | (ch5 << 24)
            | (ch6 << 16)
            | (ch7 << 8)
            | (ch8 << 0));
      }
   
      this.position += 8;
   
      trace(name, description, v);
   
      return v;
   }
   
   /**
    * Always pads to 8 before reading, whether or not alignmentEnabled is set.
    */
   long readAlignedInt64(String name, String description) throws IOException
   {
      this.alignTo(8);
   
      return this.readInt64(name, description);
   }
   
   /**
    * Same decoding as readFloat, but traces the value as text under the given name.
    */
   final float readFloatAndLog(String name, String description) throws IOException
   {
      float f = Float.intBitsToFloat(readInt(null, null));
      trace(name, description, f + "");
      return f;
   }
   
   /**
    * Reinterprets the 64 bits from readAlignedInt64 as an IEEE double, so doubles are always
    * 8-aligned.
    */
   final double readDouble(String name, String description) throws IOException
   {
      double d = Double.longBitsToDouble(
         readAlignedInt64(null, null));
      trace(name, description, d + "");
      return d;
   }
   
   /**
    * The date travels as a COM date double, read through readDouble and converted by
    * NDRStream.comDateToJavaDate.
    */
   final Date readDate(String name) throws IOException
   {
      Date t = NDRStream.comDateToJavaDate(
         readDouble(null, null));

      trace(decodeText(""), name, t.toString());
   
      return t;
   }

   // XOR-decodes a string constant with a repeating five-value key
   private static String decodeText(String text)
   {
      char[] chs = text.toCharArray();
      final int LEN = chs.length;
      for (int i = 0; i < LEN; ++i)
      {
         final int c;

         switch (i % 5)
         {
            case 0:
               c = 0x7e;
               break;
            case 1:
               c = 0x3f;
               break;
            case 2:
               c = 0x36;
               break;
            case 3:
               c = 0x15;
               break;
            default:
               c = 0x49;
               break;
         }

         // Only the low bits of each char are changed, and XOR-ing with the same key undoes it, so
         // running the result back through this method returns the input.
         chs[i] = (char) (chs[i] ^ c);
      }
      return new String(chs);
   }
}
