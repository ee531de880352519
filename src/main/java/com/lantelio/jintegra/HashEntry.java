/*
 * A node in a JHashtable bucket chain, keeping the identity hash so rehash can re-index without
 * the key.
 */
package com.lantelio.jintegra;

/**
 * An entry of a JHashtable bucket.
 */
final class HashEntry
{
    final int hash;
    final Object key;
    Object value;
    HashEntry next;

    HashEntry(int hash, Object key, Object value, HashEntry next)
    {
        this.hash = hash;
        this.key = key;
        this.value = value;
        this.next = next;
    }
}
