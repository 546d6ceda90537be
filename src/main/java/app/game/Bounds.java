/*
 * Holds a rectangle as four public, mutable integer edge coordinates.
 */
package app.game;

public final class Bounds {
    public int left;
    public int top;
    public int right;
    public int bottom;

}
