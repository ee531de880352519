/*
 * Prints the build banner followed by labelled JVM system properties, and offers this component's
 * version and the root version as static getters. Any failure while reading the properties prints
 * a single fallback message instead.
 */
package com.lantelio.jintegra;

/**
 *  For reporting version information. 
 */

public final class Version
{
/**
 *  Report version and JVM information.
 */

public static void main (String[] args) throws Exception
{
    System.out.println (BuildInfo.versionBanner);
	System.out.println ("");
    try {
      System.out.println (
			decodeString ("") + ErrorMessages.IS + " " + System.getProperty (decodeString ("")));
      System.out.println (
			decodeString ("") + ErrorMessages.IS + " " + System.getProperty (decodeString ("")));
      System.out.println (
			decodeString ("") + ErrorMessages.IS + " " + System.getProperty (decodeString ("")));

      System.out.println (
			decodeString ("") + System.getProperty (decodeString ("")));
      // Joins three system properties onto one line after the label.
      System.out.println (
             decodeString ("") + ErrorMessages.IS + " " +
             System.getProperty (decodeString ("")) + "" +
             System.getProperty (decodeString ("")) + "" +
             System.getProperty (decodeString ("")));

    } catch (Throwable t) {
        // Catching Throwable means that a SecurityException from getProperty still produces
        // output.
        System.out.println (ErrorMessages.CANNOT_GET_JVM_VERSION_INFO);
    }
}

/**
 *  This component's version.
 */

public static String getVersion ()
{
    return BuildInfo.version;
}

/**
 *  JIntegra Root version.
 */

public static String getRootVersion ()
{
    return ErrorMessages.ROOT_VERSION;
}

	private static String decodeString (String x)
	{
	char[] r = x.toCharArray (); for (int ri=0,rl=r.length; ri<rl; ri++) { char c = r[ri];
	r[ri] = (char) (c ^ (((ri%5)==0?127:(ri%5)==1?110:(ri%5)==2?17:(ri%5)==3?21:52))); }
	return new String (r); }
}
