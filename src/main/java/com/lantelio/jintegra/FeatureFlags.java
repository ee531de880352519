/*
 * Exposes the library's configuration as typed static getters backed by one PropertySource, which
 * is obtained from Manager when the class initializes. Each getter decodes its key and calls one
 * of four private helpers: hasSetting for presence flags, getStringSetting for raw text, and
 * getIntSetting or getLongSetting for numbers with a default. Values are read from the source on
 * every call without caching, so a change in the source shows up on the next call. Two getters
 * split a composite value into numeric parts, and getCredentials tries a second key when the first
 * is unset.
 */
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

    /**
     * These fields come after settings but have no initializers, so they are still null when the
     * settings initializer runs. That initializer loads both classes and stores them here. A
     * missing class raises NoClassDefFoundError from loadClass and fails the initialization of
     * FeatureFlags.
     */
    static Class managerClass;
    static Class propertySourceClass;

    static String getListenAddress()
        {
        return getStringSetting( decodeString(""));
        }

    static boolean isTcpNoDelay()
        {
        return hasSetting( decodeString(""));
        }

    static boolean isFlagC()
        {
        return hasSetting( decodeString(""));
        }

    static boolean isLegacyUuidFormat()
        {
        return hasSetting( decodeString(""));
        }

    static boolean isAlternateResolveOxidFormat()
        {
        return hasSetting( decodeString(""));
        }

    static int getIntFlagF()
        {
        // Returns -1 when the value is unset or not a valid int, and likewise in getIntFlagG.
        return getIntSetting( decodeString(""), -1);
        }

    static int getIntFlagG()
        {
        return getIntSetting( decodeString(""), -1);
        }

    static long getLogFlushInterval()
        {
        return getLongSetting( decodeString(""), 0);
        }

    static int getSoTimeout()
        {
        return getIntSetting( decodeString(""), 0);
        }

    static long getTimeoutMillis()
        {
        // The default of 5*60*1000 = 300000 milliseconds, five minutes, is used when the value is
        // unset or unparsable.
        return getLongSetting( decodeString(""), 5*60*1000);
        }

    static String getLogFile()
        {
        return getStringSetting( decodeString(""));
        }

    static boolean isAutoRelease()
        {
        return hasSetting( decodeString(""));
        }

    static int getRetryCount()
        {
        // Defaults to 20 when the value is unset or not a valid int.
        return getIntSetting( decodeString(""), 20);
        }

    static boolean isPrefetchEnabled()
        {
        return hasSetting( decodeString(""));
        }

    static boolean useWeakJvmPointer()
        {
        return hasSetting( decodeString(""));
        }

    static boolean useSafeCoArrays()
        {
        return hasSetting( decodeString(""));
        }

    static boolean alignVtblPointers()
        {
        return hasSetting( decodeString(""));
        }

    static boolean showMemory()
        {
        return hasSetting( decodeString(""));
        }

    /**
     * The random default is computed on every call, even when a configured value exists.
     * Math.random() lies in [0,1), so the result ranges from 1025 to 4024; for example, 0.5 gives
     * 1025 + 1500 = 2525. Any other defaultVal, such as 0, passes through unchanged.
     */
    static int getIntOrRandomPort( int defaultVal)
        {
        //-1 means pick a random value between 1025 and 4024
        int defaultPort = defaultVal == -1
                            ? 1025 + (int)( Math.random()*3000)
                            : defaultVal;
        //a configured value overrides the default
        return getIntSetting( decodeString(""), defaultPort);
        }

    static boolean isLogFileTimestamped()
        {
        return hasSetting( decodeString(""));
        }

    static String getStringT()
        {
        return getStringSetting( decodeString(""));
        }

    static int getLogLevel()
        {
        return getIntSetting( decodeString(""), 0);
        }

    static boolean useThreadContext()
        {
        return hasSetting( decodeString(""));
        }

    static boolean isPingDisabled()
        {
        return hasSetting( decodeString(""));
        }

    static boolean isAsyncRelease()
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

    static boolean useMainThreadGroup()
        {
        return hasSetting( decodeString(""));
        }

    // returns the number before the separator in the setting for propertyName, or 100 if unset
    static int getFirstIntPart( String propertyName)
        {
        // The key is a decoded prefix followed by propertyName, so each caller-supplied name
        // selects its own setting.
        String s = getStringSetting( new StringBuffer().append( decodeString("") )
                                .append( propertyName).toString());

        if ( s != null)
            {
            String firstPart = s.substring( 0, s.indexOf( ""));
            // Unlike getIntSetting, nothing here catches parse errors, so a non-numeric part
            // throws to the caller instead of yielding 100.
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
            // The +1 skips the separator itself, so only the text after it is parsed; parse errors
            // again propagate.
            String secondPart = s.substring( s.indexOf( "")+1);
            return Integer.parseInt( secondPart);
            }
        else
            return 100;
        }

    static String getCredentials()
        {
        String value = getStringSetting( decodeString(""));
        // The first key takes precedence and the second is read only when the first is unset; null
        // comes back if neither is set.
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

    static long getKeepAliveDelay()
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
        // Every getter funnels through here, and a null from the source is what the other helpers
        // treat as unset.
        return settings.getStringProperty( id);
        }

    //=========================================================================
    private static int getIntSetting( String id, int defaultValue)
    //=========================================================================
        {
        // Throwable is caught so that any failure while reading or parsing falls back to
        // defaultValue: for example, "abc" yields the default while "42" yields 42.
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
        // Follows the same fallback rule as getIntSetting but parses a long, so a value beyond the
        // int range, such as 3000000000, is accepted.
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

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an unchecked error,
     * which lets it be called from the settings field initializer.
     */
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
        // Uses the same rotating XOR as the other classes but with this class's own five keys;
        // index 3 uses 80 and index 9 wraps to 61.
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
