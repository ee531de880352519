package com.lantelio.spi;

/**
 * The default settings: the JVM's system properties.
 */
class SystemPropertySource implements PropertySource
{
    public String getStringProperty(String name)
    {
        // Each call reads the current value, so later setProperty calls take effect.
        return System.getProperty(name);
    }
}
