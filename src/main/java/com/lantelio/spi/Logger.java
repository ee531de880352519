package com.lantelio.spi;

import java.io.PrintStream;

/**
 * Where the runtime's log lines go.
 */
public interface Logger
{
    /** The stream that the runtime would like the lines written to. */
    void suggestOutput(PrintStream out);

    /**
     * Implementations may ignore the level, as StreamLogger does.
     */
    void println(int level, String line);

    void flush();
}
