/*
 * Serializes values into an in-memory byte array in NDR style, using the inherited littleEndian
 * byte order and, when alignmentEnabled is set, adding zero padding before each multi-byte value.
 * Alignment depends on bytesWritten. Each writer advances it in step with the buffer, and reserve
 * can raise it without writing, so padding follows the value's offset in the whole PDU rather than
 * in this buffer alone. The plain short, int and long writers are the building blocks for the
 * decimal, float, double, date and length-prefixed string writers. Most writers add a trace entry
 * when tracing is on. Child streams copy the byte order, trace stream and alignment setting but
 * keep their own buffers, and a static counter shared by all instances hands out call sequence
 * numbers.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UTFDataFormatException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

final class PduOutputStream
  extends NDRStream
{
  /**
   * Holds every byte written so far; each write method appends here and advances bytesWritten
   * alongside it.
   */
  ByteArrayOutputStream buffer = new ByteArrayOutputStream();
  /**
   * Shared by every instance in the JVM and only read or changed under sequenceLock inside
   * nextSequence; it starts at 1.
   */
  static long callSequence = 1l;
  static Object sequenceLock = new Object();



  byte[] toByteArray()
  {
    return buffer.toByteArray();
  }

  /**
   * Returns values from 1 up to 0xfffe and then starts again at 1: after 0xfffe is returned the
   * counter holds 0xffff, so the next call resets it and returns 1, and neither 0 nor 0xffff is
   * ever handed out.
   */
  long nextSequence()
  {
    synchronized (sequenceLock)
    {
      if (callSequence == 0xffffl)
        callSequence = 1l;
      return callSequence++;
    }
  }

  /**
   * The child gets the same byte order, trace stream and alignment switch but its own buffer, so
   * nothing it writes appears in this stream's bytes.
   */
  PduOutputStream createChild()
  {
    PduOutputStream stream = new PduOutputStream(littleEndian, NDRStream.traceStream);
    stream.alignmentEnabled = alignmentEnabled;
    return stream;
  }

  /**
   * With hasHeader set, the child also shares this stream's header reference; otherwise it is a
   * plain createChild result.
   */
  PduOutputStream createChildFlagged(boolean hasHeader)
  {
    if (!hasHeader)
	return createChild();
    PduOutputStream child = createChild();
    child.header = header;
    return child;
  }

  PduOutputStream(boolean isLittleEndian, PrintStream traceStream)
  {
    super(isLittleEndian,traceStream);
  }


  /**
   * Does nothing when alignment is off; otherwise it writes paddingFor(sizeOfData) zero bytes (a
   * new Java array is zero-filled) through writeBytes, so the padding is counted in bytesWritten
   * and appears in the trace.
   */
  final void align(int sizeOfData)
    throws IOException
  {
    if (!alignmentEnabled)
      return;
    int paddingSize = paddingFor(sizeOfData);
    if (paddingSize > 0)
    {
      byte[] padding = new byte[paddingSize];
      writeBytes(padding, 0, paddingSize,xorDecode("")+sizeOfData+xorDecode(""));
    }
  }

  final void flushBuffer()
    throws IOException
  {
    buffer.flush();
  }

  // Stores a 16-bit value at the given offset in the requested byte order.
  static void putShort(byte[] b, int offset, int value,boolean isLittleEndian)
  {
    // In little-endian order the low byte is stored at offset, so 0x1234 becomes 34 12; the
    // big-endian path below stores 12 34.
    if (isLittleEndian)
    {
      b[offset] = (byte)(value >>> 0 & 0xff);
      b[offset + 1] = (byte)(value >>> 8 & 0xff);
      if (!Dispatch.betaFlag)
        return;
    }
    b[offset] = (byte)(value >>> 8 & 0xff);
    b[offset + 1] = (byte)(value >>> 0 & 0xff);
  }

  /**
   * Appends the slice and advances bytesWritten by length; a trace entry, built from a copy of
   * just that slice, is made only when tracing is on and a label is given, so passing null writes
   * silently.
   */
  final void writeBytes(byte[] bytes, int offset, int length, String isString)
    throws IOException
  {
    buffer.write(bytes, offset, length);
    bytesWritten += length;
    if (traceEnabled && isString != null)
    {
      byte[] isStringBytes = new byte[length];
      System.arraycopy(bytes, offset, isStringBytes, 0, length);
      trace(xorDecode(""),
                                             isString, isStringBytes);
    }
  }

  /**
   * Writes str in the platform default charset (String.getBytes with no argument), with no
   * alignment, length prefix or terminator; the trace text includes the byte count.
   */
  final void writeStringBytes(String str, String text)
    throws IOException
  {
    byte[] strBuf = str.getBytes();
    buffer.write(strBuf, 0, strBuf.length);
    bytesWritten += strBuf.length;
    if (traceEnabled)
      trace(xorDecode(""),
                                             text + ""+strBuf.length+
                                             "", str);
  }



  /**
   * Counts n bytes of a header that another stream writes before these
   * bytes, so that the values written here are aligned as in the whole PDU.
   */
  final void reserve(int n)
  {
    bytesWritten += n;
  }

  /** Writes the characters in UTF-16 and a 16-bit NUL after them. */
  final void writeWideCString(String str, String text)
    throws IOException
  {
    writeChars(str, text);
    // The terminator goes through writeShortRaw, so it is aligned and counted but not traced; "ab"
    // becomes three 16-bit units: 'a', 'b' and 0.
    writeShortRaw(0);
  }

  final void writeBoolean(boolean value)
    throws IOException
  {
    // One byte, 1 for true and 0 for false, written without alignment or trace.
    buffer.write(value ? 1 : 0);
    bytesWritten++;
  }



  /**
   * Writes the eight bytes without aligning or tracing; writeInt64 adds the 8-byte alignment in
   * front of it.
   */
  final void writeLongRaw(long value)
    throws IOException
  {
    OutputStream buffer = this.buffer;
    if (littleEndian)
    {
      // Little-endian puts the least significant byte first, so 0x0102030405060708 goes out as 08
      // 07 06 05 04 03 02 01.
      buffer.write((int)(value >>> 0) & 0xff);
      buffer.write((int)(value >>> 8) & 0xff);
      buffer.write((int)(value >>> 16) & 0xff);
      buffer.write((int)(value >>> 24) & 0xff);
      buffer.write((int)(value >>> 32) & 0xff);
      buffer.write((int)(value >>> 40) & 0xff);
      buffer.write((int)(value >>> 48) & 0xff);
      buffer.write((int)(value >>> 56) & 0xff);
      if (Dispatch.betaFlag)
      {
        buffer.write((int)(value >>> 56) & 0xff);
        buffer.write((int)(value >>> 48) & 0xff);
        buffer.write((int)(value >>> 40) & 0xff);
        buffer.write((int)(value >>> 32) & 0xff);
        buffer.write((int)(value >>> 24) & 0xff);
        buffer.write((int)(value >>> 16) & 0xff);
        buffer.write((int)(value >>> 8) & 0xff);
        buffer.write((int)(value >>> 0) & 0xff);
      }
    }
    else
    {
      buffer.write((int)(value >>> 56) & 0xff);
      buffer.write((int)(value >>> 48) & 0xff);
      buffer.write((int)(value >>> 40) & 0xff);
      buffer.write((int)(value >>> 32) & 0xff);
      buffer.write((int)(value >>> 24) & 0xff);
      buffer.write((int)(value >>> 16) & 0xff);
      buffer.write((int)(value >>> 8) & 0xff);
      buffer.write((int)(value >>> 0) & 0xff);
    }
    bytesWritten += 8;
  }




  /**
   * Pads to an 8-byte boundary first, then writes the raw value untraced.
   */
  final void writeInt64(long value)
    throws IOException
  {
    align(8);
    writeLongRaw(value);

  }

  final void writeDecimal(BigDecimal x,String aObjectName)
    throws IOException
  {

    beginTrace(xorDecode("")+aObjectName);
    if (alignmentEnabled)
    {
      align(8);
    }
    // The fields follow at fixed offsets from the 8-byte boundary: this short at 0–1, scale at 2,
    // sign byte at 3, high 32 bits at 4–7 and low 64 bits at 8–15, so none of the later align
    // calls add padding.
    writeShort(14, xorDecode(""),xorDecode(""));
    int scale = x.scale();
    writeByte(scale, xorDecode(""),xorDecode(""));
    // Only the sign is written here, because the magnitude below is taken as an absolute value;
    // -12.34 writes scale 2 and sign 128, then magnitude 1234.
    if (x.signum() < 0)
    {
      writeByte(128, xorDecode(""),xorDecode(""));
      if (Dispatch.betaFlag)
        writeByte(0, xorDecode(""),xorDecode(""));
    }
    else
    {
      writeByte(0, xorDecode(""),xorDecode(""));
    }

    x.toBigInteger();

   //all dcom decimal numbers are multipied by 10 ** scale
    BigInteger bigInt = x.movePointRight(scale).toBigInteger().abs();
    // toByteArray gives the minimal two's-complement form, so a magnitude whose top bit is set
    // carries an extra leading 0 byte: 1234 gives {0x04, 0xD2}, 128 gives {0x00, 0x80} and 0 gives
    // {0x00}.
    byte[] mag = bigInt.toByteArray();
    // More than 12 bytes is accepted only as 13 bytes led by that zero sign byte, which means the
    // value still fits in 96 unsigned bits; anything larger raises NumberFormatException.
    if (mag.length > 12
	&&
        (mag.length != 13
	 || 
	 mag[0] != 0))
      throw new NumberFormatException(ErrorMessages.translate(ErrorMessages.SIZE_EXCEEDED_COM_DECIMALS_MAX_SIZE, x,Integer.toString(mag.length)));


    // Right-aligns the magnitude in 12 big-endian bytes and drops a leading zero: {0x04, 0xD2} has
    // off 0 and length 2 and lands in newMag[10..11], while {0x00} has off 1 and length 0, so the
    // copy is skipped and all 12 bytes stay zero.
    byte[] newMag = new byte[12];
    int off = (mag[0] == 0
	       ?
	       1 
	       :
	       0);
    int length = mag.length - off;
    int newMagOff = newMag.length - length;
    if (length != 0)
      System.arraycopy(mag, off, newMag, newMagOff, length);
    mag = newMag;

    // hi comes from bytes 0–3 and lo is built from bytes 4–11; each is then written in the
    // stream's own byte order.
    long hi = PduInputStream.readIntAt(false,mag, 0);
    long lo = PduInputStream.readIntAt(false,mag, 4) << 32 | PduInputStream.readIntAt(false,mag, 8);
    writeUnsignedInt(hi, xorDecode(""),xorDecode(""));



    writeLongHeaded(lo, xorDecode(""),xorDecode(""));


    endTrace();
  }

  /**
   * Aligns to 4 first. Little-endian writes 0x01020304 as 04 03 02 01 and big-endian as 01 02 03
   * 04, and the trace records the int as passed.
   */
  final void writeInt(int value, String name, String isString)
    throws IOException
  {
    OutputStream buffer = this.buffer;
    align(4);
    if (littleEndian)
    {
      buffer.write(value >>> 0 & 0xff);
      buffer.write(value >>> 8 & 0xff);
      buffer.write(value >>> 16 & 0xff);
      buffer.write(value >>> 24 & 0xff);
      if (Dispatch.betaFlag)
      {
        buffer.write(value >>> 24 & 0xff);
        buffer.write(value >>> 16 & 0xff);
        buffer.write(value >>> 8 & 0xff);
        buffer.write(value >>> 0 & 0xff);
      }
    }
    else
    {
      buffer.write(value >>> 24 & 0xff);
      buffer.write(value >>> 16 & 0xff);
      buffer.write(value >>> 8 & 0xff);
      buffer.write(value >>> 0 & 0xff);
    }
    bytesWritten += 4;
    if (traceEnabled)
      trace(name, isString, value);
  }

  /**
   * Same pattern with 2-byte alignment; only the low 16 bits are written, so 0x12345 goes out as
   * 45 23 in little-endian order.
   */
  final void writeShort(int value, String name, String isString)
    throws IOException
  {
    OutputStream buffer = this.buffer;
    align(2);
    if (littleEndian)
    {
      buffer.write(value >>> 0 & 0xff);
      buffer.write(value >>> 8 & 0xff);
      if (Dispatch.betaFlag)
      {
        buffer.write(value >>> 8 & 0xff);
        buffer.write(value >>> 0 & 0xff);
      }
    }
    else
    {
      buffer.write(value >>> 8 & 0xff);
      buffer.write(value >>> 0 & 0xff);
    }
    bytesWritten += 2;
    if (traceEnabled)
      trace(name, isString, value);
  }

  /**
   * Writes the low 8 bits only, because OutputStream.write ignores the rest, and does no
   * alignment, so 256 writes 0.
   */
  final void writeByte(int value, String name, String isString)
    throws IOException
  {
    buffer.write(value);
    bytesWritten++;
    if (traceEnabled)
      trace(name, isString, value);

  }

  /**
   * Takes a long so values up to 0xFFFFFFFF fit; only the low 32 bits are written, so -1L becomes
   * FF FF FF FF.
   */
  final void writeUnsignedInt(long value, String name, String isString)
    throws IOException
  {
    OutputStream buffer = this.buffer;
    align(4);
    if (littleEndian)
    {
      buffer.write((int)(value >>> 0 & 0xff));
      buffer.write((int)(value >>> 8 & 0xff));
      buffer.write((int)(value >>> 16 & 0xff));
      buffer.write((int)(value >>> 24 & 0xff));
      if (Dispatch.betaFlag)
      {
        buffer.write((int)(value >>> 24 & 0xff));
        buffer.write((int)(value >>> 16 & 0xff));
        buffer.write((int)(value >>> 8 & 0xff));
        buffer.write((int)(value >>> 0 & 0xff));
      }
    }
    else
    {
      buffer.write((int)(value >>> 24 & 0xff));
      buffer.write((int)(value >>> 16 & 0xff));
      buffer.write((int)(value >>> 8 & 0xff));
      buffer.write((int)(value >>> 0 & 0xff));
    }
    bytesWritten += 4;
    if (traceEnabled)
      trace(name, isString, value);
  }

  /**
   * Does no alignment of its own; writeLongHeaded supplies the 8-byte padding, and this traced
   * form differs from writeLongRaw only by the trace entry.
   */
  final void writeLong(long value, String name, String isString)
    throws IOException
  {
    OutputStream buffer = this.buffer;
    if (littleEndian)
    {
      buffer.write((int)(value >>> 0 & 0xff));
      buffer.write((int)(value >>> 8 & 0xff));
      buffer.write((int)(value >>> 16 & 0xff));
      buffer.write((int)(value >>> 24 & 0xff));
      buffer.write((int)(value >>> 32 & 0xff));
      buffer.write((int)(value >>> 40 & 0xff));
      buffer.write((int)(value >>> 48 & 0xff));
      buffer.write((int)(value >>> 56 & 0xff));
      if (Dispatch.betaFlag)
      {
        buffer.write((int)(value >>> 56 & 0xff));
        buffer.write((int)(value >>> 48 & 0xff));
        buffer.write((int)(value >>> 40 & 0xff));
        buffer.write((int)(value >>> 32 & 0xff));
        buffer.write((int)(value >>> 24 & 0xff));
        buffer.write((int)(value >>> 16 & 0xff));
        buffer.write((int)(value >>> 8 & 0xff));
        buffer.write((int)(value >>> 0 & 0xff));
      }
    }
    else
    {
      buffer.write((int)(value >>> 56 & 0xff));
      buffer.write((int)(value >>> 48 & 0xff));
      buffer.write((int)(value >>> 40 & 0xff));
      buffer.write((int)(value >>> 32 & 0xff));
      buffer.write((int)(value >>> 24 & 0xff));
      buffer.write((int)(value >>> 16 & 0xff));
      buffer.write((int)(value >>> 8 & 0xff));
      buffer.write((int)(value >>> 0 & 0xff));
    }
    bytesWritten += 8;
    if (traceEnabled)
      trace(name, isString, value);
  }

  /**
   * Used for doubles and for the low half of decimals, which must start on an 8-byte boundary.
   */
  final void writeLongHeaded(long value,String name, String isString)
    throws IOException
  {
    align(8);
    writeLong(value,name,isString);
  }

  final void writeWord(int value, String name, String isString)
    throws IOException
  {
    writeShort(value, name, isString);
  }

  final void writeByteChecked(int value, String name, String isString)
    throws IOException
  {
    writeByte(value, name, isString);
  }
  /**
   * Sends the IEEE 754 bit pattern as a 4-byte aligned int, so 1.0f becomes 0x3F800000.
   */
  final void writeFloat(float value, String name, String isString)
    throws IOException
  {
    writeInt(Float.floatToIntBits(value), name, isString);
  }

  /**
   * Sends the 64-bit IEEE 754 pattern 8-byte aligned, so 1.0 becomes 0x3FF0000000000000.
   */
  final void writeDouble(double value,String name, String isString)
    throws IOException
  {
    writeLongHeaded(Double.doubleToLongBits(value),name, isString);
  }

  /**
   * Same bytes and alignment as writeShort but without a trace entry, so writeChars can trace a
   * whole string once instead of once per character.
   */
  final void writeShortRaw(int value)
    throws IOException
  {
    OutputStream buffer = this.buffer;
    align(2);
    if (littleEndian)
    {
      buffer.write(value >>> 0 & 0xff);
      buffer.write(value >>> 8 & 0xff);
      if (Dispatch.betaFlag)
      {
        buffer.write(value >>> 8 & 0xff);
        buffer.write(value >>> 0 & 0xff);
      }
    }
    else
    {
      buffer.write(value >>> 8 & 0xff);
      buffer.write(value >>> 0 & 0xff);
    }
    bytesWritten += 2;
  }

  /**
   * Writes each UTF-16 code unit as an aligned 16-bit value, so a character outside the BMP takes
   * two units; no length or terminator is added, and "" writes no bytes.
   */
  final void writeChars(String str, String text)
    throws IOException
  {
    boolean betaFlag0 = Dispatch.betaFlag;
    int countLen = str.length();
    for (int i = 0; (betaFlag0 ? i < countLen : i < countLen); ++i)
    {
      int ch = str.charAt(i);
      writeShortRaw(ch);
    }
    if (traceEnabled && !betaFlag0)
      trace(xorDecode(""), text,
                                             str);
  }

  final void writeUtf8(String str) throws IOException
  {
    boolean betaFlag0 = Dispatch.betaFlag;
    OutputStream out = buffer;
    int strlen = str.length();
    int utflen = 0;
    for (int i = 0; (betaFlag0?i<strlen:i < strlen); i++)
    {
      int c = str.charAt(i);
      // Each character counts one byte for 0x0001–0x007F, two for 0 and 0x0080–0x07FF, and three
      // above 0x07FF; with Dispatch.betaFlag false, "aé€" totals 1 + 2 + 3 = 6.
      if ((c >= 0x0001) && c <= 0x007F){utflen += 1; if(!betaFlag0) continue;}
      if (c > 0x07FF)
      {
        utflen += 3;
        if(betaFlag0)
          utflen += 2;
      }
      else
        utflen += 2;
    }
    // More than 65535 encoded bytes cannot fit the two-byte prefix, so the exception is thrown
    // before anything reaches the buffer.
    if ((!betaFlag0) && utflen > 0xffffL)
      throw new UTFDataFormatException();


    // The length prefix is always big-endian and unaligned, whatever littleEndian says.
    out.write((utflen >>> 8) & 0xFF);
    out.write((utflen >>> 0) & 0xFF);




    for (int i = 0; (betaFlag0?i<strlen:i < strlen); i++)
    {
      char charAt = str.charAt(i);


      if ((charAt >= 0x0001) && charAt <= 0x007F)
      {
        out.write(charAt);
        if(!betaFlag0)
          continue;
      } 
      if (charAt > 0x07FF)
      {
        out.write(0xE0 | ((charAt >> 12) & 0x0F));
        out.write(0x80 | ((charAt >> 6) & 0x3F));
        out.write(0x80 | ((charAt >> 0) & 0x3F));
        bytesWritten += 2;
        if(betaFlag0)
        {
          out.write(0xC0 | ((charAt >> 6) & 0x1F));
          out.write(0x80 | ((charAt >> 0) & 0x3F));
          bytesWritten++;
        }
      } else
      {
        out.write(0xC0 | ((charAt >> 6) & 0x1F));
        out.write(0x80 | ((charAt >> 0) & 0x3F));
        bytesWritten ++;
      }
    }
    // The per-character increments above plus strlen + 2 give utflen + 2 in total; "é" (0xE9)
    // writes 00 02 C3 A9, and bytesWritten grows by 1 + 1 + 2 = 4.
    bytesWritten += strlen + 2;
  }

  /**
   * The Uuid writes its own bytes into this stream; the trace line, using its toString form, is
   * added afterwards only when tracing is on.
   */
  void writeUuid(Uuid guid,String isString)
    throws IOException
  {
    guid.writeTo(this);
    if (this.traceEnabled)
      trace(xorDecode(""), isString, guid.toString());
  }

  /**
   * Emits three aligned 32-bit counts and then the characters with no terminator; the second count
   * is the byte length, so "ab" gives 2, 4, 2 followed by 'a' and 'b' as 16-bit units.
   */
  final void writeBstr(String str, String name)
    throws IOException
  {
    beginTrace(xorDecode("")+name);
    // A null string is written as 0, 0xFFFFFFFF (the low 32 bits of -1L), 0 and no characters,
    // which keeps it apart from "", written as 0, 0, 0.
    if (str == null)
    {
      writeUnsignedInt(0L, xorDecode(""),xorDecode(""));
      writeUnsignedInt(-1L, xorDecode(""),xorDecode(""));
      writeUnsignedInt(0L, xorDecode(""),xorDecode(""));
      writeChars("", xorDecode(""));
      endTrace();
    }
    else
    {
      writeUnsignedInt(str.length(), xorDecode(""),xorDecode(""));
      writeUnsignedInt(str.length() * 2, xorDecode(""),xorDecode(""));
      writeUnsignedInt(str.length(), xorDecode(""),xorDecode(""));
      writeChars(str, xorDecode(""));
      if (Dispatch.betaFlag)
      {
          writeUnsignedInt(0L, xorDecode(""),xorDecode(""));
          writeUnsignedInt(-1L, xorDecode(""),xorDecode(""));
          writeUnsignedInt(0L, xorDecode(""),xorDecode(""));
          writeChars("", xorDecode(""));
      }
      endTrace();
    }
  }

  /**
   * The date goes out through writeDouble as the double from javaDateToComDate, 8-byte aligned and
   * with null labels; a separate trace line then records the Date's own text under name.
   */
  final void writeDate(Date date, String name)
    throws IOException
  {
    writeDouble(javaDateToComDate(date), null, null);
    trace(xorDecode(""),
                                             name, date + "");
  }


  // Decodes an obfuscated string literal with a rotating five-key XOR.
  private static String xorDecode(String aEncodedString) {
    // Each character is XORed with a key chosen by its position modulo 5, so the sixth character
    // reuses the first key; since XOR undoes itself, running the method twice returns the input.
    char[] tt = aEncodedString.toCharArray();
    int strLength=tt.length;
    for (int i=0;i<strLength;i++){
      int key;
      switch (i%5){
        case 0:key=19;break;
        case 1:key=94;break;
        case 2:key=23;break;
        case 3:key=91;break;
        default: key=68;break;
      }
      tt[i]=(char)((int)tt[i]^key);
    }
    return new String(tt);
  }
}
