package com.lantelio.jintegra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * In-process mode. Only Jvm loads here: Dispatch, ObjectProxy (so NativeObjectProxy),
 * ObjectProxyRegistry and ConnectionPoint's constructor stop on hidden strings, and the
 * native library does not exist.
 */
public class NativeTest
{
    /**
     * Registering a JVM makes it found by its name and the current one, then wakes the
     * threads waiting for it: that stops here at the hidden name of the monitor class
     * (NativeInitInproc.wakeWaiters), after the JVM is registered.
     */
    @Test
    public void registerRecordsTheJvmThenWakesTheWaiters()
    {
        assertNull(Jvm.find("native-test"));
        try
        {
            Jvm.register("native-test");
            fail("the monitor's class name is a hidden string");
        }
        catch (NoClassDefFoundError e)
        {
            assertEquals("wakeWaiters", e.getStackTrace()[1].getMethodName());
        }
        Jvm jvm = Jvm.find("native-test");
        assertNotNull(jvm);
        assertSame(jvm, Jvm.current());
    }
}
