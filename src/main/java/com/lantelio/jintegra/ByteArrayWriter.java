package com.lantelio.jintegra;

/**
 * Marks the packets that are written into a byte array before they are sent.
 */
interface ByteArrayWriter
{
}
