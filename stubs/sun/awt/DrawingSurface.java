/*
 * Stand-in for a JDK-internal API (sun.awt) removed long ago; it holds only
 * what CanvasWindowHandle uses, so that it compiles. Nothing implements it here.
 */
package sun.awt;

/**
 * What a component's peer was cast to for its drawing surface.
 */
public interface DrawingSurface
{
    DrawingSurfaceInfo getDrawingSurfaceInfo();
}
