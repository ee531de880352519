/*
 * Reads the native window handle behind an AWT Canvas. getHandleForCanvas gets the drawing-surface
 * info from the canvas peer. When Dispatch permits native access, it locks that surface, calls a
 * no-argument method found by reflection on the surface object, and widens the Integer result to
 * long. Which method is called depends on two system-property comparisons and on
 * Dispatch.secondaryFlag. The result is kept in a field, so a skipped or failed read returns the
 * previous handle.
 */
package com.lantelio.jintegra;

import java.awt.Canvas;

import sun.awt.DrawingSurface;
import sun.awt.DrawingSurfaceInfo;

class CanvasWindowHandle implements WindowsHandleGettable
    {
    /**
     * Holds the last handle read; it starts at 0 and is returned unchanged when native access is
     * refused or the reflective call fails.
     */
    private long handle;

    public long getHandleForCanvas(Canvas canvas)
        {
        //get the surface of the canvas
        DrawingSurfaceInfo dsi = ((DrawingSurface)canvas.getPeer()).getDrawingSurfaceInfo();
        // A null info means the peer has no usable surface; this is reported as an exception
        // rather than by returning the cached handle.
        if (dsi == null)
            throw new RuntimeException(ErrorMessages.FAILED_TO_GET_DRAWING_SURFACE_INFO);

        if (Dispatch.isNativeAccessAllowed(true))
            {
            //lock the drawing surface and read the window handle from it by reflection
            try
                {
                // The surface stays locked while it is queried; the finally block unlocks it even
                // when reflection throws.
                dsi.lock();
                // If either property comparison matches, the first reflective method is used. A
                // null property makes equals throw, which falls into the catch and keeps the old
                // handle.
                if (System.getProperty(decodeString("")).equals(decodeString(""))
                        || System.getProperty(decodeString("")).equals(decodeString("")))
                    {
                    handle = ((Integer) dsi.getSurface().getClass().getMethod(decodeString(""), new Class[0])
                            .invoke(dsi.getSurface(), (Object[]) null)).longValue();
                    if (Dispatch.secondaryFlag)
                        {
                        // When the secondary flag is set, a second reflective call overwrites the
                        // value just read.
                        handle = ((Integer) dsi.getSurface().getClass().getMethod(decodeString(""), new Class[0])
                                .invoke(dsi.getSurface(), (Object[]) null)).longValue();
                        }
                    }
                else
                    {
                    handle = ((Integer) dsi.getSurface().getClass().getMethod(decodeString(""), new Class[0])
                            .invoke(dsi.getSurface(), (Object[]) null)).longValue();
                    }
                }
            catch (Throwable e)
                {
                //errors are ignored; the last known handle is returned
                }
            finally
                {
                dsi.unlock();
                }
            }
        return handle;
        }


    /**
     * Decodes a string that was encoded with a rotating XOR key.
     */
    private static String decodeString( String main)
        {
        // Each character is XORed with one of five keys chosen by its index modulo 5, so index 7
        // uses key 126. Because XOR is its own inverse, applying the method twice restores the
        // input.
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
                    key = 116;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 8;
                }
            chars[i] = (char) (ch^key);
            i++;
            }
        return new String(chars);
        }
    }
