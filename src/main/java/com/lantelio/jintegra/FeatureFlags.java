package com.lantelio.jintegra;

import com.lantelio.spi.Manager;
import com.lantelio.spi.PropertySource;

//-------------------------------------------------------------------------
/**
 * Reads the library's settings from a PropertySource.
 **/
//=========================================================================
class FeatureFlags
    {

    /**
     * Source of the property values read by this class.
     */
    private static PropertySource settings =
            (PropertySource) Manager.get( FeatureFlags.managerClass == null
                    ? ( FeatureFlags.managerClass = loadClass(decodeString("")))
                    : FeatureFlags.managerClass,
                      FeatureFlags.propertySourceClass == null
                    ? ( FeatureFlags.propertySourceClass = loadClass( decodeString("")))
                    : FeatureFlags.propertySourceClass);

    static Class managerClass;
    static Class propertySourceClass;

    static String getDefaultString()
        {
        return getStringSetting( decodeString(""));
        }

    static boolean isFlagB()
        {
        return hasSetting( decodeString(""));
        }

    static boolean isFlagC()
        {
        return hasSetting( decodeString(""));
        }

    static boolean isFlagD()
        {
        return hasSetting( decodeString(""));
        }

    static boolean isFlagE()
        {
        return hasSetting( decodeString(""));
        }

    static int getIntFlagF()
        {
        return getIntSetting( decodeString(""), -1);
        }

    static int getIntFlagG()
        {
        return getIntSetting( decodeString(""), -1);
        }

    static long getLongFlagH()
        {
        return getLongSetting( decodeString(""), 0);
        }

    static int getIntFlagI()
        {
        return getIntSetting( decodeString(""), 0);
        }

    static long getTimeoutMillis()
        {
        return getLongSetting( decodeString(""), 5*60*1000);
        }

    static String getStringK()
        {
        return getStringSetting( decodeString(""));
        }

    static boolean isFlagL()
        {
        return hasSetting( decodeString(""));
        }

    static int getRetryCount()
        {
        return getIntSetting( decodeString(""), 20);
        }

    static boolean isFlagN()
        {
        return hasSetting( decodeString(""));
        }

    static boolean isFlagO()
        {
        return hasSetting( decodeString(""));
        }

    static boolean isFlagP()
        {
        return hasSetting( decodeString(""));
        }

    static boolean isFlagQ()
        {
        return hasSetting( decodeString(""));
        }

    static boolean isFlagR()
        {
        return hasSetting( decodeString(""));
        }

    static int getIntOrRandomPort( int defaultVal)
        {
        //-1 means pick a random value between 1025 and 4024
        int defaultPort = defaultVal == -1
                            ? (int)1025 + (int)( Math.random()*3000)
                            : defaultVal;
        //a configured value overrides the default
        int actualPort = getIntSetting( decodeString(""), defaultPort);
        return actualPort;
        }

    static boolean isFlagS()
        {
        return hasSetting( decodeString(""));
        }

    static String getStringT()
        {
        return getStringSetting( decodeString(""));
        }

    static int getIntU()
        {
        return getIntSetting( decodeString(""), 0);
        }

    static boolean isFlagV()
        {
        return hasSetting( decodeString(""));
        }

    static boolean isFlagW()
        {
        return hasSetting( decodeString(""));
        }

    static boolean isFlagX()
        {
        return hasSetting( decodeString(""));
        }

    static String getStringY()
        {
        return getStringSetting( decodeString(""));
        }

    static int getIntZ()
        {
        return getIntSetting( decodeString(""), 0);
        }

    static boolean isFlagA()
        {
        return hasSetting( decodeString(""));
        }

    static boolean isFlagBB()
        {
        return hasSetting( decodeString(""));
        }

    static boolean isFlagCC()
        {
        return hasSetting( decodeString(""));
        }

    static boolean isFlagDD()
        {
        return hasSetting( decodeString(""));
        }

    static boolean isFlagEE()
        {
        return hasSetting( decodeString(""));
        }

    // returns the number before the separator in the setting for propertyName, or 100 if unset
    static int getFirstIntPart( String propertyName)
        {
        String s = getStringSetting( new StringBuffer().append( decodeString("") )
                                .append( propertyName).toString());

        if ( s != null)
            {
            String firstPart = s.substring( 0, s.indexOf( ""));
            return Integer.parseInt( firstPart);
            }
        else
            return 100;
        }

    // returns the number after the separator in the setting for propertyName, or 100 if unset
    static int getSecondIntPart( String propertyName)
        {
        String s = getStringSetting( new StringBuffer().append( decodeString("") )
                                .append( propertyName).toString());
        if ( s != null)
            {
            String secondPart = s.substring( s.indexOf( "")+1);
            return Integer.parseInt( secondPart);
            }
        else
            return 100;
        }

    static String getStringF()
        {
        String value = getStringSetting( decodeString(""));
        if ( value != null)
            return value;
        else
            return getStringSetting( decodeString(""));
        }

    static int getIntG()
        {
        return getIntSetting( decodeString(""), 0 );
        }

    static boolean isFlagH()
        {
        return hasSetting( decodeString(""));
        }

    static long getLongI()
        {
        return getLongSetting( decodeString(""), 0);
        }

    static boolean isFlagJ()
        {
        return hasSetting( decodeString(""));
        }

    static boolean isFlagK()
        {
        return hasSetting( decodeString(""));
        }

    static boolean isFlagL2()
        {
        return hasSetting( decodeString(""));
        }

    static boolean isFlagM()
        {
        return hasSetting( decodeString(""));
        }

    //=========================================================================
    private static String getStringSetting( String id)
    //=========================================================================
        {
        return settings.getStringProperty( id);
        }

    //=========================================================================
    private static int getIntSetting( String id, int defaultValue)
    //=========================================================================
        {
        try {
            String val = getStringSetting( id);
            if ( val != null)
                return Integer.parseInt( val);
            else
                return defaultValue;
            }
        catch ( Throwable e)
            {
            // Ignore when setting is not a valid number.
            return defaultValue;
            }
        }

    //=========================================================================
    private static long getLongSetting( String id, long defaultValue)
    //=========================================================================
        {
        try {
            String val = getStringSetting( id);
            if ( val != null)
                return Long.parseLong( val);
            else
                return defaultValue;
            }
        catch ( Throwable e)
            {
            // Ignore when setting is not a valid number.
            return defaultValue;
            }
        }

    //=========================================================================
    private static boolean hasSetting( String id)
    //=========================================================================
        {
        // Note: any value counts as set.
        return getStringSetting( id) != null;
        }

    static Class loadClass(String className)
        {
        try
            {
            return Class.forName(className);
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        }

    /**
     * Decodes a string that was encoded with a rotating XOR key.
     */
    private static String decodeString( String main)
        {
        char[] chars = main.toCharArray();
        final int len = chars.length;
        int i = 0;
        while (i < len)
            {
            char ch = chars[i];
            int key;
            switch (i % 5)
                {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 61;
                }
            chars[i] = (char) (ch^key);
            i++;
            }
        return new String(chars);
        }
    }
