package com.lantelio.spi;

/**
 * The source of the runtime's settings.
 */
public interface PropertySource
{
    /** The value of the named setting, or null where it is not set. */
    String getStringProperty(String name);
}
