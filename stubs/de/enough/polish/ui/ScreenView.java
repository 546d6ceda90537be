// Stand-in for the J2ME Polish Android layer: the View that shows the current Canvas.
package de.enough.polish.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/** Shows the last frame of the Canvas shown last, scaled to the View, and sends touches to the current Canvas. */
public class ScreenView extends View {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dest = new Rect();

    public ScreenView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        Display.view = this;
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        Canvas shown = Display.lastCanvas();
        Bitmap frame = shown == null ? null : shown.getScreenBitmap();
        if (frame == null) {
            canvas.drawColor(Color.BLACK);
            return;
        }
        dest.set(0, 0, getWidth(), getHeight());
        synchronized (Canvas.getLock()) {
            canvas.drawBitmap(frame, null, dest, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Canvas current = Display.currentCanvas();
        if (current == null) return true;
        int x = getWidth() > 0 ? (int) (event.getX() * Display.WIDTH / getWidth()) : (int) event.getX();
        int y = getHeight() > 0 ? (int) (event.getY() * Display.HEIGHT / getHeight()) : (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: current.sendPointerPressed(x, y); break;
            case MotionEvent.ACTION_MOVE: current.sendPointerDragged(x, y); break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: current.sendPointerReleased(x, y); break;
            default: break;
        }
        return true;
    }
}
