/*
 * Enumerates either the keys or the values of a chained hash bucket array. It walks buckets from
 * the highest index down and follows each entry's next link within a bucket. hasMoreElements and
 * nextElement share bucketIndex and nextEntry, so hasMoreElements only pre-loads the next bucket
 * head, and nextElement also works when called without it.
 */
package com.lantelio.jintegra;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class BucketEnumerator implements Enumeration
{
    /**
     * True to return entry keys, false to return entry values.
     */
    boolean keys;

    int bucketIndex;
    HashEntry[] buckets;
    HashEntry nextEntry;

    BucketEnumerator(HashEntry[] buckets, boolean keys)
    {
        this.buckets = buckets;
        this.keys = keys;
        // Starts one past the last bucket because every read decrements first.
        this.bucketIndex = buckets.length;
    }

    public boolean hasMoreElements()
    {
        if( this.nextEntry != null )
        {
            return true;
        }

        while( true )
        {
            // The test uses the value before the decrement, so bucket 0 is still visited.
            if( this.bucketIndex-- <= 0 )
            {
                break;
            }

            this.nextEntry = this.buckets[this.bucketIndex];
            if( this.nextEntry != null )
            {
                return true;
            }
        }

        return false;
    }

    public Object nextElement()
    {
        if( this.nextEntry == null )
        {
            while( this.bucketIndex-- > 0 )
            {
                this.nextEntry = this.buckets[this.bucketIndex];
                if( this.nextEntry != null )
                {
                    break;
                }
            }
        }

        if( this.nextEntry != null )
        {
            HashEntry entry = this.nextEntry;

            // Advances along the chain before returning, so the next call continues in the same
            // bucket.
            this.nextEntry = entry.next;

            return this.keys ? entry.key : entry.value;
        }

        // Reached only after every bucket and chain is exhausted.
        throw new NoSuchElementException(xorDecode(""));
    }

    // Decodes an obfuscated string literal with a repeating five-value XOR key.
    private static String xorDecode(String data)
    {
        char[] out = data.toCharArray();

        for( int i = 0, n = out.length; i < n; i++ )
        {
            out[i] ^= (char)((i % 5) == 0 ? ' ' :
							(i % 5) == 1 ? 29 :
							(i % 5) == 2 ? 44 :
							(i % 5) == 3 ? 'b' :
							'J');
        }

        return new String(out);
    }

}
