package com.lantelio.jintegra;

import java.awt.Canvas;

/**
 * Gives the Windows window handle (HWND) of an AWT canvas, for the
 * in-process mode's ActiveX hosting (see CanvasWindowHandle).
 */
interface WindowsHandleGettable
{
    /**
     * Returns the canvas's HWND as a long, wide enough for 64-bit handles.
     */
    long getHandleForCanvas(Canvas canvas);
}
