package com.lantelio.jintegra;

/**
 * A count of the references held on a remote interface or object, kept in
 * the reference tables of RemObjectExporter and RemRelease.
 */
final class RefCounter
{
    int count;

    RefCounter(int count)
    {
        this.count = count;
    }

    /**
     * Unsynchronized, and n is applied as given, with no check on the resulting count.
     */
    void add(int n)
    {
        count += n;
    }

    void release(int n)
    {
        count -= n;
    }

    public String toString()
    {
        return Integer.toString(count);
    }
}
