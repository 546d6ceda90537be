// Stand-in for the J2ME Polish Android layer: MIDP Font on an android.graphics.Paint.
package de.enough.polish.android.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * MIDP Font. Sizes are pixels at the 854x480 logical screen: SMALL 18, MEDIUM 20, LARGE 24.
 * Never throws: where Paint does not work (plain JVM, or drawing not rendered) the metrics are
 * estimated from the size (CJK characters one em wide, others 0.55 em).
 */
public class Font {
    private static final Map<Integer, Font> CACHE = new HashMap<>();

    private final float size;
    private final boolean underline;
    private Typeface typeface;
    private Paint paint;
    float ascent, descent;
    private final int height;

    private Font(int face, int style, int sizeCode) {
        size = sizeCode == 8 ? 18 : sizeCode == 16 ? 24 : 20;
        underline = (style & 4) != 0;
        try {
            typeface = Typeface.create(face == 32 ? Typeface.MONOSPACE : Typeface.DEFAULT, style & 3);
        } catch (Throwable noTypeface) {
            typeface = null;
        }
        try {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            applyTo(p);
            Paint.FontMetrics fm = p.getFontMetrics();
            if (fm.descent - fm.ascent >= size * 0.8f && p.measureText("\u5bbd") >= size * 0.5f) {
                paint = p;
                ascent = -fm.ascent;
                descent = fm.descent;
            }
        } catch (Throwable noPaint) {
            paint = null;
        }
        if (paint == null) {
            ascent = size * 0.93f;
            descent = size * 0.24f;
        }
        height = (int) Math.ceil(ascent + descent);
    }

    /** The same arguments give the same instance. */
    public static Font getFont(int face, int style, int size) {
        // Unlike MIDP getFont, which throws IllegalArgumentException for an illegal face, style or
        // size, any values are accepted here: unknown size codes give 20 px and every face but 32
        // the default typeface.
        Integer key = (face << 16) | ((style & 0xFF) << 8) | (size & 0xFF);
        synchronized (CACHE) {
            Font f = CACHE.get(key);
            if (f == null) {
                f = new Font(face, style, size);
                CACHE.put(key, f);
            }
            return f;
        }
    }

    public int stringWidth(String s) {
        // Null gives 0 here, whereas MIDP stringWidth throws NullPointerException.
        if (s == null || s.isEmpty()) return 0;
        if (paint != null) {
            try {
                synchronized (this) {
                    return Math.round(paint.measureText(s));
                }
            } catch (RuntimeException fallBack) {
                // estimated below
            }
        }
        float w = 0;
        for (int i = 0; i < s.length(); i++) w += s.charAt(i) >= 0x2E80 ? size : size * 0.55f;
        return Math.round(w);
    }

    /** The line height: ceil(descent - ascent). */
    public int getHeight() { return height; }

    /** Sets size, typeface and underline of a text Paint. */
    void applyTo(Paint p) {
        p.setTextSize(size);
        if (typeface != null) p.setTypeface(typeface);
        p.setUnderlineText(underline);
    }
}
