package com.lantelio.jintegra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

/*
 * Left out, as they can not load here: the listener's licence refusal (PDUManagerImpl.java:35
 * initialises FeatureFlags, whose class lookup by hidden name fails at FeatureFlags.java:19),
 * a bind and a request fed to PduConnection (the bind stops at RpcBindPdu.java:12, whose Uuid
 * initialises FeatureFlags at Uuid.java:62; a request follows a bind) and the executor's
 * workers (ThreadGroups.java:16 initialises FeatureFlags).
 */
public class ServerConnectionTest
{
    // the export table: keys by identity, as two equal Java objects are two COM objects
    @Test
    public void exportTableMatchesKeysByIdentity()
    {
        JHashtable table = new JHashtable();
        // These are two distinct objects that are equals() to each other. Keyed by identity, both
        // entries stay.
        String first = new String("target");
        String second = new String("target");
        table.put(first, "one");
        table.put(second, "two");
        assertEquals("one", table.get(first));
        assertEquals("two", table.get(second));
        table.remove(first);
        assertNull(table.get(first));
        assertEquals("two", table.get(second));
    }

    // the sweeper's walk: every export is seen, in a grown table, while exports are released
    @Test
    public void enumerationSeesAllExportsWhileTheyAreRemoved()
    {
        JHashtable table = new JHashtable();
        // 300 entries make the table grow. The values are distinct, so the size of seen counts
        // every export that was visited once.
        Object[] keys = new Object[300];
        for (int i = 0; i < keys.length; i++)
            table.put(keys[i] = new Object(), new Integer(i));
        Set seen = new HashSet();
        for (Enumeration e = table.elements(); e.hasMoreElements();)
        {
            Integer value = (Integer) e.nextElement();
            seen.add(value);
            // The entry just handed out is removed mid-walk. The walk must neither skip nor repeat
            // the entries that remain.
            table.remove(keys[value.intValue()]);
        }
        assertEquals(keys.length, seen.size());
        assertFalse(table.elements().hasMoreElements());
    }

    // an export let go is told to the Unreferenced listeners
    @Test
    public void releasedObjectIsToldToListeners()
    {
        final Object[] told = new Object[1];
        Unreferenced listener = new Unreferenced()
        {
            public void objectUnreferenced(Object obj)
            {
                told[0] = obj;
            }
        };
        // The listener list is static, so the finally block takes this listener off again and
        // later releases are not reported to it.
        Cleaner.addUnreferencedListener(listener);
        try
        {
            Object target = new Object();
            Cleaner.release(target);
            // The assertion comes straight after release, so the listener must be told before
            // release returns.
            assertSame(target, told[0]);
        }
        finally
        {
            Cleaner.listeners.removeElement(listener);
        }
    }
}
