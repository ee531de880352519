/*
 * Defers the release of a remote object reference. An instance captures an exporter, a Uuid, an
 * object handle and an index, and execute passes them to releaseRef and then to addBatchedRef.
 * Every execution locks one shared class object, so releases from all tasks are serialized. A
 * static disposed flag lets a shutdown cancel tasks that have not yet run.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Executable;

class ReleaseTask implements Executable
{

    private RemObjectExporter releaser;
    private Uuid uuid = null;
    private long objectHandle;
    private int index;
    /**
     * Static, so one setDisposed(true) stops every pending task across all instances; it is
     * checked inside the lock.
     */
    static boolean disposed = false;

    ReleaseTask(RemObjectExporter releaser, Uuid uuid, long objectHandle, int index)
        {
        this.releaser = releaser;
        this.uuid = uuid;
        this.objectHandle = objectHandle;
        this.index = index;
        }

    static void setDisposed(boolean isDisposed)
        {
        disposed = isDisposed;
        }

    static Class lockClass;

    public void execute()
        {
        try
            {
            // all release tasks synchronize on the same class object
            synchronized ( lockClass==null?(lockClass = loadClass(decodeString(""))):lockClass)
                {
                if (disposed)
                    return;
                // releaseRef runs before addBatchedRef and both run under the lock, so no other
                // task can interleave between them.
                releaser.releaseRef(uuid, objectHandle, index);
                releaser.addBatchedRef(uuid, objectHandle, index);
                }
            }
        catch (Exception e)
            {
            // Only Exception is caught here; a NoClassDefFoundError from loadClass is an Error and
            // propagates to whatever runs the task.
            Log.logError(ErrorMessages.translate(ErrorMessages.RELEASER_GOT_EXCEPTION,e, uuid));
            }
        }


    static Class loadClass(String className)
        {
        try
            {
            return Class.forName(className);
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        }

    /**
     * Decodes a string that was encoded with a rotating XOR key.
     */
    private static String decodeString( String main)
        {
        // XORs each character with one of five keys by index modulo 5; index 5 wraps back to key
        // 16.
        char[] chars = main.toCharArray();
        final int len = chars.length;
        int i = 0;
        while (i < len)
            {
            char ch = chars[i];
            int key;
            switch (i % 5)
                {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 16;
                }
            chars[i] = (char) (ch^key);
            i++;
            }
        return new String(chars);
        }
}
