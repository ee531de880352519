/*
 * Reads build.properties from this class's package once, when the class initializes, into version
 * and the banner.
 */
package com.lantelio.jintegra;

import java.io.InputStream;
import java.util.Properties;

/**
 * The version of this build, which Maven writes into build.properties.
 */
final class BuildInfo
{
    static final String version;
    static final String versionBanner;

    static
    {
        Properties build = new Properties();
        try
        {
            InputStream in = BuildInfo.class.getResourceAsStream("build.properties");
            // A missing resource or a failed read leaves the properties empty, giving "Version
            // unknown, built unknown".
            if (in != null)
            {
                build.load(in);
                in.close();
            }
        }
        catch (java.io.IOException e)
        {
            // the version stays unknown
        }
        version = build.getProperty("version", "unknown");
        versionBanner = "Version " + version + ", built " + build.getProperty("built", "unknown");
    }
}
