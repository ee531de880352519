package com.lantelio.jintegra;

import java.util.Enumeration;

/**
 * A hashtable that matches its keys by identity (==), not by equals: the table of the
 * exported Java objects, where two equal objects are still two COM objects.
 * A BucketEnumerator walks its values; it goes on safely while the table changes.
 */
class JHashtable
{
    /**
     * The table starts with 101 buckets. Each growth makes 2n + 1, so lengths stay odd: 101, 203,
     * 407.
     */
    private HashEntry[] buckets = new HashEntry[101];
    private int count;

    private static int indexOf(int hash, int length)
    {
        // Clearing the sign bit keeps a negative identity hash in range.
        return (hash & 0x7fffffff) % length;
    }

    synchronized Object get(Object key)
    {
        int hash = System.identityHashCode(key);
        for (HashEntry e = buckets[indexOf(hash, buckets.length)]; e != null; e = e.next)
            if (e.key == key)
                return e.value;
        return null;
    }

    synchronized void put(Object key, Object value)
    {
        int hash = System.identityHashCode(key);
        for (HashEntry e = buckets[indexOf(hash, buckets.length)]; e != null; e = e.next)
        {
            if (e.key == key)
            {
                e.value = value;
                return;
            }
        }
        // The table grows at three quarters full: with 101 buckets, the 76th entry first grows it
        // to 203.
        if (count >= buckets.length * 3 / 4)
            rehash();
        // This is recomputed because the rehash may have changed the length.
        int index = indexOf(hash, buckets.length);
        buckets[index] = new HashEntry(hash, key, value, buckets[index]);
        count++;
    }

    synchronized void remove(Object key)
    {
        int index = indexOf(System.identityHashCode(key), buckets.length);
        for (HashEntry e = buckets[index], prev = null; e != null; prev = e, e = e.next)
        {
            if (e.key == key)
            {
                if (prev == null)
                    buckets[index] = e.next;
                else
                    prev.next = e.next;
                count--;
                return;
            }
        }
    }

    synchronized Enumeration elements()
    {
        // The enumerator gets the array of this moment. A later rehash fills a new array and
        // leaves this one as it is.
        return new BucketEnumerator(buckets, false);
    }

    // new entries in a new array, so that an enumeration of the old one is not disturbed
    private void rehash()
    {
        HashEntry[] old = buckets;
        buckets = new HashEntry[old.length * 2 + 1];
        for (int i = 0; i < old.length; i++)
        {
            for (HashEntry e = old[i]; e != null; e = e.next)
            {
                int index = indexOf(e.hash, buckets.length);
                // Each entry is copied, not relinked, so the old chains stay intact. Order within
                // a bucket reverses.
                buckets[index] = new HashEntry(e.hash, e.key, e.value, buckets[index]);
            }
        }
    }
}
