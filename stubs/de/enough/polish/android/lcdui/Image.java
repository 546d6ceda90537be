// Stand-in for the J2ME Polish Android layer: MIDP Image on an ARGB_8888 android.graphics.Bitmap.
package de.enough.polish.android.lcdui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import de.enough.polish.android.midlet.MidletBridge;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** MIDP Image holding a Bitmap. */
public class Image {
    Bitmap bitmap;

    private Image(Bitmap bitmap) { this.bitmap = bitmap; }

    /**
     * createImage("/name.png"): the raw resource {@code name} (lower-case base name without
     * extension) of the running Activity, else the class path resource {@code path}.
     */
    public static Image createImage(String path) throws IOException {
        // MIDP createImage(String) throws NullPointerException for null; this stub throws
        // FileNotFoundException instead.
        if (path == null) throw new FileNotFoundException("null image path");
        InputStream in = null;
        MidletBridge ctx = MidletBridge.instance;
        if (ctx != null) {
            try {
                Resources res = ctx.getResources();
                int id = res.getIdentifier(ctx.getPackageName() + ":raw/" + rawName(path), null, null);
                if (id != 0) in = res.openRawResource(id);
            } catch (RuntimeException notThere) {
                in = null;
            }
        }
        if (in == null) in = Image.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
        if (in == null) throw new FileNotFoundException(path);
        try {
            return createImage(in);
        } finally {
            in.close();
        }
    }

    /** Decodes a PNG (or any format BitmapFactory knows), unscaled. */
    public static Image createImage(InputStream in) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bmp = BitmapFactory.decodeStream(in, null, opts);
        if (bmp == null) throw new IOException("cannot decode image");
        return new Image(bmp);
    }

    /** Alpha is kept. */
    public static Image createRGBImage(int[] argb, int w, int h) {
        // MIDP's createRGBImage also takes a processAlpha flag; this form has none.
        return new Image(Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888));
    }

    /** A mutable image filled with opaque white. */
    public static Image createImage(int w, int h) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        return new Image(bmp);
    }

    /** An immutable image is first turned into a mutable copy. */
    public Graphics getGraphics() {
        // Where MIDP throws IllegalStateException for an immutable image, this stub draws on a
        // replacing copy instead.
        if (!bitmap.isMutable()) bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        return new Graphics(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
    }

    public int getWidth() { return bitmap.getWidth(); }

    public int getHeight() { return bitmap.getHeight(); }

    private static String rawName(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot > 0) name = name.substring(0, dot);
        StringBuilder sb = new StringBuilder(name.length());
        for (char ch : name.toLowerCase(java.util.Locale.ROOT).toCharArray()) {
            sb.append((ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9') ? ch : '_');
        }
        return sb.toString();
    }
}
