package com.lantelio.spi;

import java.io.PrintStream;

/**
 * The default logger: writes each line to the suggested stream, or nowhere
 * until one is suggested.
 */
class StreamLogger implements Logger
{
    /**
     * Stays null until suggestOutput is called; lines written before then are dropped.
     */
    private PrintStream out;

    public synchronized void suggestOutput(PrintStream out)
    {
        this.out = out;
    }

    public synchronized void println(int level, String line)
    {
        // The level is ignored, so every line is written.
        if (out != null)
            out.println(line);
    }

    public synchronized void flush()
    {
        if (out != null)
            out.flush();
    }
}
