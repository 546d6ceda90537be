// Stand-in for the J2ME Polish Android layer: MIDP Graphics on an android.graphics.Canvas.
package de.enough.polish.android.lcdui;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/** MIDP Graphics drawing on an Android Canvas; shapes without anti-aliasing, clip kept here. */
public class Graphics {
    private static final int HCENTER = 1, VCENTER = 2, RIGHT = 8, BOTTOM = 32, BASELINE = 64;

    private final Canvas canvas;
    private final int baseSave;
    private final Paint fill = new Paint();
    private final Paint line = new Paint();
    private final Paint text = new Paint();
    private final Paint image = new Paint();
    private final Rect src = new Rect();
    private final RectF box = new RectF();
    private final Matrix matrix = new Matrix();
    private int color;
    private Font font;
    private int clipX, clipY, clipW, clipH;

    /** A Graphics drawing on {@code canvas}, whose target is {@code width} x {@code height} pixels. */
    public Graphics(Canvas canvas, int width, int height) {
        this.canvas = canvas;
        baseSave = canvas.save();
        clipW = width;
        clipH = height;
        fill.setAntiAlias(false);
        fill.setDither(false);
        fill.setStyle(Paint.Style.FILL);
        line.setAntiAlias(false);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(0);
        text.setAntiAlias(true);
        image.setAntiAlias(false);
        image.setFilterBitmap(false);
        setColor(0);
    }

    /** 0x00RRGGBB. */
    public int getColor() { return color; }

    /** The top byte is ignored, drawing is opaque. */
    public void setColor(int rgb) {
        color = rgb & 0xFFFFFF;
        int argb = 0xFF000000 | color;
        fill.setColor(argb);
        line.setColor(argb);
        text.setColor(argb);
    }

    public void setFont(Font f) {
        font = f;
        if (f != null) f.applyTo(text);
    }

    /** getFont (the default font until one is set). */
    public Font getFont() {
        if (font == null) setFont(Font.getFont(0, 0, 0));
        return font;
    }

    /** Always SOLID. */
    public int getStrokeStyle() { return 0; }

    /** Replaces the clip. */
    public void setClip(int x, int y, int w, int h) {
        // No translation exists in this stub, so the clip is always in canvas coordinates, whereas
        // MIDP setClip applies the current translation.
        clipX = x;
        clipY = y;
        clipW = Math.max(w, 0);
        clipH = Math.max(h, 0);
        canvas.restoreToCount(baseSave);
        canvas.save();
        canvas.clipRect(x, y, x + clipW, y + clipH);
    }

    public int getClipX() { return clipX; }
    public int getClipY() { return clipY; }
    public int getClipWidth() { return clipW; }
    public int getClipHeight() { return clipH; }

    public void fillRect(int x, int y, int w, int h) {
        if (w > 0 && h > 0) canvas.drawRect(x, y, x + w, y + h, fill);
    }

    /** The outline covers (w+1) x (h+1) pixels, as in MIDP. */
    public void drawRect(int x, int y, int w, int h) {
        if (w < 0 || h < 0) return;
        fillRect(x, y, w + 1, 1);
        fillRect(x, y + h, w + 1, 1);
        fillRect(x, y, 1, h + 1);
        fillRect(x + w, y, 1, h + 1);
    }

    /** Both end points included. */
    public void drawLine(int x1, int y1, int x2, int y2) {
        if (x1 == x2 || y1 == y2) {
            fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + 1, Math.abs(y2 - y1) + 1);
            return;
        }
        // Bresenham, so that both end points and every step are exact pixels
        int dx = Math.abs(x2 - x1), dy = -Math.abs(y2 - y1);
        int sx = x1 < x2 ? 1 : -1, sy = y1 < y2 ? 1 : -1, err = dx + dy;
        while (true) {
            canvas.drawRect(x1, y1, x1 + 1, y1 + 1, fill);
            if (x1 == x2 && y1 == y2) return;
            int e2 = 2 * err;
            if (e2 >= dy) { err += dy; x1 += sx; }
            if (e2 <= dx) { err += dx; y1 += sy; }
        }
    }

    public void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        if (w < 0 || h < 0) return;
        box.set(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f);
        canvas.drawRoundRect(box, arcW / 2f, arcH / 2f, line);
    }

    /** drawString with a MIDP anchor (0 = TOP|LEFT). */
    public void drawString(String s, int x, int y, int anchor) {
        // A null string is skipped here, whereas MIDP drawString throws NullPointerException; it
        // also throws IllegalArgumentException for an illegal anchor such as VCENTER, which this
        // stub does not check.
        if (s == null) return;
        Font f = getFont();
        if ((anchor & HCENTER) != 0) x -= f.stringWidth(s) / 2;
        else if ((anchor & RIGHT) != 0) x -= f.stringWidth(s);
        float baseline;
        if ((anchor & BASELINE) != 0) baseline = y;
        else if ((anchor & BOTTOM) != 0) baseline = y - f.descent;
        else baseline = y + f.ascent;
        canvas.drawText(s, x, baseline, text);
    }

    /** drawImage with anchor TOP|LEFT. */
    public void drawImage(Image img, int x, int y) {
        // MIDP drawImage takes an anchor and throws NullPointerException for a null image; this
        // form has no anchor and draws nothing for null.
        if (img != null) canvas.drawBitmap(img.bitmap, x, y, image);
    }

    /** MIDP Sprite transforms 0..7, anchored on the transformed size (0 = TOP|LEFT). */
    public void drawRegion(Image img, int xs, int ys, int w, int h, int transform, int x, int y, int anchor) {
        // A null image, an illegal transform (drawn as NONE) or a region outside the image is not
        // rejected here, whereas MIDP drawRegion throws NullPointerException or
        // IllegalArgumentException for them.
        if (img == null || w <= 0 || h <= 0) return;
        // Region-local (x, y) goes to (a*x + b*y + tx, c*x + d*y + ty) in the transformed box.
        float a = 1, b = 0, c = 0, d = 1, tx = 0, ty = 0;
        int tw = w, th = h;
        switch (transform) {
            case 1: d = -1; ty = h; break;                              // MIRROR_ROT180
            case 2: a = -1; tx = w; break;                              // MIRROR
            case 3: a = -1; d = -1; tx = w; ty = h; break;              // ROT180
            case 4: a = 0; b = 1; c = 1; d = 0; tw = h; th = w; break;  // MIRROR_ROT270
            case 5: a = 0; b = -1; c = 1; d = 0; tx = h; tw = h; th = w; break;          // ROT90
            case 6: a = 0; b = 1; c = -1; d = 0; ty = w; tw = h; th = w; break;          // ROT270
            case 7: a = 0; b = -1; c = -1; d = 0; tx = h; ty = w; tw = h; th = w; break; // MIRROR_ROT90
            default: break;                                             // NONE
        }
        if ((anchor & HCENTER) != 0) x -= tw / 2;
        else if ((anchor & RIGHT) != 0) x -= tw;
        if ((anchor & VCENTER) != 0) y -= th / 2;
        else if ((anchor & BOTTOM) != 0) y -= th;
        matrix.setValues(new float[] {a, b, tx + x, c, d, ty + y, 0, 0, 1});
        src.set(xs, ys, xs + w, ys + h);
        box.set(0, 0, w, h);
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(img.bitmap, src, box, image);
        canvas.restore();
    }
}
