/*
 * Stand-in for a JDK-internal API (sun.awt) removed long ago; it holds only
 * what CanvasWindowHandle uses, so that it compiles. Nothing implements it here.
 */
package sun.awt;

/**
 * A drawing surface, locked while the platform surface behind it is read.
 */
public interface DrawingSurfaceInfo
{
    int lock();

    void unlock();

    /** The platform surface, whose window handle is read by reflection. */
    Object getSurface();
}
