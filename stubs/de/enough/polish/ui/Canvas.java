// Stand-in for the J2ME Polish Android layer: MIDP Canvas, painted into its own 854x480 Bitmap.
package de.enough.polish.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

/**
 * MIDP Canvas. {@link #serviceRepaints()} paints a pending repaint into the canvas's own
 * 854x480 Bitmap and asks the View to show it. Painting, the key and pointer callbacks (through
 * the send methods) and showNotify/hideNotify all run under one lock, {@link #getLock()}, so they
 * never overlap, as on the MIDP event thread.
 */
public abstract class Canvas extends Displayable {
    private static final String TAG = "Canvas";
    private static final Object LOCK = new Object();
    private static final int KEY_PRESSED = 0, KEY_RELEASED = 1, KEY_REPEATED = 2,
            POINTER_PRESSED = 3, POINTER_DRAGGED = 4, POINTER_RELEASED = 5, SHOWN = 6, HIDDEN = 7;

    private volatile Bitmap screen;
    private volatile boolean repaintPending;
    private volatile int paintCount;

    protected Canvas() {
    }

    protected abstract void paint(de.enough.polish.android.lcdui.Graphics g);

    protected void keyPressed(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void keyRepeated(int keyCode) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }

    protected void showNotify() {
    }

    protected void hideNotify() {
    }

    /** Never called, the logical screen is always 854x480. */
    protected void sizeChanged(int width, int height) {
    }

    /** The canvas is always full screen, whatever the mode. */
    public void setFullScreenMode(boolean mode) {
    }

    public int getHeight() { return Display.HEIGHT; }

    /** UP 1, DOWN 6, LEFT 2, RIGHT 5, FIRE 8, otherwise 0. */
    public static int getGameAction(int keyCode) {
        // Unknown key codes give 0 here, whereas MIDP getGameAction throws
        // IllegalArgumentException for a key code that is not valid.
        switch (keyCode) {
            case -1: return 1;
            case -2: return 6;
            case -3: return 2;
            case -4: return 5;
            case -5: return 8;
            default: return 0;
        }
    }

    /** Only for the soft keys. */
    public static String getKeyName(int keyCode) {
        // MIDP gives a name for every valid key and throws for invalid ones; here every other code
        // gives null.
        return keyCode == -6 ? "SOFT1" : keyCode == -7 ? "SOFT2" : null;
    }

    /** Marks the canvas for painting at the next {@link #serviceRepaints()}. */
    public final void repaint() {
        // Nothing paints on its own here: unlike MIDP, where the system later calls paint, the
        // frame is drawn only when serviceRepaints runs.
        repaintPending = true;
    }

    /** Paints now if a repaint is pending (under the lock), then lets the View show the frame. */
    public final void serviceRepaints() {
        if (!repaintPending) return;
        synchronized (LOCK) {
            repaintPending = false;
            paintCount++;
            if (screen == null) {
                screen = Bitmap.createBitmap(Display.WIDTH, Display.HEIGHT, Bitmap.Config.ARGB_8888);
                screen.eraseColor(Color.BLACK);
            }
            try {
                paint(new de.enough.polish.android.lcdui.Graphics(new android.graphics.Canvas(screen), Display.WIDTH, Display.HEIGHT));
            } catch (RuntimeException e) {
                Log.e(TAG, "paint failed", e);
            }
        }
        View view = Display.view;
        if (view != null) view.postInvalidate();
    }

    /**
     * The 854x480 frame of the last paint, or null before the first one. It is reused by the next
     * paint: copy it while holding {@link #getLock()} when the game thread is running.
     */
    public final Bitmap getScreenBitmap() {
        return screen;
    }

    /** How many frames were painted so far. */
    public final int getPaintCount() {
        return paintCount;
    }

    /** The lock that painting and event delivery hold. */
    public static Object getLock() {
        return LOCK;
    }

    /** Delivers keyPressed under the lock. */
    public final void sendKeyPressed(int keyCode) { deliver(KEY_PRESSED, keyCode, 0); }

    /** Delivers keyReleased under the lock. */
    public final void sendKeyReleased(int keyCode) { deliver(KEY_RELEASED, keyCode, 0); }

    /** Delivers keyRepeated under the lock. */
    public final void sendKeyRepeated(int keyCode) { deliver(KEY_REPEATED, keyCode, 0); }

    /** Delivers pointerPressed (854x480 coordinates) under the lock. */
    public final void sendPointerPressed(int x, int y) { deliver(POINTER_PRESSED, x, y); }

    /** Delivers pointerDragged (854x480 coordinates) under the lock. */
    public final void sendPointerDragged(int x, int y) { deliver(POINTER_DRAGGED, x, y); }

    /** Delivers pointerReleased (854x480 coordinates) under the lock. */
    public final void sendPointerReleased(int x, int y) { deliver(POINTER_RELEASED, x, y); }

    /** showNotify/hideNotify under the lock, for the Display. */
    final void notifyShown(boolean shown) { deliver(shown ? SHOWN : HIDDEN, 0, 0); }

    private void deliver(int event, int a, int b) {
        synchronized (LOCK) {
            try {
                switch (event) {
                    case KEY_PRESSED: keyPressed(a); break;
                    case KEY_RELEASED: keyReleased(a); break;
                    case KEY_REPEATED: keyRepeated(a); break;
                    case POINTER_PRESSED: pointerPressed(a, b); break;
                    case POINTER_DRAGGED: pointerDragged(a, b); break;
                    case POINTER_RELEASED: pointerReleased(a, b); break;
                    case SHOWN: showNotify(); break;
                    default: hideNotify(); break;
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "event " + event + " failed", e);
            }
        }
    }
}
