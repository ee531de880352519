package com.lantelio.jintegra;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.TimeZone;

/**
 * Common state of the NDR (network data representation) reader and writer:
 * byte order, alignment, the count of bytes read or written and an optional
 * trace of each value.
 */
abstract class NDRStream
{
    /** Trace stream given to the streams that are created without one. */
    static PrintStream traceStream;

    /** Trace stream of the readers that are created for a part of a PDU. */
    static PrintStream defaultLogStream;

    // days from 1899-12-30, day 0 of a COM DATE, to 1970-01-01
    private static final double COM_DATE_EPOCH_DAYS = 25569.0;
    /**
     * 86,400,000 as a double, so the date conversions divide in floating point.
     */
    private static final double MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

    boolean littleEndian;
    boolean alignmentEnabled;

    /** Bytes read so far. */
    int position;

    /** Bytes written so far. */
    int bytesWritten;

    boolean traceEnabled;
    PrintStream log;
    private int traceDepth;

    /** What the stream is read or written for, handed on to its children. */
    Object context;
    Object header;

    NDRStream(boolean littleEndian, PrintStream log)
    {
        this.littleEndian = littleEndian;
        this.log = log;
        // Tracing is on exactly when a log stream is given.
        this.traceEnabled = log != null;
    }

    /** Bytes read or written so far: a reader counts one, a writer the other. */
    int position()
    {
        return position + bytesWritten;
    }

    void setAlignmentEnabled(boolean alignmentEnabled)
    {
        this.alignmentEnabled = alignmentEnabled;
    }

    /** The bytes of padding that put the next value of this size on its boundary. */
    int paddingFor(int size)
    {
        // At position 13, an 8-byte value needs 3 bytes of padding; at 16 it needs none. A size of
        // 0 throws.
        int mod = position() % size;
        return mod == 0 ? 0 : size - mod;
    }

    /**
     * Every beginTrace needs a matching endTrace, or the indentation of later lines drifts.
     */
    void beginTrace(String label)
    {
        if (traceEnabled)
        {
            trace(null, label, "{");
            traceDepth++;
        }
    }

    void endTrace()
    {
        if (traceEnabled)
        {
            traceDepth--;
            trace(null, null, "}");
        }
    }

    void trace(String name, String description, long value)
    {
        if (traceEnabled)
            trace(name, description, value + " (0x" + Long.toHexString(value) + ")");
    }

    void trace(String name, String description, byte[] value)
    {
        if (traceEnabled)
        {
            StringBuffer hex = new StringBuffer();
            for (int i = 0; i < value.length; i++)
                hex.append(Integer.toHexString(0x100 | (value[i] & 0xff)).substring(1)).append(' ');
            trace(name, description, hex.toString());
        }
    }

    void trace(String name, String description, String value)
    {
        if (!traceEnabled || log == null)
            return;
        StringBuffer line = new StringBuffer();
        line.append(position()).append('\t');
        for (int i = 0; i < traceDepth; i++)
            line.append("  ");
        if (name != null)
            line.append(name).append(' ');
        if (description != null)
            line.append(description).append(' ');
        line.append(value);
        log.println(line);
    }

    /** Builds a decimal from the fields of a COM DECIMAL, in their wire order. */
    static BigDecimal toBigDecimal(int scale, int sign, long hi32, long lo64)
    {
        // lo64 is a signed long, so its top bit is added apart from the rest: lo64 -1 gives 2^64 -
        // 1, not -1.
        BigInteger magnitude = BigInteger.valueOf(hi32 & 0xffffffffL).shiftLeft(64)
            .or(BigInteger.valueOf(lo64 >>> 1).shiftLeft(1))
            .or(BigInteger.valueOf(lo64 & 1));
        // Any nonzero sign makes the value negative.
        if (sign != 0)
            magnitude = magnitude.negate();
        // Only the low byte of scale is used.
        return new BigDecimal(magnitude, scale & 0xff);
    }

    /** A COM DATE, in days from 1899-12-30 local time, as a Java date. */
    static Date comDateToJavaDate(double comDate)
    {
        // Days past the epoch in local time, as milliseconds: 25570.0 gives 86,400,000, one day
        // in.
        long local = Math.round((comDate - COM_DATE_EPOCH_DAYS) * MILLIS_PER_DAY);
        // Subtracting the zone offset turns local time into UTC.
        return new Date(local - TimeZone.getDefault().getOffset(local));
    }

    /** A Java date as a COM DATE, in days from 1899-12-30 local time. */
    static double javaDateToComDate(Date date)
    {
        long time = date.getTime();
        // The inverse: UTC plus the zone offset, in days. Nothing is rounded, so milliseconds stay
        // as fractions of a day.
        return (time + TimeZone.getDefault().getOffset(time)) / MILLIS_PER_DAY + COM_DATE_EPOCH_DAYS;
    }
}
