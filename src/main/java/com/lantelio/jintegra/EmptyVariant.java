/*
 * Marks the empty variant type: a class that cannot be instantiated, whose TYPE constant holds a
 * Class loaded by name during class initialization.
 */
package com.lantelio.jintegra;

/**
 * Placeholder for an empty variant.
 */
public class EmptyVariant
{
    /**
     * Class object used as the type marker, loaded by name on first use.
     */
    public static final Object TYPE = EmptyVariant.typeClass == null
        ? (EmptyVariant.typeClass = loadClass( decode2("") ))
        : EmptyVariant.typeClass;
    /**
     * Has no initializer, so it is not reset after the TYPE initializer above stores the loaded
     * class in it.
     */
    static Class typeClass;


    static Class loadClass( String className )
    {
        try
        {
            return Class.forName( className );
        }
        catch( ClassNotFoundException ex )
        {
            // Turns a missing class into NoClassDefFoundError with the same message, so
            // initialization of TYPE fails with an Error rather than a checked exception.
            throw new NoClassDefFoundError( ex.getMessage() );
        }
    }

    private EmptyVariant()
    { }


    // Reverses the XOR obfuscation of string constants.
    private static String decode2(String s)
    {
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
