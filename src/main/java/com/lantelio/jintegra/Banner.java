package com.lantelio.jintegra;

/**
 * Prints the version banner ahead of the licence messages.
 */
public final class Banner
{
    private Banner()
    {
    }

    public static void printBanner()
    {
        // Printed to standard error, apart from the program's own output.
        System.err.println(BuildInfo.versionBanner);
    }
}
