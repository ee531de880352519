package com.lantelio.jintegra;

/**
 * The runtime's entry point and the base of the proxies that call a COM object.
 */
public class Dispatch
{
    // branches that the runtime never takes
    static final boolean controlFlag = false;
    static final boolean flowFlag = false;
    static final boolean flowSwitch = false;
    static final boolean altFlow = false;
    static final boolean betaFlag = false;
    static final boolean forceBigEndian = false;
    static final boolean debug = false;
    static final boolean secondaryFlag = false;
    static final boolean fallThrough = false;

    /** What the log reports about the runtime. */
    static String description = BuildInfo.versionBanner;
}
