package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * A COM error: the HRESULT of a failed call, with the description and the
 * source of the error information that came with it. A Java object called
 * from COM throws it to return its code to the caller.
 */
public class AutomationException extends IOException
{
    private long code;
    private String description;
    String source;

    public AutomationException(long code)
    {
        // A null description makes getMessage look the text up by code.
        this(code, null);
    }

    public AutomationException(long code, String description)
    {
        this.code = code;
        this.description = description;
    }

    /** A copy of the given exception, carrying its code, description and source. */
    static AutomationException copyOf(AutomationException e)
    {
        AutomationException copy = new AutomationException(e.code, e.description);
        // source has no constructor parameter, so it is copied separately.
        copy.source = e.source;
        return copy;
    }

    public long getCode()
    {
        return code;
    }

    public String getDescription()
    {
        return description;
    }

    public String getSource()
    {
        return source;
    }

    /** The code, with the description or else the text ErrorMessages holds for the code. */
    public String getMessage()
    {
        String text = description != null ? description : textOf(code);
        // For example, 0x80004005 with no description gives "0x80004005", followed by " - " and
        // the text of _0X80004005L if ErrorMessages has that field.
        return "0x" + Long.toHexString(code) + (text == null ? "" : " - " + text);
    }

    // ErrorMessages names the text of a code _<decimal>L, of an HRESULT _0X<HEX>L
    private static String textOf(long code)
    {
        // Codes up to 0xFFFF take the decimal form: 5 gives _5L, and 0x80070005 gives
        // _0X80070005L.
        String name = code > 0xffffL
            ? "_0X" + Long.toHexString(code).toUpperCase() + "L"
            : "_" + code + "L";
        try
        {
            Field field = ErrorMessages.class.getField(name);
            return (String)field.get(null);
        }
        catch (Exception e)
        {
            // Any failed lookup, including a missing field, gives no text rather than an
            // exception.
            return null;
        }
    }
}
