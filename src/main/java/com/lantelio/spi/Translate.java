package com.lantelio.spi;

/**
 * Translates a message text, found under its field name, into another language.
 */
public interface Translate
{
    /**
     * Returns the translated text; name is the message's field name.
     */
    String textOf(String name, String text);
}
