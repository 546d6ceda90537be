/*
 * Static helpers for a game's UI layer, built on the lcdui-style Graphics API running on Android.
 * They cover number and text parsing, a filtered loader for indexed binary tables kept as raw
 * resources, and routines that tile framed panels, bars, buttons and digit strips from image
 * strips. They also hold rectangle overlap tests and a reader for text stored as modular powers.
 * Drawing routines load their images on first use and keep them, with their measured sizes, in
 * static fields that other routines read, so call order matters: drawDigits relies on digitWidth
 * set by its callers, and drawMessageBox reads the corner height left by the last panel drawn.
 * loadTable reads a header, selects rows through per-column sorted indexes searched by
 * findRecordRange, then reads only the selected row bodies.
 */
package app.ui2;

import app.game.Bounds;
import app.game.GameData;
import app.resource.ResourceLoader;
import com.game.GameConfig;
import com.brivira.ajqx.GameMidlet;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import de.enough.polish.android.lcdui.Image;
import de.enough.polish.android.midlet.MidletBridge;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Random;
import java.util.Vector;

public final class UiUtils {
    /**
     * Copied once when the class initialises, so later changes to GameConfig.screenWidth are not
     * seen here.
     */
    public static int screenWidth = GameConfig.screenWidth;
    public static boolean isActive = false;
    public static ImageUtil drawHelper;
    /**
     * Reset to null by clearCachedImages, together with cachedBackground.
     */
    static Image cachedFrame;
    public static Image cachedBackground;
    /**
     * Loaded on first use by drawPanel, drawMessageBox or drawAkuangPanel, whichever runs first,
     * and reused after that.
     */
    static Image akuangFrame;
    public static Image kuang3Frame;
    /**
     * Written by each drawPanel and drawFramedPanel call from the frame image in use, and read by
     * drawMessageBox for its minimum height. They therefore hold the sizes from the most recent
     * panel, or 0 before any panel has been drawn.
     */
    static int cornerWidth;
    static int cornerHeight;
    /**
     * Replaced by a newly filled image on every drawDialogBox call.
     */
    static Image shadowImage;
    static Image ui1028Image;
    static int ui1028CornerWidth;
    static int ui1028CornerHeight;
    public static int[] powerTable;
    /**
     * Set from kuang3Frame's full width and height when either drawKuangFrame variant first loads
     * it.
     */
    public static int kuang3CornerWidth;
    public static int kuang3CornerHeight;
    /**
     * Shared by randomRange and chance.
     */
    public static Random random;
    static Image canniuImage;
    static Image cziImage;
    static int cziLabelWidth;
    static int cziHeight;
    /**
     * font and fontHeight come from the Graphics font that is current when drawTwoButtons or
     * drawMessageBox first needs them, and they are not refreshed afterwards.
     */
    static int fontHeight;
    static de.enough.polish.android.lcdui.Font font;
    /**
     * Set to a twelfth of the digit strip's width by drawNumberWithIcon and drawNumberCentered
     * before they call drawDigits, which reads it to space the digits.
     */
    static int digitWidth;
    static int digitHeight;
    /**
     * Scratch text shared by the digit-drawing methods; each one sets it before use.
     */
    static String numberText;

    static {
        drawHelper = new ImageUtil();
        powerTable = new int[]{285212672, 570425344, 855638016, 1140850688, 1426063360, 1711276032, 1996488704, -2013265920, -1728053248, 0};
        random = new Random();
    }

    /**
     * Maps a signed byte to 0..255, e.g. -1 becomes 255 and 100 stays 100.
     */
    public static int unsignedByte(byte b) {
        int ret = b;
        if (b < 0) {
            ret = b + 256;
        }
        return ret;
    }

    // Little-endian 32-bit value; 0 if the stream fails
    private static int readInt(InputStream s) {
        int i = 0;
        try {
            // The first byte read is the lowest, e.g. bytes 01 02 00 00 give 513.
            i = (s.read() & 0xff) | ((s.read() & 0xff) << 8) | ((s.read() & 0xff) << 16) | ((s.read() & 0xff) << 24);
        } catch (Exception e) {
        }
        return i;
    }

    /**
     * Big-endian with b1 as the high byte, e.g. 0x01 and 0x02 give 258. The result is always in
     * 0..65535.
     */
    private static int bytesToShort(byte b1, byte b2) {
        return (((b1 & 0xff) << 8) | ((b2 & 0xff) << 0)) << 0;
    }

    /**
     * Big-endian with b1 highest, so the result is negative when b1's top bit is set.
     * findRecordRange compares keys in this signed form.
     */
    private static int bytesToInt(byte b1, byte b2, byte b3, byte b4) {
        int i = (((((b1 & 0xff) << 8) | ((b2 & 0xff) << 0)) << 8) | ((b3 & 0xff) << 0)) << 8;
        return i | ((b4 & 0xff) << 0);
    }

    /**
     * Returns defval for null, empty or non-numeric text, e.g. parseIntOr("12", 0) is 12 and
     * parseIntOr("-", 0) is 0.
     */
    public static int parseIntOr(String s, int defval) {
        try {
            defval = Integer.parseInt(s);
        } catch (Exception e) {
        }
        return defval;
    }

    /**
     * The remainder lies strictly between -(max-min+1) and max-min+1, and Math.abs folds it into
     * 0..max-min, so the result is in min..max inclusive. For example, min 3 and max 5 give 3, 4
     * or 5. Needs max >= min.
     */
    public static int randomRange(int min, int max) {
        return Math.abs(random.nextInt() % ((max + 1) - min)) + min;
    }

    public static int drawNumber(de.enough.polish.android.lcdui.Graphics g, Image img, long num, int x, int y, int frameWidth, int frameCount) {
        int w = 0;
        if (img != null) {
            // Each decimal character picks a frame from a strip of frameCount frames, and a leading
            // '-' does not parse, so it draws frame 0. The returned width is characters times
            // frameWidth, e.g. 305 with frameWidth 8 gives 24. It is 0 when img is null.
            String s = new StringBuilder(String.valueOf(num)).toString();
            int i = 0;
            while (i < s.length()) {
                ImageUtil.drawClipped(g, img, (i * frameWidth) + x, y, frameCount, 1, parseIntOr(s.substring(i, i + 1), 0), 0);
                i++;
            }
            w = s.length() * frameWidth;
        }
        return w;
    }

    /**
     * Measures with the font currently set on g, and each element must be a String. null or empty
     * lines give 0.
     */
    public static int maxStringWidth(de.enough.polish.android.lcdui.Graphics g, Vector lines) {
        int max = 0;
        if (lines != null && lines.size() != 0) {
            de.enough.polish.android.lcdui.Font lineFont = g.getFont();
            for (int i = 0; i < lines.size(); i++) {
                int w = lineFont.stringWidth((String) lines.elementAt(i));
                if (w > max) {
                    max = w;
                }
            }
        }
        return max;
    }

    /**
     * Returns 0 for null or unparsable text.
     */
    public static long parseLong(String s) {
        long defval = 0;
        try {
            defval = Long.parseLong(s);
        } catch (Exception e) {
        }
        return defval;
    }

    /**
     * Returns the element as it is when its class name contains "String" after the first
     * character, and otherwise casts it to Integer. Any other type, a bad index or a null element
     * ends in the catch and gives null.
     */
    public static String vectorItemToString(Vector v, int index) {
        String ret = null;
        try {
            if (v.elementAt(index).getClass().getName().indexOf("String") > 0) {
                ret = (String) v.elementAt(index);
            } else {
                ret = ((Integer) v.elementAt(index)).toString();
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Fields are the text between separators, e.g. "a,b" gives [a, b], ",a" gives ["", a] and "a,"
     * gives [a], so a trailing separator adds no empty field. null, "" or the separator alone give
     * an empty Vector, never null.
     */
    public static Vector splitString(String value, char sep) {
        Vector ret = new Vector();
        if (!(value == null || value.equals("") || value.equals(new StringBuilder(String.valueOf(sep)).toString()))) {
            int i = value.indexOf(sep);
            if (i == -1) {
                ret.addElement(value);
            } else {
                int n = value.length();
                int start = 0;
                while (start < n) {
                    ret.addElement(value.substring(start, i));
                    start = i + 1;
                    i = value.indexOf(sep, start);
                    // i marks the end of the current field; once no separator remains it becomes
                    // the length, so the last field runs to the end.
                    if (i == -1) {
                        i = n;
                    }
                }
            }
        }
        return ret;
    }

    // Loads a table from the raw resources. Element 0 of the result holds the column names, every
    // further element the fields of one selected row. Each filter in columns holds a column name at 0,
    // an operator at 2, a value at 3 and a mode at 5; index 4 receives the column's position.
    // Mode "1" adds matching rows to the selection, any other mode keeps only rows that match as well.
    public static Vector loadTable(String path, String[][] columns) {
        Vector vector;
        // A null or empty path returns null without touching resources.
        if (path != null && !path.equals("")) {
            InputStream stream = null;
            try {
                String fileName;
                // Only the part after the last '/' is kept, lowercased and stripped of its
                // extension, e.g. "data/Item.bin" becomes raw resource "item" in the app package.
                // A path without '/' keeps its case.
                if (path.lastIndexOf("/") >= 0) {
                    fileName = path.substring(path.lastIndexOf("/") + 1).toLowerCase();
                } else {
                    fileName = path;
                }
                String baseName = fileName.lastIndexOf(".") >= 0 ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;
                String resourceName = new StringBuilder(String.valueOf(MidletBridge.instance.getPackageName())).append(":raw/").append(baseName).toString();
                Log.v("getFileStream2", resourceName);
                Resources resources = MidletBridge.instance.getResources();
                int identifier = resources.getIdentifier(resourceName, null, null);
                Log.v("ssss ", new StringBuilder(String.valueOf(identifier)).toString());
                // A name with no matching resource gives identifier 0, and opening it throws; the
                // catch turns that into a null result.
                stream = resources.openRawResource(identifier);
                if (stream != null) {
                    InputStream in = new DataInputStream(stream);
                    // Header: one byte for the column count, then for each column a one-byte
                    // length followed by that many bytes of name.
                    int columnCount = in.read();
                    String[] columnNames = new String[columnCount];
                    for (int i = 0; i < columnCount; i++) {
                        byte[] bs = new byte[in.read()];
                        in.read(bs);
                        columnNames[i] = new String(bs);
                    }
                    // Writes the matching column position into slot 4 of each filter, so the
                    // caller's arrays are changed. A filter whose name matches no column keeps its
                    // old slot 4.
                    for (int c = 0; columns != null && c < columns.length; c++) {
                        for (int n = 0; n < columnNames.length; n++) {
                            if (columns[c][0].equals(columnNames[n])) {
                                columns[c][4] = String.valueOf(n);
                                break;
                            }
                        }
                    }
                    // rowCount and the index block lengths are big-endian unsigned shorts read by
                    // readUnsignedShort.
                    int rowCount = readUnsignedShort(in);
                    int indexCount = in.read();
                    // A table without any index block is rejected: a message is printed and null
                    // is returned.
                    if (indexCount == 0) {
                        System.out.println("\u6570\u636e\u8868" + path + "\u6ca1\u6709\u5efa\u7d22\u5f15");
                        return null;
                    }
                    // per index block: column position and byte length
                    int[][] indexes = new int[indexCount][2];
                    for (int n = 0; n < indexCount; n++) {
                        indexes[n][0] = in.read();
                        indexes[n][1] = readUnsignedShort(in);
                    }
                    // per row: state (1 selected, 2 matched by the current filter) and byte length
                    int[][] rows = new int[rowCount][2];
                    // first stays true until a filter has been applied. That filter seeds the
                    // selection, and later ones combine with it according to their mode.
                    boolean first = true;
                    // Filters run in the order of the index blocks in the file, and within one
                    // block in the order of columns. Each block is read whole even when no filter
                    // uses it, because the row lengths follow the last block.
                    for (int idx = 0; idx < indexCount; idx++) {
                        byte[] bs = new byte[indexes[idx][1]];
                        in.read(bs);
                        for (int c = 0; columns != null && c < columns.length; c++) {
                            if (!columns[c][4].equals(String.valueOf(indexes[idx][0]))) {
                                continue;
                            }
                            // "&" scans every record instead of searching: a row matches when its
                            // key has all the mask bits set, e.g. mask 6 matches keys 7 and 14 but
                            // not 4.
                            if (columns[c][2].equals("&")) {
                                int mask = parseIntOr(columns[c][3], 0);
                                for (int r = 0; r < rowCount; r++) {
                                    if ((bytesToInt(bs[r * 6], bs[r * 6 + 1], bs[r * 6 + 2], bs[r * 6 + 3]) & mask) == mask) {
                                        int row = bytesToShort(bs[r * 6 + 4], bs[r * 6 + 5]);
                                        // For the first filter, or in mode "1", a match selects
                                        // the row, which gives an OR. Otherwise a selected row
                                        // that matches is marked 2.
                                        if (first || columns[c][5].equals("1")) {
                                            rows[row][0] = 1;
                                        } else if (rows[row][0] == 1) {
                                            rows[row][0] = 2;
                                        }
                                    }
                                }
                                // Sweep for the AND mode: rows still at 1 did not match and drop
                                // to 0, and rows marked 2 go back to 1. Example: rows 0, 1 and 2
                                // are selected and the filter matches rows 1 and 3, so only row 1
                                // stays selected; row 3 was never selected and stays out.
                                if (!first && !columns[c][5].equals("1")) {
                                    for (int r = 0; r < rows.length; r++) {
                                        if (rows[r][0] == 1) {
                                            rows[r][0] = 0;
                                        } else if (rows[r][0] == 2) {
                                            rows[r][0] = 1;
                                        }
                                    }
                                }
                                first = false;
                                continue;
                            }
                            // Other operators use the sorted index: findRecordRange returns the
                            // span of records whose keys satisfy the comparison, and a non-numeric
                            // value is searched as -1. A null range skips the filter and leaves
                            // both the selection and first as they were.
                            int[] range = findRecordRange(bs, parseIntOr(columns[c][3], -1), columns[c][2]);
                            if (range == null) {
                                continue;
                            }
                            // Each record names its row in its last two bytes, and every row named
                            // inside the range becomes selected.
                            if (first) {
                                for (int r = range[0]; r <= range[1]; r++) {
                                    rows[bytesToShort(bs[r * 6 + 4], bs[r * 6 + 5])][0] = 1;
                                }
                                first = false;
                                continue;
                            }
                            // Same OR and AND combination as the "&" branch, applied to the
                            // records inside the range.
                            for (int r = range[0]; r <= range[1]; r++) {
                                int row = bytesToShort(bs[r * 6 + 4], bs[r * 6 + 5]);
                                if (columns[c][5].equals("1")) {
                                    rows[row][0] = 1;
                                } else if (rows[row][0] == 1) {
                                    rows[row][0] = 2;
                                }
                            }
                            if (!columns[c][5].equals("1")) {
                                for (int r = 0; r < rows.length; r++) {
                                    if (rows[r][0] == 1) {
                                        rows[r][0] = 0;
                                    } else if (rows[r][0] == 2) {
                                        rows[r][0] = 1;
                                    }
                                }
                            }
                        }
                    }
                    // After the index blocks come one unsigned-short byte length per row, then the
                    // row bodies in row order.
                    for (int r = 0; r < rows.length; r++) {
                        rows[r][1] = readUnsignedShort(in);
                    }
                    // Element 0 is the column-name array, and each selected row adds the fields of
                    // its UTF-8 body split on '@'. Unselected bodies are skipped. With no filters
                    // no row is ever selected, so only the names are returned.
                    Vector table = new Vector();
                    table.addElement(columnNames);
                    for (int r = 0; r < rows.length; r++) {
                        if (rows[r][0] == 1) {
                            byte[] bs = new byte[rows[r][1]];
                            in.read(bs);
                            table.addElement(TextUtil.split(new String(bs, "utf-8"), '@'));
                        } else {
                            in.skip(rows[r][1]);
                        }
                    }
                    return table;
                }
                vector = null;
            } catch (Exception e) {
                // Any exception while reading, such as a missing resource or a short stream,
                // prints the path and message and returns null.
                System.out.println("\u8bfb\u53d6\u6570\u636e\u5f02\u5e38:" + path + e.getMessage());
                e.printStackTrace();
                vector = null;
            } finally {
                // The raw stream is closed on every path, including the early return for a table
                // without indexes.
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException e) {
                }
            }
        } else {
            vector = null;
        }
        return vector;
    }

    /**
     * Copies source's elements onto the end of target, creating target when it is null, and
     * returns it. A null or empty source returns null even when target already holds elements, so
     * callers must use the return value.
     */
    public static Vector appendVector(Vector source, Vector target) {
        if (source == null || source.size() == 0) {
            target = null;
        } else {
            if (target == null) {
                target = new Vector();
            }
            for (int i = 0; i < source.size(); i++) {
                target.addElement(source.elementAt(i));
            }
        }
        return target;
    }

    /**
     * Interruption and other exceptions are swallowed, so the call can return early.
     */
    public static void sleep(long t) {
        try {
            Thread.sleep(t);
        } catch (Exception e) {
        }
    }

    /**
     * Draws nothing; it only resets the clip to the whole screen.
     */
    public static void drawBackground(de.enough.polish.android.lcdui.Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * The frame image holds four equal frames side by side. Frame 0 is the top-left corner, 1 the
     * bottom-left corner, 2 the left edge and 3 the horizontal edge. The right side reuses them
     * mirrored with transform 2, and anchor 20 is top-left. The fill and the top edge start 18
     * pixels below y.
     */
    public static void drawPanel(de.enough.polish.android.lcdui.Graphics g, int x, int y, int width, int height) {
        if (akuangFrame == null) {
            akuangFrame = ImageUtil.loadImage("ui_akuang2", true);
        }
        Image img = akuangFrame;
        if (img != null) {
            int i;
            g.setColor(13948828);
            g.fillRect(x, y + 18, width, height - 18);
            cornerWidth = img.getWidth() / 4;
            cornerHeight = img.getHeight();
            g.setColor(16777215);
            // Edge tiles start one corner width in, and the count rounds up. For example, width 95
            // with cornerWidth 10 gives (75/10)+1 = 8 tiles at x+10..x+80, and the clip to width
            // minus one corner stops them at x+85, where the right corner begins. Panels no wider
            // than two corners get no horizontal edge.
            if (width > cornerWidth * 2) {
                int tilesAcross = ((width - (cornerWidth * 2)) / cornerWidth) + 1;
                g.setClip(x, y, width - cornerWidth, height);
                for (i = tilesAcross - 1; i >= 0; i--) {
                    g.drawRegion(img, cornerWidth * 3, 0, cornerWidth, cornerHeight, 3, ((i + 1) * cornerWidth) + x, y + 18, 20);
                    ImageUtil.drawClipped(g, img, ((i + 1) * cornerWidth) + x, (y + height) - cornerHeight, 4, 1, 3, 0);
                }
            }
            // The sides work the same way: height 60 with cornerHeight 10 gives 5 tiles at
            // y+10..y+50, clipped at y+50.
            int tilesDown = ((height - (cornerHeight * 2)) / cornerHeight) + 1;
            g.setClip(x, y, width, height - cornerHeight);
            for (i = tilesDown - 1; i >= 0; i--) {
                ImageUtil.drawClipped(g, img, x, ((i + 1) * cornerHeight) + y, 4, 1, 2, 0);
                g.drawRegion(img, cornerWidth * 2, 0, cornerWidth, cornerHeight, 2, (x + width) - cornerWidth, ((i + 1) * cornerHeight) + y, 20);
            }
            // The clip is reset before the corners are drawn, so the corners appear whole over the
            // ends of the edge tiles.
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            ImageUtil.drawClipped(g, img, x, y, 4, 1, 0, 0);
            g.drawRegion(img, 0, 0, cornerWidth, cornerHeight, 2, (x + width) - cornerWidth, y, 20);
            ImageUtil.drawClipped(g, img, x, (y + height) - cornerHeight, 4, 1, 1, 0);
            g.drawRegion(img, cornerWidth, 0, cornerWidth, cornerHeight, 2, (x + width) - cornerWidth, (y + height) - cornerHeight, 20);
        }
    }

    /**
     * The images and the font are loaded and measured on the first call only. The left button is
     * drawn at x and the right one flush with x + w, each with its label centred on it. For
     * example, button width 60 and label width 20 put the left label at x + 20.
     */
    public static void drawTwoButtons(de.enough.polish.android.lcdui.Graphics g, int x, int y, int w, int leftFrame, int rightFrame) {
        if (canniuImage == null) {
            canniuImage = ImageUtil.loadImage("ui_canniu", true);
            font = g.getFont();
            fontHeight = font.getHeight();
        }
        if (cziImage == null) {
            cziImage = ImageUtil.loadImage("ui_czi", true);
            cziLabelWidth = cziImage.getWidth() / 10;
            cziHeight = cziImage.getHeight();
        }
        g.setColor(0);
        int buttonWidth = canniuImage.getWidth();
        int buttonHeight = canniuImage.getHeight();
        int rightX = (x + w) - canniuImage.getWidth();
        // -1 hides a button. Any other value selects a frame of the ten-frame label strip, so it
        // must be 0..9.
        if (leftFrame != -1) {
            g.drawImage(canniuImage, x, y);
            ImageUtil.drawClipped(g, cziImage, ((buttonWidth / 2) + x) - (cziLabelWidth / 2), ((buttonHeight / 2) + y) - (cziHeight / 2), 10, 1, leftFrame, 0);
        }
        if (rightFrame != -1) {
            g.drawImage(canniuImage, rightX, y);
            ImageUtil.drawClipped(g, cziImage, ((x + w) - (buttonWidth / 2)) - (cziLabelWidth / 2), ((buttonHeight / 2) + y) - (cziHeight / 2), 10, 1, rightFrame, 0);
        }
    }

    /**
     * Frame 0 of the two-frame image is the left cap and frame 1 the fill; the right cap is frame
     * 0 mirrored. Fill tiles start at x + cw, the count rounds up, and the clip keeps them between
     * the caps. For example, width 50 and cw 10 give 5 tiles clipped to x+10..x+40, then the right
     * cap at x+40.
     */
    public static void drawRepeatedBar(de.enough.polish.android.lcdui.Graphics g, int x, int y, int width, Image barFrame) {
        if (barFrame != null && width > 0) {
            int cw = barFrame.getWidth() / 2;
            int ch = barFrame.getHeight();
            int len = width % cw > 0 ? (width / cw) + 1 : width / cw;
            ImageUtil.drawClipped(g, barFrame, x, y, 2, 1, 0, 0);
            g.setClip(cw + x, y, width - (cw * 2), ch);
            int i = 0;
            while (i < len) {
                ImageUtil.drawClipped(g, barFrame, (cw * (i + 1)) + x, y, 2, 1, 1, 0);
                i++;
            }
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.drawRegion(barFrame, 0, 0, cw, ch, 2, (x + width) - cw, y, 20);
        }
    }

    /**
     * Tiles one of three frames, chosen by status (0..2), across the width. The count rounds up
     * and the clip trims the last tile, e.g. width 25 and cw 10 draw three tiles, the third cut
     * off at x+25.
     */
    public static void drawTiledRow(de.enough.polish.android.lcdui.Graphics g, int x, int y, int width, Image barFrame, int status) {
        if (barFrame != null && width > 0) {
            int cw = barFrame.getWidth() / 3;
            int ch = barFrame.getHeight() / 1;
            int len = width % cw > 0 ? (width / cw) + 1 : width / cw;
            g.setClip(x, y, width, ch);
            int i = 0;
            while (i < len) {
                ImageUtil.drawClipped(g, barFrame, (cw * i) + x, y, 3, 1, status, 0);
                i++;
            }
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }
    }

    /**
     * Unlike drawPanel, the fill and the top edge start at y, and all four corners come from frame
     * 1. Three of them are flipped with transforms 1, 3 and 2, and frame 0 is never drawn.
     */
    public static void drawFramedPanel(de.enough.polish.android.lcdui.Graphics g, Image img, int x, int y, int width, int height) {
        if (img != null) {
            int i;
            g.setColor(13948828);
            g.fillRect(x, y, width, height);
            cornerWidth = img.getWidth() / 4;
            cornerHeight = img.getHeight();
            // A height below one corner is raised to cornerHeight + 12 for the frame only; the
            // fill above already used the height passed in.
            if (height < cornerHeight) {
                height = cornerHeight + 12;
            }
            g.setColor(16777215);
            if (width > cornerWidth * 2) {
                int tilesAcross = ((width - (cornerWidth * 2)) / cornerWidth) + 1;
                g.setClip(x, y, width - cornerWidth, height);
                for (i = tilesAcross - 1; i >= 0; i--) {
                    g.drawRegion(img, cornerWidth * 3, 0, cornerWidth, cornerHeight, 3, ((i + 1) * cornerWidth) + x, y, 20);
                    ImageUtil.drawClipped(g, img, ((i + 1) * cornerWidth) + x, (y + height) - cornerHeight, 4, 1, 3, 0);
                }
            }
            int tilesDown = ((height - (cornerHeight * 2)) / cornerHeight) + 1;
            g.setClip(x, y, width, height - cornerHeight);
            for (i = tilesDown - 1; i >= 0; i--) {
                ImageUtil.drawClipped(g, img, x, ((i + 1) * cornerHeight) + y, 4, 1, 2, 0);
                g.drawRegion(img, cornerWidth * 2, 0, cornerWidth, cornerHeight, 2, (x + width) - cornerWidth, ((i + 1) * cornerHeight) + y, 20);
            }
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.drawRegion(img, cornerWidth, 0, cornerWidth, cornerHeight, 1, x, y, 20);
            g.drawRegion(img, cornerWidth, 0, cornerWidth, cornerHeight, 3, (x + width) - cornerWidth, y, 20);
            ImageUtil.drawClipped(g, img, x, (y + height) - cornerHeight, 4, 1, 1, 0);
            g.drawRegion(img, cornerWidth, 0, cornerWidth, cornerHeight, 2, (x + width) - cornerWidth, (y + height) - cornerHeight, 20);
        }
    }

    /**
     * The image is a 12-frame strip in which frames 0..9 are digits. The first slot shows frame 11
     * for a negative number, whose '-' is then removed from the text, and frame 10 otherwise.
     * Digits follow one digitWidth apart, so the caller must set digitWidth first. For example,
     * -42 at x draws frame 11 at x, 4 at x+dw and 2 at x+2dw.
     */
    private static void drawDigits(de.enough.polish.android.lcdui.Graphics g, int x, int y, Image img, int number) {
        if (img != null) {
            numberText = new StringBuilder(String.valueOf(number)).toString();
            if (number < 0) {
                numberText = numberText.substring(1);
                ImageUtil.drawClipped(g, img, x, y, 12, 1, 11, 0);
            } else {
                ImageUtil.drawClipped(g, img, x, y, 12, 1, 10, 0);
            }
            int i = 0;
            while (i < numberText.length()) {
                ImageUtil.drawClipped(g, img, x + ((i + 1) * digitWidth), y, 12, 1, parseIntOr(numberText.substring(i, i + 1), 0), 0);
                i++;
            }
        }
    }

    /**
     * Shifts x left by half the text width, counting a '-' as one digit, then places the icon so
     * it ends at the shifted x. For example, x 100, number 123 and digitWidth 8 give x 88, the
     * sign frame at 88 and digits at 96, 104 and 112. Both images must be non-null or nothing is
     * drawn.
     */
    public static void drawNumberWithIcon(de.enough.polish.android.lcdui.Graphics g, int x, int y, Image icon, Image img, int number) {
        if (img != null && icon != null) {
            digitWidth = img.getWidth() / 12;
            digitHeight = img.getHeight();
            numberText = new StringBuilder(String.valueOf(number)).toString();
            x -= (numberText.length() * digitWidth) / 2;
            g.drawImage(icon, x - icon.getWidth(), y);
            drawDigits(g, x, y, img, number);
        }
    }

    /**
     * The shift counts only the text's characters, while drawDigits adds the sign frame in front.
     * For example, 123 with digitWidth 8 at x 100 spans 88..120.
     */
    public static void drawNumberCentered(de.enough.polish.android.lcdui.Graphics g, int x, int y, Image img, int number) {
        if (img != null) {
            digitWidth = img.getWidth() / 12;
            digitHeight = img.getHeight();
            numberText = new StringBuilder(String.valueOf(number)).toString();
            drawDigits(g, x - ((numberText.length() * digitWidth) / 2), y, img, number);
        }
    }

    /**
     * Does nothing for null or empty text. The box uses GameConfig's message-box x and width and
     * is centred vertically on the screen.
     */
    public static void drawMessageBox(de.enough.polish.android.lcdui.Graphics g, String message) {
        if (message != null && !"".equals(message)) {
            if (akuangFrame == null) {
                akuangFrame = ImageUtil.loadImage("ui_akuang2", true);
            }
            if (font == null) {
                font = g.getFont();
                fontHeight = font.getHeight();
            }
            // Text narrower than the message box is centred in it, and wider text starts 40 in.
            int x = GameConfig.messageBoxX + 40;
            int w = font.stringWidth(message);
            if (w < GameConfig.messageBoxWidth) {
                x = GameConfig.messageBoxX + ((GameConfig.messageBoxWidth / 2) - (w / 2));
            }
            StringBuffer markup = new StringBuffer();
            markup.append("c:0xf00909|ds:");
            markup.append(message);
            markup.append("|");
            // Lines are counted on the same markup string that is drawn, at the box width, so the
            // box height and the text stay in step.
            int lineCount = TextUtil.countLines(markup.toString(), GameConfig.messageBoxWidth);
            // Adds 36 pixels of padding, e.g. fontHeight 20 and two lines give 76. The minimum
            // uses the cornerHeight left by the last panel drawn, which is 0 on the very first
            // call, because drawFramedPanel only sets it afterwards.
            int h = (fontHeight * lineCount) + 36;
            if (h < cornerHeight + 18) {
                h = cornerHeight + 18;
            }
            int boxY = (GameConfig.screenHeight / 2) - (h / 2);
            drawFramedPanel(g, akuangFrame, GameConfig.messageBoxX, boxY, GameConfig.messageBoxWidth, h);
            // The text block is centred vertically: its top is the box centre minus half the
            // height of its lines.
            TextUtil.drawWrapped(g, markup.toString(), x, ((h / 2) + boxY) - ((fontHeight * lineCount) / 2), GameConfig.messageBoxWidth);
            // Leaves colour 0 set for whatever draws next.
            g.setColor(0);
        }
    }

    /**
     * Draws one character per row with anchor 20 (top-left), stepping by smallFontHeight - 5, e.g.
     * 11 pixels for a 16-pixel font.
     */
    public static void drawVerticalText(de.enough.polish.android.lcdui.Graphics g, String text, int x, int y) {
        if (text != null && !"".equals(text)) {
            for (int i = 0; i < text.length(); i++) {
                g.drawString(text.substring(i, i + 1), x, (i * (GameConfig.smallFontHeight - 5)) + y, 20);
            }
        }
    }

    public static void copyStrings(String[] source, String[] target) {
        // target must be at least as long as source.
        for (int i = 0; i < source.length; i++) {
            target[i] = source[i];
        }
    }

    // Checks whether 2 can be written as a sum of multiples of up to four of the decoded values
    public static boolean hasValidCombination() {
        // The decoded text is split into records on ';', and each record into fields on '|'.
        String v = readEncryptedText();
        String[] rec = TextUtil.split(v, ';');
        String[][] nums = new String[rec.length][];
        for (int i = 0; i < nums.length; i++) {
            nums[i] = TextUtil.split(rec[i], '|');
        }
        // A 4x3 int array, all zero. Row k holds the k-th chosen record's index and its field-2
        // value. A zero value marks an unused row, and the nested loops test for it before
        // dividing by it.
        int[][] num = (int[][]) Array.newInstance(Integer.TYPE, new int[]{4, 3});
        int test = 0;
        // Keeps the first four records whose field 2 parses to 1 or 2. Scanning stops early at a
        // record with fewer than two fields.
        for (int i = 0; i < nums.length && test < 4 && nums[i].length >= 2; i++) {
            int t = parseIntOr(nums[i][2], 0);
            if (t > 0 && t <= 2) {
                num[test][0] = i;
                num[test][1] = t;
                test++;
            }
        }
        // Each level tries the most copies of its value first and passes the remainder to the next
        // value. For example, a first value of 2 starts with one copy, leaving 0, so the result is
        // true; a first value of 1 starts with two copies and also leaves 0.
        if (num[0][1] != 0) {
            for (int i3 = 2 / num[0][1]; i3 >= 0; i3--) {
                int rest1 = 2 - (num[0][1] * i3);
                if (rest1 == 0) {
                    return true;
                }
                if (num[1][1] != 0) {
                    for (int i4 = rest1 / num[1][1]; i4 >= 0; i4--) {
                        int rest2 = rest1 - (num[1][1] * i4);
                        if (rest2 == 0) {
                            return true;
                        }
                        if (num[2][1] != 0) {
                            for (int i5 = rest2 / num[2][1]; i5 >= 0; i5--) {
                                int rest3 = rest2 - (num[2][1] * i5);
                                if (rest3 == 0) {
                                    return true;
                                }
                                if (num[3][1] != 0) {
                                    for (int i6 = rest3 / num[3][1]; i6 >= 0; i6--) {
                                        if (rest3 - (num[3][1] * i6) == 0) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Inclusive: hit(10, 15, 5) is true and hit(10, 16, 5) is false.
     */
    public static boolean hit(int a, int b, int m) {
        return Math.abs(a - b) <= m;
    }

    /**
     * True when the points are within 65 horizontally and 20 vertically, both inclusive, e.g.
     * (100,50) and (165,70) are nearby.
     */
    public static boolean isNearby(int x, int y, int rx, int ry) {
        return hit(x, rx, 65) && hit(y, ry, 20);
    }

    public static boolean chance(int percent) {
        // The compared value runs 0..99, so a percent of 0 never hits and 100 always does.
        return Math.abs(random.nextInt() % 100) < percent;
    }

    /**
     * Passes bounds.left, top, right and bottom directly into rectsOverlap's x, y, width and
     * height parameters for the second rectangle.
     */
    public static boolean rectOverlapsBounds(int x, int y, int width, int height, Bounds bounds) {
        return rectsOverlap(x, y, width, height, bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    public static boolean boundsOverlapRect(Bounds bounds, int x, int y, int width, int height) {
        return rectsOverlap(bounds.left, bounds.top, bounds.right, bounds.bottom, x, y, width, height);
    }

    public static boolean rectOverlaps(Bounds one, Bounds two) {
        return rectsOverlap(one.left, one.top, one.right, one.bottom, two.left, two.top, two.right, two.bottom);
    }

    /**
     * Half-open: the left and top edges are inside and the right and bottom edges are not, e.g. a
     * 10-wide area at 0 contains x 0..9.
     */
    public static boolean containsPoint(int x, int y, int areaX, int areaY, int w, int h) {
        return x >= areaX && y >= areaY && x < w + areaX && y < h + areaY;
    }

    /**
     * Returns {x, y, width, height} of the overlap of two rectangles. Each value stays 0 when none
     * of its cases applies, so disjoint rectangles give all zeros. For example, (0,0,10,10) and
     * (5,5,10,10) give {5,5,5,5}.
     */
    public static int[] intersectRect(int area1x, int area1y, int area1w, int area1h, int area2x, int area2y, int area2w, int area2h) {
        int[] ret = new int[4];
        if (area2x <= area1x && area2x + area2w > area1x) {
            ret[0] = area1x;
        }
        if (area2x > area1x && area2x < area1x + area1w) {
            ret[0] = area2x;
        }
        if (area2y <= area1y && area2y + area2h > area1y) {
            ret[1] = area1y;
        }
        if (area2y > area1y && area2y < area1y + area1h) {
            ret[1] = area2y;
        }
        if (area2x + area2w > area1x && area2x + area2w <= area1x + area1w) {
            ret[2] = (area2x + area2w) - ret[0];
        }
        if (area2x + area2w > area1x + area1w && area2x < area1x + area1w) {
            ret[2] = (area1x + area1w) - ret[0];
        }
        if (area2y + area2h > area1y && area2y + area2h <= area1y + area1h) {
            ret[3] = (area2y + area2h) - ret[1];
        }
        if (area2y + area2h > area1y + area1h && area2y < area1y + area1h) {
            ret[3] = (area1y + area1h) - ret[1];
        }
        return ret;
    }

    // Binary search over 6-byte records (4-byte key, 2-byte row); returns the first and last
    // record index that satisfy "key operator value", or null if none does
    private static int[] findRecordRange(byte[] table, int key, String operator) {
        // Keys must be sorted in ascending signed order for the search to hold. A table of 6n
        // bytes holds n records.
        int recordCount = table.length / 6;
        int low = 0;
        int high = recordCount - 1;
        int mid = 0;
        int midkey = 0;
        while (low <= high) {
            mid = (low + high) / 2;
            midkey = bytesToInt(table[mid * 6], table[(mid * 6) + 1], table[(mid * 6) + 2], table[(mid * 6) + 3]);
            if (key == midkey) {
                break;
            } else if (key > midkey) {
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        // Example with keys 1, 3, 3, 7 and value 3: the search stops at record 1, and the scans
        // widen the span to 1..2. ">" then gives 3..3, and "<" gives 0..0.
        int[] range = new int[]{0, recordCount - 1};
        if (key == midkey) {
            range[0] = mid;
            range[1] = mid;
            for (int n = mid - 1; n >= 0 && bytesToInt(table[n * 6], table[(n * 6) + 1], table[(n * 6) + 2], table[(n * 6) + 3]) == key; n--) {
                range[0] = n;
            }
            for (int n = mid + 1; n < recordCount && bytesToInt(table[n * 6], table[(n * 6) + 1], table[(n * 6) + 2], table[(n * 6) + 3]) == key; n++) {
                range[1] = n;
            }
            if (operator.equals("=")) {
                return range;
            }
            if (operator.equals(">=")) {
                range[1] = recordCount - 1;
            } else if (operator.equals(">")) {
                if (range[1] == recordCount - 1) {
                    return null;
                }
                range[0] = range[1] + 1;
                range[1] = recordCount - 1;
            } else if (operator.equals("<=")) {
                range[0] = 0;
            } else if (operator.equals("<")) {
                if (range[0] == 0) {
                    return null;
                }
                range[1] = range[0] - 1;
                range[0] = 0;
            }
            return range;
        } else if (operator.indexOf(">") >= 0) {
            if (low >= recordCount) {
                return null;
            }
            range[0] = low;
            return range;
        } else if (operator.indexOf("<") < 0) {
            return null;
        } else {
            if (high < 0) {
                return null;
            }
            range[1] = high;
            return range;
        }
    }

    /**
     * Big-endian with the first byte high, e.g. 0x01 then 0x2C give 300. Throws EOFException when
     * either read hits the end of the stream.
     */
    private static int readUnsignedShort(InputStream in) throws IOException {
        int ch1 = in.read();
        int ch2 = in.read();
        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        }
        return ((ch2 & 0xff) << 0) + ((ch1 & 0xff) << 8);
    }

    // Returns (m * c) mod z, built up bit by bit from the highest set bit of m
    private static long mulMod(long m, long c, long z) {
        // P ends at the index of m's highest set bit, so Q is m's bit count, e.g. m = 5 gives P =
        // 2 and Q = 3. m = 0 gives Q = 0 and a result of 0.
        int P = 0;
        while (true) {
            if (P >= 32) {
                P = -1;
                break;
            }
            if ((1 << P) > m) {
                P--;
                break;
            }
            P++;
        }
        int Q = P + 1;
        long res = 0;
        // Doubles, then adds c for each set bit from the top, reducing by z after each step, so
        // res stays below z as long as c is below z. Example with m 5, c 4 and z 7: 0 + 4 = 4,
        // then 8 - 7 = 1, then 2 + 4 = 6, which is 20 mod 7.
        for (int i = 0; i < Q; i++) {
            res += res;
            if (res >= z) {
                res -= z;
            }
            if (((1 << ((Q - 1) - i)) & m) == (1 << ((Q - 1) - i))) {
                res += c;
                if (res >= z) {
                    res -= z;
                }
            }
        }
        return res;
    }

    // Each char is stored as a number raised to a power modulo another number, both read first
    private static String readEncryptedText() {
        // The header is three little-endian ints: the modulus, the exponent and the character
        // count. One int per character follows.
        String strRet = null;
        try {
            ResourceLoader.init();
            InputStream dis = ResourceLoader.open("destdata");
            int mod = readInt(dis);
            long db = (long) readInt(dis);
            int len = readInt(dis);
            char[] cs = new char[len];
            for (int i = 0; i < len; i++) {
                int p = readInt(dis);
                // The sign of each stored int is set aside; only its magnitude is raised to the
                // exponent, and the sign is put back on the result.
                long cryBaseNumber = p < 0 ? -p : p;
                long ret2 = 1;
                // Square-and-multiply: the inner loop squares the base while the exponent is even,
                // halving the exponent each time. The result then takes one factor and the
                // exponent drops by one. With exponent 5 the result is b, the base is squared
                // twice to b^4, and the result becomes b^5.
                for (long t2 = db; t2 != 0; t2 -= 1) {
                    for (; (1L & t2) == 0; t2 >>= 1) {
                        cryBaseNumber = mulMod(cryBaseNumber, cryBaseNumber, (long) mod);
                    }
                    ret2 = mulMod(cryBaseNumber, ret2, (long) mod);
                }
                cs[i] = (char) ((int) (p < 0 ? -ret2 : ret2));
            }
            strRet = new String(cs);
        } catch (Exception e) {
            // Any failure prints the stack trace and returns null.
            e.printStackTrace();
        }
        return strRet;
    }

    /**
     * Returns fixed text with the same "ds:" prefix and closing "|" that drawMessageBox wraps its
     * messages in.
     */
    public static String shopPurchaseText() {
        return "ds:\u60a8\u5c06\u8d2d\u4e70\u9053\u5177\u5546\u57ce\u91cc\u7684\u9053\u5177|";
    }

    /**
     * Splits on '\n', then breaks each line by its width in the small font. Returns null for null
     * text and an empty Vector for "".
     */
    public static Vector wrapText(String text, int maxW) {
        if (text == null) {
            return null;
        }
        Vector ret = new Vector();
        Vector lines = splitString(text, '\n');
        for (int lineIndex = 0; lineIndex < lines.size(); lineIndex++) {
            String line = (String) lines.elementAt(lineIndex);
            int lineStart = 0;
            for (int i = 0; i < line.length(); i++) {
                // The width is checked only once at least five characters have gathered since the
                // last break. A break happens when the piece reaches maxW - 10, e.g. 100 pixels
                // for maxW 110.
                if (i - lineStart >= 5) {
                    String piece = line.substring(lineStart, i);
                    if (GameConfig.smallFont.stringWidth(piece) >= maxW - 10) {
                        int searchFrom = (i - 5) + 1;
                        if (searchFrom < 0) {
                            searchFrom = 0;
                        }
                        // When a "/f" starts within the last four characters, i falls inside the
                        // five-character run that begins at that mark, so the break moves back to
                        // the mark and keeps the run whole. With no mark, indexOf gives -1 and the
                        // normal break applies.
                        int markIndex = line.indexOf("/f", searchFrom);
                        if (i <= markIndex || i >= markIndex + 5) {
                            piece = line.substring(lineStart, i);
                            lineStart = i;
                        } else {
                            piece = line.substring(lineStart, markIndex);
                            lineStart = markIndex;
                        }
                        ret.addElement(piece);
                        // The loop's i++ then carries on one character past the new line start.
                        i = lineStart;
                    }
                }
            }
            // The rest of the line, possibly empty, is always added as the last piece.
            ret.addElement(line.substring(lineStart, line.length()));
        }
        lines.removeAllElements();
        return ret;
    }

    /**
     * Type codes 2..5, 50..53 with 70, and 200..201 map to three table paths. Any other code
     * prints a notice and returns "", and loadTable returns null for an empty path.
     */
    public static String getObjectTablePath(int objectType) {
        String ret = "";
        switch (objectType) {
            case 2:
            case 3:
            case 4:
            case 5:
                return GameData.monsterTablePath;
            case 50:
            case 51:
            case 52:
            case 53:
            case 70:
                return GameData.npcSearchTablePath;
            case 200:
            case 201:
                return GameData.npcTablePath;
            default:
                System.out.println("notice_message:--------can't find the mapObjectType:" + objectType);
                return ret;
        }
    }

    public static void drawAkuangPanel(de.enough.polish.android.lcdui.Graphics g, int x, int y, int width, int height) {
        if (akuangFrame == null) {
            akuangFrame = ImageUtil.loadImage("ui_akuang2", true);
        }
        drawFramedPanel(g, akuangFrame, x, y, width, height);
    }

    /**
     * The box is always 90 pixels wide, with a filled shadow image drawn under its outline. The
     * outline leaves a gap from arrowX to arrowX plus one frame width on the top or bottom edge,
     * where the arrow frame attaches, and two extra lines trace the arrow's outer sides.
     */
    public static void drawDialogBox(de.enough.polish.android.lcdui.Graphics g, int x, int y, int h, int arrowX, int arrowCorner) {
        if (ui1028Image == null) {
            ui1028Image = ImageUtil.loadImage("ui1028", true);
            ui1028CornerWidth = ui1028Image.getWidth() / 4;
            ui1028CornerHeight = ui1028Image.getHeight();
        }
        g.getStrokeStyle();
        shadowImage = ImageUtil.createFilled(90, h, -1728053248);
        g.drawImage(shadowImage, x, y);
        g.setColor(16777215);
        // An arrowCorner below 2 places the ui1028 frame above the box at y minus its height, using
        // frame 1 for 1 and frame 2 otherwise. An arrowCorner of 2 and above places it below at y+h,
        // using frame 0 for 2 and frame 3 otherwise. arrowX is the frame's x.
        if (arrowCorner < 2) {
            g.drawLine(x, y, arrowX, y);
            g.drawLine(ui1028CornerWidth + arrowX, y, x + 90, y);
            g.drawLine(x, y, x, y + h);
            g.drawLine(x, y + h, x + 90, y + h);
            g.drawLine(x + 90, y, x + 90, y + h);
            if (arrowCorner == 1) {
                ImageUtil.drawClipped(g, ui1028Image, arrowX, y - ui1028CornerHeight, 4, 1, 1, 0);
                g.drawLine(arrowX, y, arrowX + ui1028CornerWidth, y - ui1028CornerHeight);
                g.drawLine(arrowX + ui1028CornerWidth, y, arrowX + ui1028CornerWidth, y - ui1028CornerHeight);
                return;
            }
            ImageUtil.drawClipped(g, ui1028Image, arrowX, y - ui1028CornerHeight, 4, 1, 2, 0);
            g.drawLine(arrowX, y, arrowX, y - ui1028CornerHeight);
            g.drawLine(arrowX, y - ui1028CornerHeight, arrowX + ui1028CornerWidth, y);
            return;
        }
        g.drawLine(x, y, x + 90, y);
        g.drawLine(x, y, x, y + h);
        g.drawLine(x + 90, y, x + 90, y + h);
        g.drawLine(x, y + h, arrowX, y + h);
        g.drawLine(ui1028CornerWidth + arrowX, y + h, x + 90, y + h);
        if (arrowCorner == 2) {
            ImageUtil.drawClipped(g, ui1028Image, arrowX, h + y, 4, 1, 0, 0);
            g.drawLine(arrowX, h + y, arrowX, h + y + ui1028CornerHeight);
            g.drawLine(arrowX + ui1028CornerWidth, h + y, arrowX, h + y + ui1028CornerHeight);
            return;
        }
        ImageUtil.drawClipped(g, ui1028Image, arrowX, h + y, 4, 1, 3, 0);
        g.drawLine(arrowX, h + y, arrowX + ui1028CornerWidth, h + y + ui1028CornerHeight);
        g.drawLine(arrowX + ui1028CornerWidth, h + y, arrowX + ui1028CornerWidth, h + y + ui1028CornerHeight);
    }

    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return y2 + h2 >= y1 && y2 <= y1 + h1 && x2 + w2 >= x1 && x2 <= x1 + w1;
    }

    public static boolean openUrl(String url) {
        boolean ret = false;
        try {
            // Opens the address with the platform's viewer. Any exception, including no viewer
            // for it, gives false.
            MidletBridge.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            ret = true;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Splits as splitString does and parses each field, giving 0 for non-numeric ones, e.g.
     * "1,x,3" gives {1,0,3}. null or empty input gives an empty array.
     */
    public static int[] splitInts(String value, char sep) {
        Vector v = splitString(value, sep);
        int[] ret = null;
        if (v != null) {
            ret = new int[v.size()];
            for (int i = 0; i < v.size(); i++) {
                ret[i] = parseIntOr((String) v.elementAt(i), 0);
            }
        }
        return ret;
    }

    /**
     * Rounds to the nearest hundred and returns the number of hundreds: 1250 gives 13 and 1249
     * gives 12. Negative values truncate toward zero, e.g. -150 gives -1.
     */
    public static int roundHundreds(int value) {
        return (value % 100 >= 50 ? (value / 100 + 1) * 100 : value) / 100;
    }

    /**
     * A new shadow image is created on every call. In the MIDP Graphics API the outline drawn by
     * drawRect covers width + 1 by height + 1 pixels.
     */
    public static void drawShadedRect(de.enough.polish.android.lcdui.Graphics g, int x, int y, int width, int height) {
        g.drawImage(ImageUtil.createFilled(width, height, -1728053248), x, y);
        g.setColor(16777215);
        g.drawRect(x, y, width, height);
    }

    /**
     * Opens and closes the store around a single lookup of the "scence" record, and returns true
     * when that record exists.
     */
    public static boolean hasSavedScene() {
        boolean ret = false;
        SaveStore.open();
        if (SaveStore.readRecord("scence") != null) {
            ret = true;
        }
        SaveStore.close();
        return ret;
    }

    /**
     * True only when Integer.parseInt accepts the text; null and "" give false.
     */
    private static boolean isInteger(String value) {
        boolean flag = false;
        try {
            Integer.parseInt(value);
            return true;
        } catch (Exception e) {
            return flag;
        }
    }

    /**
     * Integers pass at once. Otherwise a point, either '.' or the second point character tested
     * below, must be neither first nor last, and the parts before and after it must both be
     * integers once one leading sign is dropped. For example, "-3.5" passes, while ".5", "3." and
     * "-.5" fail, and "" gives false.
     */
    public static boolean isDecimal(String valueStr) {
        boolean status = false;
        if (isInteger(valueStr)) {
            status = true;
        } else if (!"".equals(valueStr)) {
            String integerPart;
            String fractionPart;
            int decimalPointIndex = valueStr.indexOf(".");
            if (decimalPointIndex == -1) {
                decimalPointIndex = valueStr.indexOf("\u3002");
            }
            if (decimalPointIndex <= 0 || decimalPointIndex >= valueStr.length() - 1) {
                // Without a usable point, only a '+' followed by an integer passes, e.g. "+7".
                if (valueStr.indexOf("+") == 0) {
                    if (isInteger(valueStr.substring(1, valueStr.length()))) {
                        status = true;
                    } else {
                        status = false;
                    }
                }
            } else {
                String beforePoint = valueStr.substring(0, decimalPointIndex);
                if (beforePoint.indexOf("-") == 0 || beforePoint.indexOf("+") == 0) {
                    integerPart = valueStr.substring(1, decimalPointIndex);
                } else {
                    integerPart = valueStr.substring(0, decimalPointIndex);
                }
                fractionPart = valueStr.substring(decimalPointIndex + 1, valueStr.length());
                if (isInteger(integerPart) && isInteger(fractionPart)) {
                    status = true;
                } else {
                    status = false;
                }
            }
        }
        return status;
    }

    /**
     * Same fields as splitString, returned as an array. null or empty input gives an empty array.
     */
    public static String[] splitStrings(String value, char sep) {
        Vector v = splitString(value, sep);
        String[] ret = null;
        if (v != null) {
            ret = new String[v.size()];
            for (int i = 0; i < v.size(); i++) {
                ret[i] = (String) v.elementAt(i);
            }
        }
        return ret;
    }

    /**
     * Drops only these two cached images; the lazily loaded frames and button images stay loaded.
     */
    public static void clearCachedImages() {
        cachedBackground = null;
        cachedFrame = null;
    }

    /**
     * Draws one corner image at all four corners of a filled rectangle, turned with transforms 2,
     * 1 and 7 for the top-right, bottom-left and bottom-right corners, and restores the previous
     * colour afterwards. kuang3CornerWidth and kuang3CornerHeight are the size of the whole image.
     */
    public static void drawKuangFrame(de.enough.polish.android.lcdui.Graphics g, int x, int y, int width, int height) {
        if (kuang3Frame == null) {
            kuang3Frame = ImageUtil.loadImage("ui_kuang3", true);
            kuang3CornerWidth = kuang3Frame.getWidth();
            kuang3CornerHeight = kuang3Frame.getHeight();
        }
        int savedColor = g.getColor();
        g.setColor(12170370);
        g.fillRect(x, y, width, height);
        g.drawImage(kuang3Frame, x, y);
        g.drawRegion(kuang3Frame, 0, 0, kuang3CornerWidth, kuang3CornerHeight, 2, (x + width) - kuang3CornerWidth, y, 20);
        g.drawRegion(kuang3Frame, 0, 0, kuang3CornerWidth, kuang3CornerHeight, 1, x, (y + height) - kuang3CornerHeight, 20);
        g.drawRegion(kuang3Frame, 0, 0, kuang3CornerWidth, kuang3CornerHeight, 7, (x + width) - kuang3CornerWidth, (y + height) - kuang3CornerHeight, 20);
        g.setColor(savedColor);
    }

    /**
     * Draws only the top-left and bottom-right corners. It shares kuang3Frame with drawKuangFrame,
     * so whichever of the two runs first decides which loadImage call supplies the image.
     */
    public static void drawKuangFrameShort(de.enough.polish.android.lcdui.Graphics g, int x, int y, int width, int height) {
        if (kuang3Frame == null) {
            kuang3Frame = ImageUtil.loadImage("ui_kuang3");
            kuang3CornerWidth = kuang3Frame.getWidth();
            kuang3CornerHeight = kuang3Frame.getHeight();
        }
        int savedColor = g.getColor();
        g.setColor(12170370);
        g.fillRect(x, y, width, height);
        g.drawImage(kuang3Frame, x, y);
        g.drawRegion(kuang3Frame, 0, 0, kuang3CornerWidth, kuang3CornerHeight, 7, (x + width) - kuang3CornerWidth, (y + height) - kuang3CornerHeight, 20);
        g.setColor(savedColor);
    }
}
