/*
 * Loads one map from a byte array and then updates and draws it frame by frame. loadMap reads a
 * header, a passability bitmap, a list of tile sheets, map attributes and a series of object and
 * tile layers, then cuts per-tile images, sets ready and runs the map script's onInit. After that,
 * updateScene moves the camera, culls and updates each layer's objects and rebuilds a draw list
 * sorted by y, and paint draws tile layers, that list and overlays. Map size, tile size,
 * passability and tile images are static, so checkPassable works without an instance. Flags, timed
 * script events and flash, shake and blink effects run alongside.
 */
package app.game;

import com.game.GameConfig;
import app.event.Event;
import app.engine.Scene;
import app.ui2.DebugLog;
import app.ui2.ImageUtil;
import app.ui2.SaveStore;
import app.ui2.SoundPlayer;
import app.ui2.TextUtil;
import app.ui2.UiUtils;
import de.enough.polish.android.lcdui.Graphics;
import de.enough.polish.android.lcdui.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The static geometry and image fields are overwritten by each loadMap and nulled by release, so
 * only one loaded map can be in use at a time.
 */
public final class MapScene extends Scene {

    /**
     * Read as an unsigned byte right after the five header bytes that loadMap skips.
     */
    public int mapVersion;
    public int mapId;
    /**
     * True only when the header flag byte read after the attribute table equals 1.
     */
    public boolean scrollable;
    public String backgroundName;
    /**
     * Set through setProperty. loadMap resets it to 0 after the attribute table row has been
     * applied, so only a value in the map's own attribute string survives.
     */
    public int dropFlyType;
    public boolean drawLight;
    /**
     * tileWidth times mapCols, passed as the width to the leaf and cloud layer effects in paint.
     */
    public static int mapPixelWidth;
    public static int mapPixelHeight;
    
    /**
     * originRow times tileHeight of the most recently read tile layer. With originRow 2 and 16px
     * tiles it is 32.
     */
    public static int cellPixelOffset;
    /**
     * cellPixelOffset plus viewRows times tileHeight. Continuing that example with 10 view rows it
     * is 32 + 160 = 192.
     */
    public static int totalPixelHeight;
    /**
     * Holds only the SceneLayer object layers, in file order, ending with the empty type-5 layer
     * that loadMap appends. Searches by id or name and the layer-type lookups use this list.
     */
    public Vector layers;
    /**
     * Every layer in file order, tile layers included. A tile layer is recognised by its toString
     * being "bg", and the loops that update, draw and release the map depend on that test.
     */
    public Vector allLayers;
    /**
     * One LabelEntry per tile sheet, with the image name in text and the sheet's first global tile
     * id in count. buildTileImages consumes these and then empties the list.
     */
    public Vector tileEntries;
    /**
     * Tile images indexed by the compacted ids that buildTileImages gives to used tiles. The array
     * has 1000 slots.
     */
    public static Image[] tileImages;
    public static int tileWidth;
    public static int tileHeight;
    private static int mapCols;
    private static int mapRows;
    public int[] tileTable;
    /**
     * Makes paint enqueue the script's onShow on the first frame drawn after a load.
     */
    private boolean firstShow;
    public boolean ready;
    /**
     * Indexed [row][col] and true where the tile is walkable. It is filled from the bitmap in
     * loadMap and read by checkPassable.
     */
    static boolean[][] passable;
    public String scriptName;
    public ScriptRunner script;
    /**
     * These five fields are scratch copies of the timed event that onTimer is currently checking.
     */
    long eventStartTime;
    int eventDelay;
    int eventLoopCount;
    int eventRunCount;
    int eventType;
    /**
     * Event objects whose string fields start, daley, whileNum, runNum and eventType are written
     * by addTimedEvent and read by onTimer.
     */
    Vector timedEvents;
    private int flashDuration;
    /**
     * Set in each updateScene call, shake offsets included, and used for the parallax in
     * layerScreenX and layerScreenY.
     */
    private int cameraX;
    private int cameraY;
    public int cameraScale;
    /**
     * dataLength and dataIndex form the read cursor over the map bytes. Every read helper compares
     * the two through isEndOfData.
     */
    private int dataLength;
    private int dataIndex;
    /**
     * The blink fields are driven by startBlink and stepped once per updateScene call.
     */
    private boolean blinking;
    private int blinkTimes;
    private int blinkTick;
    private int blinkInterval;
    private int flashColorA;
    private int flashColorB;
    /**
     * The shake fields are set by startShake. updateScene adds shakeOffset to x and shakeDy to y
     * while shaking is true.
     */
    public boolean shaking;
    public int shakeOffset;
    public int shakeDy;
    public int shakeStep;
    public int shakeDuration;
    public int shakeRange;
    /**
     * The sorted draw list that updateScene rebuilds for paint. It holds the visible type-2
     * objects inside the camera rect, with the visible type-3 sprites inserted among them by y.
     */
    public Vector visibleSprites;
    private boolean flashing;
    private boolean flashDone;
    private int flashTick;
    String[] mapAttributes;
    public Vector effects;
    public String music;
    MapActor focusSprite;
    /**
     * True while updateScene is rebuilding the draw list. paint draws no sprites while it is set.
     */
    boolean collecting;
    /**
     * Strings of the form "<mapId>_<objMapId>". flagCount is the next free slot, and empty slots
     * stay null until saveFlags replaces them with "".
     */
    String[] flags;
    int flagCount;

    /**
     * Starts with 10 flag slots, a blink count of 3, a shake range of 3 and a camera scale of 1.
     * Everything read from map data waits for loadMap.
     */
    public MapScene() {
        this.mapVersion = 0;
        this.mapId = 0;
        this.scrollable = true;
        this.layers = new Vector();
        this.allLayers = new Vector();
        this.tileEntries = new Vector();
        this.tileTable = new int[255];
        this.firstShow = true;
        this.timedEvents = new Vector();
        this.visibleSprites = new Vector();
        this.effects = new Vector();
        this.blinkTimes = 3;
        this.cameraScale = 1;
        this.shakeRange = 3;
        this.flags = new String[10];
    }
    /**
     * release sets this to false while it tears the map down, and loadMap spins until it is true
     * again. It is volatile so the spinning thread sees the change.
     */
    public volatile boolean notBusy = true;

    /**
     * Counts the objects of the main (type-3) layer that are not marked done; the hero is not one
     * of them.
     */
    public final int getActorCount() {
        int count = 0;
        // Without a type-3 layer this is null, and the count stays 0.
        Vector sprites = this.getMainLayerSprites();
        for (int i = 0; sprites != null && i < sprites.size(); ++i) {
            if (!((MapObject) sprites.elementAt(i)).done) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Returns 0 if free, 1 if any covered tile is blocked, and 2, 3, 4 or 5 if the rect leaves the
     * map on the left, top, right or bottom; the first failing test decides. bounds.right and
     * bounds.bottom are added to left and top as a width and height. Because the last column is
     * (left + width) / tileWidth, a rect at 0 with width 16 and 16px tiles covers columns 0 and 1.
     * Any negative left gives 2, and any negative top 3.
     */
    public static int checkPassable(Bounds bounds) {
        int firstCol = bounds.left / tileWidth;
        int firstRow = bounds.top / tileHeight;
        int lastCol = (bounds.left + bounds.right) / tileWidth;
        int lastRow = (bounds.top + bounds.bottom) / tileHeight;
        if (bounds.left < 0) {
            return 2;
        }
        if (bounds.top < 0) {
            return 3;
        }
        if (lastCol >= mapCols) {
            return 4;
        }
        if (lastRow >= mapRows) {
            return 5;
        }
        // The ranges are inclusive. The earlier tests already bound firstCol and firstRow below by
        // 0 and lastCol and lastRow above by the map size, so every index here is inside passable.
        for (int col = firstCol; col <= lastCol; ++col) {
            for (int row = firstRow; row <= lastRow; ++row) {
                if (!passable[row][col]) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Parallax offset of cameraX minus (cameraX / hero.speed) * speedX, using integer division
     * first. With cameraX 100, speed 4 and speedX 2 it is 100 - 25*2 = 50. With cameraX 10 the
     * quotient truncates to 2, giving 6. A layer whose speedX is 0 follows the camera exactly.
     */
    private int layerScreenX(SceneLayer layer) {
        return this.cameraX - this.cameraX / GameStage.hero.speed * layer.speedX;
    }

    /**
     * Same formula as layerScreenX, applied to cameraY and speedY.
     */
    private int layerScreenY(SceneLayer layer) {
        return this.cameraY - this.cameraY / GameStage.hero.speed * layer.speedY;
    }

    /**
     * Reads a length prefix, either one unsigned byte or a two-byte big-endian short, followed by
     * that many bytes decoded as UTF-8. Lengths over 127 are only logged and are still read.
     * Running out of data returns "" with the cursor at the end. A decoding exception is swallowed
     * and also gives "".
     */
    private String readString(byte[] data, boolean isByte) {
        int length = 0;
        String result = "";
        if (isByte) {
            length = this.readUnsignedByte(data);
        } else {
            length = this.readShort(data);
        }

        if (length > 127) {
            System.out.println("map 格式可能错误，字符串长度大于127=" + length + ",isByte=" + isByte + ",dataIndex=" + this.dataIndex + ",byte=" + data[this.dataIndex - 1]);
        }

        byte[] bytes = new byte[length];

        for (int i = 0; i < length; i++) {
            if (this.isEndOfData()) {
                System.err.println("字节超过长度限制！" + "dataIndex=" + this.dataIndex + ",strsize=" + length);
                return "";
            }
            bytes[i] = data[this.dataIndex];
            this.dataIndex++;
        }

        try {
            result = new String(bytes, "UTF-8");
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Reads one object layer. It first reads an object count and a "key=value|..." attribute
     * string setting parallax speeds and the effect id. Then, per object, it reads an id byte, a
     * header flag byte, an optional name, a resource id, position and size, an optional script, an
     * option byte and the optional animation id, paint rect, foot height and property string. Each
     * object is turned into a MapObject with properties.
     */
    private void readLayer(byte[] data, int type) {
        int objectCount = this.readShort(data);
        SceneLayer layer = new SceneLayer();
        layer.type = type;
        String attributes = this.readString(data, false);
        String[] pairs = TextUtil.split(attributes, '|');

        for (int i = 0; i < pairs.length; ++i) {
            String[] pair = TextUtil.split(pairs[i], '=');
            if (pair.length == 2) {
                String key = pair[0];
                String value = pair[1];

                if (key.equals("oppositeSpeedX")) {
                    layer.speedX = UiUtils.parseIntOr(value, 0);
                } else if (key.equals("oppositeSpeedY")) {
                    layer.speedY = UiUtils.parseIntOr(value, 0);
                } else if (key.equals("effectId")) {
                    layer.effectId = UiUtils.parseIntOr(value, 0);
                }
            }
        }

        for (int i = 0; i < objectCount; ++i) {
            // Running out of data ends the read without adding the layer to either list.
            if (this.isEndOfData()) {
                return;
            }
            short objMapId = this.readUnsignedByte(data);
            // The header byte keeps its sign, but masking still gets the bits. Bit 7 says a name
            // follows, bit 6 says a script follows, and the low nibble is the type, 0 to 15.
            short headerFlags = data[this.dataIndex];
            boolean hasLink = (headerFlags & 0x80) != 0;
            boolean hasScript = (headerFlags & 0x40) != 0;
            int typeId = headerFlags & 0xf;
            ++this.dataIndex;
            int linkId = -1;
            String linkCategory = "";
            String name;
            if (hasLink) {
                name = this.readString(data, true);
                // a name of the form "<id>_<type>" links the object to a data table row
                if ((name != null || !"".equals(name)) && name.indexOf("_") > 0) {
                    // A name "12_3" gives linkId 12 and typeId 3, with the table path taken from
                    // getObjectTablePath(3). Parts after the second are ignored. A null split
                    // abandons the whole layer read.
                    Vector parts = UiUtils.splitString(name, '_');
                    if (parts == null) {
                        return;
                    }
                    for (int partIndex = 0; partIndex < parts.size(); partIndex++) {
                        String part = (String) parts.elementAt(partIndex);
                        switch (partIndex) {
                            case 0:
                                linkId = UiUtils.parseIntOr(part, 0);
                                break;
                            case 1:
                                typeId = UiUtils.parseIntOr(part, 0);
                                linkCategory = UiUtils.getObjectTablePath(typeId);
                                break;
                        }
                    }
                }
            } else {
                name = "";
            }

            String resId;
            // typeId may have been replaced from the name, so this test applies to that value.
            // Type 6 and negative types carry no resource id string.
            if (typeId < 0 || typeId == 6) {
                resId = "";
            } else {
                resId = this.readString(data, true);
            }

            // Position and size are four signed shorts in the order x, y, width, height.
            int posX = this.readShort(data);
            int posY = this.readShort(data);
            int width = this.readShort(data);
            int height = this.readShort(data);
            String objectScript;
            if (hasScript) {
                objectScript = this.readString(data, true);
            } else {
                objectScript = "";
            }

            // The option byte packs four bits. Bit 7 says properties follow, bit 6 a foot height,
            // bit 5 a paint rect, and bit 4 is the visible flag. The low nibble is the mirror
            // mode.
            short optionFlags = data[this.dataIndex];
            boolean hasProperties = (optionFlags & 128) != 0;
            boolean hasFootHeight = (optionFlags & 64) != 0;
            boolean hasPaintRect = (optionFlags & 32) != 0;
            boolean visible = (optionFlags & 16) != 0;
            int mirror = optionFlags & 15;
            ++this.dataIndex;
            String animFile;
            int animId;
            // Only types above 0 other than 6 carry an animation id, and their resource id doubles
            // as the animation file. Type 0 reads a resource id but no animation id.
            if (typeId > 0 && typeId != 6) {
                animId = this.readShort(data);
                animFile = resId;
            } else {
                animFile = "";
                animId = 0;
            }

            int paintLeft = 0;
            int paintWidth = 0;
            int paintTop = 0;
            int paintHeight = 0;
            // The paint rect fields are read in the order left, top, width, height, which differs
            // from the order they are declared in.
            if (hasPaintRect) {
                paintLeft = this.readShort(data);
                paintTop = this.readShort(data);
                paintWidth = this.readShort(data);
                paintHeight = this.readShort(data);
            }
            int footHeight = 0;
            if (hasFootHeight) {
                footHeight = this.readShort(data);
            }

            String properties;
            if (hasProperties) {
                properties = this.readString(data, false);
            } else {
                properties = "";
            }

            // These checks use the typeId that create assigned, before the next lines overwrite
            // it. A flag key "<mapId>_<objMapId>", for example "7_3", marks a type-52 object open,
            // and it drops an NPC-type object entirely. The object's bytes are already read, so
            // skipping keeps the stream aligned.
            MapObject object = MapObject.create(typeId);
            object.objMapId = objMapId;
            if (object.typeId == 52) {
                if (this.containsFlag(this.mapId + "_" + objMapId)) {
                    object.setProperty("isOpen", "1");
                }
            } else if (object.isNpcType() && this.containsFlag(this.mapId + "_" + objMapId)) {
                continue;
            }

            object.name = name;
            object.typeId = typeId;

            if (resId != null && !resId.equals("")) {
                object.setProperty("ResID", resId);
            }

            // The fixed properties are set first. The linked table row and the property string
            // below are applied after them.
            object.setX(posX);
            object.setY(posY);
            object.setWidth(width);
            object.setHeight(height);
            object.scriptName = objectScript;
            object.setProperty("mirror", String.valueOf(mirror));
            object.setProperty("visible", visible ? "1" : "0");
            if (animFile != null && !animFile.equals("")) {
                object.setProperty("aid", String.valueOf(animId));
                object.setProperty("afile", animFile);
            }

            object.setProperty("pleft", String.valueOf(paintLeft));
            object.setProperty("ptop", String.valueOf(paintTop));
            object.setProperty("pwidth", String.valueOf(paintWidth));
            object.setProperty("pheight", String.valueOf(paintHeight));
            object.setProperty("footheight", String.valueOf(footHeight));
            // Linked objects pull one table row. A monster link below 201 matches on maType alone,
            // while one of 201 or more also matches lv against GameStage.clampLevel(linkId). Any
            // other table is matched by id.
            if (linkId > 0 && !"".equals(linkCategory)) {
                String[][] conditions = null;
                if (linkCategory.equals(GameData.monsterTablePath)) {
                    if (linkId < 201) {
                        conditions = new String[][]{{"maType", "1", "=", "" + linkId, "", ""}};
                    } else {
                        int level = GameStage.clampLevel(linkId);
                        conditions = new String[][]{{"maType", "1", "=", "" + linkId, "", ""},
                                {"lv", "1", "=", "" + level, "", ""}
                        };
                    }
                } else {
                    conditions = new String[][]{{"id", "", "=", "" + linkId, "", ""}};
                }

                Vector table = UiUtils.loadTable(linkCategory, conditions);
                // Row 0 of the table holds the column names and row 1 the first match. With fewer
                // than 2 rows the object is skipped; its bytes are already read, so the stream
                // stays aligned for the next object.
                if (table == null || table.size() < 2) {
                    continue;
                }
                String[] columns = (String[]) table.elementAt(0);
                String[] row = (String[]) table.elementAt(1);

                // Each cell becomes a property named by the column header in the same position, so
                // the header row must have at least as many entries as the data row.
                for (int column = 0; column < row.length; ++column) {
                    object.setProperty(columns[column], row[column]);
                }
            }

            if (properties != null && !properties.equals("")) {
                // The property string has the form "k=v|k2=v2". Entries that split into fewer than
                // two parts are skipped, and only the first two parts of an entry are used.
                String[] entries = TextUtil.split(properties, '|');
                for (int entryIndex = 0; entries != null && entryIndex < entries.length; entryIndex++) {
                    String[] entry = TextUtil.split(entries[entryIndex], '=');
                    if (entry == null || entry.length < 2) {
                        continue;
                    }
                    object.setProperty(entry[0], entry[1]);
                }
            }

            layer.objects.addElement(object);
        }

        // The same SceneLayer instance goes into both lists, so changes through either list are
        // seen by both.
        this.layers.addElement(layer);
        this.allLayers.addElement(layer);
    }

    /**
     * Returns 0 to 255. At the end of the data it logs and returns 0 without advancing the cursor.
     */
    private short readUnsignedByte(byte[] data) {
        short value = 0;
        if (this.isEndOfData()) {
            System.err.println("字节超过长度限制," + "readUnsignByteFromMapData！dataIndex=" + this.dataIndex);
            return 0;
        } else {
            value = (short) UiUtils.unsignedByte(data[this.dataIndex]);
            ++this.dataIndex;
            return value;
        }
    }

    /**
     * Reads a tile layer. Origin and view size are static fields of TileLayer, so each tile layer
     * overwrites the values read for the previous one. Then come viewRows by viewCols cells, one
     * short each, and a property string.
     */
    private void readTileLayer(byte[] data, int mode) {
        TileLayer layer = new TileLayer();
        layer.scrollMode = mode;
        TileLayer.cols = mapCols;
        TileLayer.rows = mapRows;
        TileLayer.originCol = this.readShort(data);
        TileLayer.originRow = this.readShort(data);
        TileLayer.viewCols = this.readShort(data);
        TileLayer.viewRows = this.readShort(data);
        
        cellPixelOffset = TileLayer.originRow * tileHeight;

        totalPixelHeight = cellPixelOffset + TileLayer.viewRows * tileHeight;
        layer.tileIds = new short[TileLayer.viewRows][TileLayer.viewCols];
        layer.flipFlags = new byte[TileLayer.viewRows][TileLayer.viewCols];

        int row;
        int col;
        for (row = 0; row < TileLayer.viewRows; ++row) {
            for (col = 0; col < TileLayer.viewCols; ++col) {
                int val = this.readShort(data);
                // -1 marks an empty cell, and both arrays store -1 for it.
                if (val == -1) {
                    layer.tileIds[row][col] = -1;
                    layer.flipFlags[row][col] = -1;
                } else {
                    // top 3 bits hold the flip mode, the rest the tile id
                    layer.flipFlags[row][col] = (byte) (7 & val >> 13);
                    // For 16389 (0x4005) the flip mode is 2 and the id is 5. For the negative
                    // short -32763 (0x8005) the arithmetic shift still leaves flip 4 and id 5
                    // after masking.
                    layer.tileIds[row][col] = (short) (val & 8191);
                }
            }
        }

        // The property string is read so that the cursor moves past it to the next layer record.
        String properties = this.readString(data, false);
        String[] lines = TextUtil.split(properties, '|');

        for (int i = 0; i < lines.length; ++i) {
            if (TextUtil.split(lines[i], '|').length == 2) {
                TileLayer.dispose();
            }
        }

        // Tile layers go only into allLayers, so object searches and layer-type lookups never meet
        // them.
        this.allLayers.addElement(layer);
    }

    // reads a big-endian 16-bit signed value
    private int readShort(byte[] data) {
        short value = 0;
        if (this.isEndOfData()) {
            System.err.println("字节超过长度限制,readShortFromMapData！dataIndex=" + this.dataIndex);
            return 0;
        } else {
            // Bytes are signed in Java, so 256 is added to each negative half. For 0xFF, 0xFE the
            // halves are 255 and 254, (short)(255 << 8) is -256, and adding 254 gives -2, which is
            // the signed value of 0xFFFE.
            int high = data[this.dataIndex];
            ++this.dataIndex;
            int low = data[this.dataIndex];
            ++this.dataIndex;
            if (high < 0) {
                high += 256;
            }

            if (low < 0) {
                low += 256;
            }

            value = (short) (high << 8);
            value = (short) (value + low);
            return value;
        }
    }

    /**
     * Scans every slot, including null ones, and a null slot never equals the key. Duplicates are
     * harmless because the first match ends the scan.
     */
    private boolean containsFlag(String key) {
        boolean found = false;

        for (int i = 0; i < this.flags.length; ++i) {
            if (key.equals(this.flags[i])) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * The same pattern as saveFlags: it tries updateRecord first and calls saveRecord only when
     * the update reports false.
     */
    public static void saveStorage() throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteStream);
        out.flush();
        if (!SaveStore.updateRecord(GameData.mapKey, byteStream.toByteArray())) {
            SaveStore.saveRecord(GameData.mapKey, byteStream.toByteArray());
        }

        out.close();
        byteStream.close();
    }

    public static void loadStorage() throws IOException {
        byte[] data = SaveStore.readRecord(GameData.mapKey);
        if (data != null) {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(byteStream);
            in.close();
            byteStream.close();
        }
    }

    private boolean isEndOfData() {
        return this.dataIndex >= this.dataLength;
    }

    /**
     * Gives every tile that some tile layer uses a compact new id and its own image. A sheet's
     * tile count is the next entry's start id minus its own, and the last sheet uses all tiles it
     * holds. For each global id (start + index), every tile layer is asked through replaceTile to
     * rename it to the next free image index. With sheets starting at 0 and 40, where only tiles 3
     * and 7 are used, those tiles become 0 and 1.
     */
    private void buildTileImages() {
        tileImages = new Image[1000];
        int imageCount = 0;

        for (int entryIndex = 0; entryIndex < this.tileEntries.size(); ++entryIndex) {
            LabelEntry entry = (LabelEntry) this.tileEntries.elementAt(entryIndex);
            Image sheet = ImageUtil.loadImage(entry.text);
            // Tile counts come from integer division, so a partial strip at the right or bottom
            // edge of a sheet is never cut.
            int sheetCols = sheet.getWidth() / tileWidth;
            int sheetRows = sheet.getHeight() / tileHeight;
            int tilesInSheet = sheetCols * sheetRows;
            int tileCount = tilesInSheet;
            if (entryIndex < this.tileEntries.size() - 1) {
                tileCount = ((LabelEntry) this.tileEntries.elementAt(entryIndex + 1)).count - entry.count;
            }

            for (int tile = 0; tile < tileCount; ++tile) {
                short tileId = (short) (entry.count + tile);
                short newId = (short) imageCount;
                boolean used = false;

                for (int layerIndex = 0; layerIndex < this.allLayers.size(); ++layerIndex) {
                    if (this.allLayers.elementAt(layerIndex).toString().equals("bg") && ((TileLayer) this.allLayers.elementAt(layerIndex)).replaceTile(tileId, newId)) {
                        used = true;
                    }
                }

                // only tiles used by some tile layer get their own image
                if (used) {
                    tileImages[imageCount] = Image.createImage(tileWidth, tileHeight);
                    // Unary minus binds before % and /, so for a non-negative tile this draws the
                    // sheet at -(column * tileWidth), -(row * tileHeight). With 8 columns, tile 10
                    // and 16px tiles, the sheet is drawn at (-32, -16), leaving tile 10 in the new
                    // image.
                    tileImages[imageCount].getGraphics().drawImage(sheet, -tile % sheetCols * tileWidth, (-tile / sheetCols) * tileHeight);
                    ++imageCount;
                }
            }
        }

        this.tileEntries.removeAllElements();

        // Object onLoad runs only after the tile images are built and the sheet list is emptied.
        for (int layerIndex = 0; layerIndex < this.layers.size(); ++layerIndex) {
            SceneLayer layer = (SceneLayer) this.layers.elementAt(layerIndex);

            for (int objectIndex = 0; objectIndex < layer.objects.size(); ++objectIndex) {
                MapObject object = (MapObject) layer.objects.elementAt(objectIndex);
                object.onLoad();
            }
        }
    }

    /**
     * Calls the static TileLayer.prepare once for each tile layer, then sets ready. Setting ready
     * lets paint draw.
     */
    private void markReady() {
        for (int i = 0; i < this.allLayers.size(); ++i) {
            if (this.allLayers.elementAt(i).toString().equals("bg")) {
                this.allLayers.elementAt(i);
                TileLayer.prepare();
            }
        }

        this.ready = true;
    }

    /**
     * Id 1 stands for the hero, which lives in no layer. Otherwise layers are searched from last
     * to first and the first match wins, so a later layer takes precedence over an earlier one
     * with the same id.
     */
    public final MapObject findSpriteById(int id) {
        int layerIndex;
        if (id == 1) {
            return GameStage.hero;
        } else {
            for (layerIndex = this.layers.size() - 1; layerIndex >= 0; --layerIndex) {
                SceneLayer layer = (SceneLayer) this.layers.elementAt(layerIndex);

                for (int i = 0; i < layer.objects.size(); ++i) {
                    MapObject object = (MapObject) layer.objects.elementAt(i);
                    if (object.objMapId == id) {
                        return object;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Finds the row in GameData.skillRecords whose column 0 equals recordId. Columns 1 to 5 give
     * the resource id, animation file, animation id, step mode and target layer type. No matching
     * row returns null.
     */
    public final StepAction spawnSprite(int id, int recordId, int x, int y, int footHeight, int value) {
        String[] record = null;

        for (int i = 0; i < GameData.skillRecords.length; ++i) {
            if (GameData.skillRecords[i][0].equals("" + recordId)) {
                record = GameData.skillRecords[i];
                break;
            }
        }

        if (record == null) {
            return null;
        } else {
            StepAction action = null;

            // An existing object with this id is reused only if it is a StepAction. Otherwise the
            // failed cast is swallowed, action stays null and a new StepAction is built.
            try {
                action = (StepAction) this.findSpriteById(id);
            } catch (Exception e) {
            }

            if (action == null) {
                action = new StepAction();
                action.setProperty("ResID", record[1]);
                action.setProperty("afile", record[2]);
                action.setProperty("aid", record[3]);
                action.onLoad();
                action.objMapId = (short) id;
            }

            action.setX(x);
            action.setY(y);
            action.setFootHeight(footHeight);
            action.step = UiUtils.parseIntOr(record[4], -1);
            // In step mode 1 the value is a step target, and in mode 0 it is a loop limit. Other
            // modes ignore it.
            if (action.step == 1) {
                action.stepTarget = value;
            } else if (action.step == 0) {
                action.loopLimit = value;
            }

            // An unparsable layer column gives -1, which matches no layer, so the action is
            // returned but sits in no layer.
            this.addSpriteToLayer(UiUtils.parseIntOr(record[5], -1), action);
            return action;
        }
    }

    /**
     * Subscribes to the type-8192 heartbeat, so that onTimer runs every timed event in the list.
     */
    public final void addTimedEvent(int type, int delay, int loops) {
        this.listenFor(8192);
        PacketSender.addListener(this);
        Event event = new Event();
        event.setType(8192);
        // The key "daley" must match the spelling that onTimer reads. The counters are stored as
        // strings and parsed back each tick.
        event.put("start", "" + System.currentTimeMillis());
        event.put("daley", "" + delay);
        event.put("whileNum", "" + loops);
        event.put("runNum", "0");
        event.put("eventType", "" + type);
        this.timedEvents.addElement(event);
    }

    /**
     * Per-frame update, to be called before paint. The camera position here is the view's top-left
     * in map pixels. This method applies blink and shake, refreshes each layer's visible window
     * and objects, and rebuilds the sorted draw list.
     */
    public final void updateScene(int x, int y, int width, int height) {
        if (this.blinking) {
            // blinkTick is tested before it is incremented, so with interval 4 the first tick of
            // each group of four enables animation and the other three disable it. With times 3,
            // blinking ends once blinkTick reaches 12, leaving animation on.
            if (this.blinkTick++ % this.blinkInterval == 0) {
                this.startAnimation();
            } else {
                this.stopAnimation();
            }

            if (this.blinkTick / this.blinkInterval >= this.blinkTimes) {
                this.blinking = false;
                this.startAnimation();
            }
        }

        if (this.shaking) {
            // Only shakeDy alternates between +range and -range, and it moves y. shakeOffset is
            // added to x and startShake sets it to 0.
            switch (this.shakeStep % 2) {
                case 0:
                    this.shakeDy = this.shakeRange;
                    break;
                case 1:
                    this.shakeDy = -this.shakeRange;
            }

            // shakeDuration counts frames. A duration of 6 gives three frames shifted down by the
            // range and three shifted up, alternating.
            ++this.shakeStep;
            if (this.shakeStep >= this.shakeDuration) {
                this.shaking = false;
            }

            x += this.shakeOffset;
            y += this.shakeDy;
        }

        this.cameraX = x;
        this.cameraY = y;

        // Walks backwards so that removing an element does not skip the next one.
        for (int i = this.effects.size() - 1; i >= 0; --i) {
            if (((Effects) this.effects.elementAt(i)).finished) {
                this.effects.removeElementAt(i);
            }
        }

        for (int i = 0; i < this.allLayers.size(); ++i) {
            if (this.allLayers.elementAt(i).toString().equals("bg")) {
                ((TileLayer) this.allLayers.elementAt(i)).setViewport(this.cameraX, this.cameraY, width, height);
            } else {
                SceneLayer layer = (SceneLayer) this.allLayers.elementAt(i);
                int layerX = this.layerScreenX(layer);
                int layerY = this.layerScreenY(layer);
                boolean moved = false;
                // Each object layer keeps a window in layer.bounds. When the layer's screen origin
                // leaves the range [left, left + width] horizontally or the matching range
                // vertically, the window is recentred. With width 240, layerX 300 and left 0, the
                // new left is 300 - 120 = 180, and the visible list is rebuilt from objects
                // overlapping the window.
                if (layerX - layer.bounds.left < 0 || layerX - layer.bounds.left > width || layerY - layer.bounds.top < 0 || layerY - layer.bounds.top > height) {
                    moved = true;
                    layer.bounds.left = (short) (layerX - width / 2);
                    layer.bounds.top = (short) (layerY - height / 2);
                }

                // Types 1, 4 and 5 refill visible in object order, but the inner test leaves type
                // 1 objects culled only, never updated. Type 2 refills sorted by y and updates,
                // and type 3 does the same while also re-inserting the hero. Decrementing j after
                // a removal keeps the loop on the element that shifted into the slot.
                switch (layer.type) {
                    case 1:
                    case 4:
                    case 5:
                        if (moved) {
                            layer.visible.removeAllElements();
                            for (int j = 0; j < layer.objects.size(); ++j) {
                                MapObject object = (MapObject) layer.objects.elementAt(j);
                                if (object.done) {
                                    layer.objects.removeElement(object);
                                    object.onUnload();
                                    --j;
                                } else if (UiUtils.rectOverlaps(object.getBounds(), layer.bounds) || UiUtils.rectOverlapsBounds(object.getX() - object.getWidth() / 2, object.getY() - object.getHeight() - object.getFootHeight(), object.getWidth(), object.getHeight(), layer.bounds)) {
                                    layer.visible.addElement(object);
                                }
                            }
                        }

                        if (layer.type == 2 || layer.type == 4 || layer.type == 5) {
                            for (int j = 0; j < layer.visible.size(); ++j) {
                                MapObject object = (MapObject) layer.visible.elementAt(j);
                                if (object.done) {
                                    layer.visible.removeElementAt(j);
                                    layer.objects.removeElement(object);
                                    object.onUnload();
                                    --j;
                                } else {
                                    object.onUpdate();
                                }
                            }
                        }
                        break;
                    case 2:
                        if (moved) {
                            layer.visible.removeAllElements();
                            for (int j = 0; j < layer.objects.size(); ++j) {
                                MapObject object = (MapObject) layer.objects.elementAt(j);
                                if (object.done) {
                                    layer.objects.removeElement(object);
                                    object.onUnload();
                                    --j;
                                } else if (UiUtils.rectOverlaps(object.getBounds(), layer.bounds) || UiUtils.rectOverlapsBounds(object.getX() - object.getWidth() / 2, object.getY() - object.getHeight() - object.getFootHeight(), object.getWidth(), object.getHeight(), layer.bounds)) {
                                    layer.insertByY(object);
                                }
                            }
                        }

                        if (layer.type == 2 || layer.type == 4 || layer.type == 5) {
                            for (int j = 0; j < layer.visible.size(); ++j) {
                                MapObject object = (MapObject) layer.visible.elementAt(j);
                                if (object.done) {
                                    layer.visible.removeElementAt(j);
                                    layer.objects.removeElement(object);
                                    object.onUnload();
                                    --j;
                                } else {
                                    object.onUpdate();
                                }
                            }
                        }
                        break;
                    case 3:
                        if (moved) {
                            layer.visible.removeAllElements();
                            for (int j = 0; j < layer.objects.size(); ++j) {
                                try {
                                    MapActor object = (MapActor) layer.objects.elementAt(j);
                                    if (object.done) {
                                        layer.objects.removeElement(object);
                                        object.onUnload();
                                        --j;
                                    } else if (UiUtils.rectOverlaps(object.getBounds(), layer.bounds) || UiUtils.rectOverlapsBounds(object.getX() - object.getWidth() / 2, object.getY() - object.getHeight() - object.getFootHeight(), object.getWidth(), object.getHeight(), layer.bounds)) {
                                        layer.insertByY(object);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // The hero is not in objects, so it is inserted by y on every refill
                            // of the main layer.
                            layer.insertByY(GameStage.hero);
                        }

                        // Main-layer entries are updated every frame. A failed cast to MapActor or
                        // an exception from an update is swallowed, and that entry is skipped.
                        for (int j = 0; j < layer.visible.size(); ++j) {
                            try {
                                MapActor object = (MapActor) layer.visible.elementAt(j);
                                if (object.done) {
                                    layer.visible.removeElementAt(j);
                                    layer.objects.removeElement(object);
                                    object.onUnload();
                                    --j;
                                } else {
                                    object.onUpdate();
                                }
                            } catch (Exception e) {
                            }
                        }
                }
            }
        }

        Vector sprites;
        MapObject sprite;
        int index;
        collect:
        {
            // collecting stays true while the draw list is emptied and refilled, so paint does not
            // draw a half-built list.
            this.collecting = true;
            this.visibleSprites.removeAllElements();
            // Type-2 visible objects are added in the y order that insertByY gave them, filtered
            // to the camera rect.
            sprites = this.getLayerSprites(2);
            index = 0;

            while (true) {
                if (sprites == null || index >= sprites.size()) {
                    break collect;
                }

                sprite = (MapObject) sprites.elementAt(index);
                if (UiUtils.rectsOverlap(sprite.getX() - sprite.getWidth() / 2, sprite.getY() - sprite.getHeight() - sprite.getFootHeight(), sprite.getWidth(), sprite.getHeight(), this.cameraX, this.cameraY, width, height)) {
                    this.visibleSprites.addElement(sprite);
                }

                ++index;
            }
        }

        this.collecting = false;
        // Each visible type-3 sprite is then placed into that list by y.
        sprites = this.getLayerSprites(3);
        index = 0;

        while (true) {
            if (sprites == null || index >= sprites.size()) {
                return;
            }

            sprite = (MapObject) sprites.elementAt(index);
            int high = this.visibleSprites.size() - 1;
            int spriteY = sprite.getY();
            MapObject middleSprite = null;
            int middleY = 0;
            int middle = 0;
            int low = 0;

            // binary search by y so that sprites are drawn back to front
            while (low <= high) {
                middle = (low + high) / 2;
                middleSprite = (MapObject) this.visibleSprites.elementAt(middle);
                middleY = middleSprite.getY();
                if (spriteY == middleY) {
                    break;
                }

                if (spriteY > middleY) {
                    low = middle + 1;
                    continue;
                }
                high = middle - 1;
            }

            // For ys [10, 20, 30] and a sprite at 25, the search ends on 30 and the sprite goes
            // before it, giving [10, 20, 25, 30]. A sprite at 35 ends on the last element and is
            // appended. An empty list inserts at 0, and an equal y goes in front of the match.
            if (middleSprite == null) {
                this.visibleSprites.insertElementAt(sprite, middle);
            } else if (spriteY <= middleY) {
                this.visibleSprites.insertElementAt(sprite, middle);
            } else if (middle == this.visibleSprites.size() - 1) {
                this.visibleSprites.addElement(sprite);
            } else {
                this.visibleSprites.insertElementAt(sprite, middle + 1);
            }

            ++index;
        }
    }

    /**
     * Adds the object to the first layer of the given type and marks it visible only if its x,y
     * point lies inside the layer window. It is appended without y sorting. No matching layer
     * leaves it unattached.
     */
    public final void addSpriteToLayer(int type, MapObject object) {
        for (int i = 0; i < this.layers.size(); ++i) {
            if (((SceneLayer) this.layers.elementAt(i)).type == type) {
                SceneLayer layer = (SceneLayer) this.layers.elementAt(i);
                layer.objects.addElement(object);
                if (UiUtils.containsPoint(object.getX(), object.getY(), layer.bounds.left, layer.bounds.top, layer.bounds.right, layer.bounds.bottom)) {
                    layer.visible.addElement(object);
                }
                break;
            }
        }

    }

    /**
     * The same as addSpriteToLayer for the type-2 layer, except that a visible object is inserted
     * by y.
     */
    public final void addSprite(MapObject object) {
        for (int i = 0; i < this.layers.size(); ++i) {
            if (((SceneLayer) this.layers.elementAt(i)).type == 2) {
                SceneLayer layer = (SceneLayer) this.layers.elementAt(i);
                layer.objects.addElement(object);
                if (UiUtils.containsPoint(object.getX(), object.getY(), layer.bounds.left, layer.bounds.top, layer.bounds.right, layer.bounds.bottom)) {
                    layer.insertByY(object);
                }
                break;
            }
        }

    }

    @Override
    public final void onTimer(Event event) {
        // Nothing runs without a script. Each event fires when the number of whole delays elapsed
        // since its start exceeds runNum, and runNum then jumps to that count. For a delay of 1000
        // and 3 loops, it fires at about 1, 2 and 3 seconds and is removed after the third firing.
        // Several missed periods fire only once. The loop walks backwards so removal is safe.
        if (this.script != null && event.getType() == 8192) {
            for (int i = this.timedEvents.size() - 1; i >= 0; --i) {
                Event timedEvent = (Event) this.timedEvents.elementAt(i);
                this.eventStartTime = UiUtils.parseLong(timedEvent.get("start"));
                this.eventDelay = UiUtils.parseIntOr(timedEvent.get("daley"), 1000);
                this.eventLoopCount = UiUtils.parseIntOr(timedEvent.get("whileNum"), 1);
                this.eventRunCount = UiUtils.parseIntOr(timedEvent.get("runNum"), 0);
                if ((int) ((System.currentTimeMillis() - this.eventStartTime) / this.eventDelay) > this.eventRunCount) {
                    this.eventType = UiUtils.parseIntOr(timedEvent.get("eventType"), 0);
                    Vector args = new Vector();
                    args.addElement("" + this.eventType);
                    this.script.enqueue("onTime", args);
                    this.eventRunCount = (int) ((System.currentTimeMillis() - this.eventStartTime) / this.eventDelay);
                    if (this.eventRunCount >= this.eventLoopCount) {
                        this.timedEvents.removeElement(timedEvent);
                    } else {
                        timedEvent.put("runNum", "" + this.eventRunCount);
                    }
                }
            }
        }

    }

    public final void paint(Graphics g, int width, int height) {
        try {
            // Nothing is drawn until markReady has run. Each frame starts with a full fill of
            // color 0.
            if (this.ready) {
                g.setColor(0);
                g.fillRect(0, 0, width, height);

                for (int i = 0; i < this.allLayers.size(); ++i) {
                    if (this.allLayers.elementAt(i).toString().equals("bg")) {
                        ((TileLayer) this.allLayers.elementAt(i)).draw(g);
                    } else {
                        SceneLayer layer = (SceneLayer) this.allLayers.elementAt(i);
                        int layerX = this.layerScreenX(layer);
                        int layerY = this.layerScreenY(layer);
                        // Type-2 layers are not drawn here, because their objects are already
                        // merged into visibleSprites and drawn at the type-3 layer.
                        if (2 != layer.type) {
                            if (3 == layer.type) {
                                // The flash fill is drawn under the main sprites, alternating
                                // between the two colors on each paint. With a duration of 2,
                                // ticks 0, 1 and 2 are drawn before flashing stops, so there are
                                // three fills.
                                if (this.flashing) {
                                    if (this.flashTick % 2 == 0) {
                                        g.setColor(this.flashColorA);
                                    } else {
                                        g.setColor(this.flashColorB);
                                    }

                                    g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                    ++this.flashTick;
                                    if (this.flashTick > this.flashDuration) {
                                        this.flashing = false;
                                    }
                                }

                                for (int j = 0; j < this.visibleSprites.size(); ++j) {
                                    if (!this.collecting) {
                                        ((MapObject) this.visibleSprites.elementAt(j)).paint(g, layerX, layerY);
                                    }
                                }
                            } else {
                                // Other object layers draw their visible objects at the layer's
                                // parallax origin. An effectId of 2 or 3 then adds the leaf or
                                // cloud overlay.
                                for (int j = 0; layer.visible != null && j < layer.visible.size(); ++j) {
                                    ((MapObject) layer.visible.elementAt(j)).paint(g, layerX, layerY);
                                }

                                switch (layer.effectId) {
                                    case 2:
                                        Effects.drawLeaves(g, layerX, layerY, mapPixelWidth);
                                        break;
                                    case 3:
                                        Effects.drawClouds(g, layerX, layerY, mapPixelWidth);
                                }
                            }
                        }
                    }
                }

                // A negative fadeColor means no fade. Any other value covers the whole screen in
                // that color above all layers.
                if (GameStage.instance.fadeColor >= 0) {
                    g.setColor(GameStage.instance.fadeColor);
                    g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                }

                // onShow is queued on the first ready frame rather than at load, so it runs after
                // the map has been drawn once.
                if (this.firstShow && this.script != null) {
                    this.script.enqueue("onShow", new Vector());
                    this.firstShow = false;
                }

                return;
            }
        } catch (Exception e) {
            System.out.println("" + e.getMessage());
        }

    }

    /**
     * Only dropFlyType, drawLight and music are handled. Other keys from the attribute table or
     * the map's attribute string are ignored.
     */
    @Override
    public final void setProperty(String key, String value) {
        if ("dropFlyType".equals(key)) {
            this.dropFlyType = UiUtils.parseIntOr(value, 0);
        } else if ("drawLight".equals(key)) {
            // Any value but "0" turns light on.
            this.drawLight = !"0".equals(value);
        } else if ("music".equals(key)) {
            this.music = value;
        }

    }

    /**
     * Must run before updateScene or paint. It waits for a release in progress, then reads the map
     * bytes in order: header, attribute table row, flags, background and script names, map and
     * tile size, layer count, passability bitmap, tile sheet list, map attributes and layers. It
     * finishes by building images, marking the map ready, running the script's onInit and starting
     * the music.
     */
    public final void loadMap(byte[] data) {
        while (!this.notBusy) {
        }
        this.focusSprite = null;
        this.listenFor(8192);
        this.listenFor(4096);
        this.firstShow = true;
        this.dataLength = data.length;
        this.dataIndex = 5;
        this.mapVersion = this.readUnsignedByte(data);
        this.mapId = this.readUnsignedByte(data);
        SoundPlayer.currentSound = "";
        // The attribute table is queried by map id. Row 0 holds the column names and row 1 the
        // values, each applied through setProperty.
        String[][] conditions = new String[][]{{"id", "", "=", "" + this.mapId, "", ""}};
        Vector table = UiUtils.loadTable(GameData.mapAttrTablePath, conditions);
        String[] columns = (String[]) table.elementAt(0);
        String[] values = (String[]) table.elementAt(1);

        for (int i = 0; i < values.length; ++i) {
            this.setProperty(columns[i], values[i]);
        }

        int flag = this.readUnsignedByte(data);
        this.scrollable = flag == 1;
        this.backgroundName = this.readString(data, true);
        mapCols = this.readShort(data);
        mapRows = this.readShort(data);
        // Tile width and height are single unsigned bytes, so each is at most 255 pixels.
        tileWidth = this.readUnsignedByte(data);
        tileHeight = this.readUnsignedByte(data);
        mapPixelHeight = tileHeight * mapRows;
        mapPixelWidth = tileWidth * mapCols;
        this.scriptName = this.readString(data, true);
        flag = this.readUnsignedByte(data);
        short layerCount = (short) flag;
        passable = new boolean[mapRows][mapCols];
        boolean reading = true;
        int col = 0;
        int row = 0;

        // passability bitmap, one bit per tile, row by row
        bitmap:
        while (reading) {
            byte bits = data[this.dataIndex];
            ++this.dataIndex;

            for (int bit = 7; bit >= 0; --bit) {
                // Bits are taken from most to least significant, and a row can end in the middle
                // of a byte. With 5 columns, the first byte fills row 0 columns 0 to 4 and row 1
                // columns 0 to 2. Unused bits of the last byte are ignored.
                passable[row][col] = (bits >> bit & 1) == 1;
                ++col;
                if (col >= mapCols) {
                    ++row;
                    col = 0;
                }

                if (row >= mapRows) {
                    reading = false;
                    break bitmap;
                }
            }
        }

        // One byte after the bitmap is consumed and discarded.
        this.readUnsignedByte(data);
        String tileImageList = this.readString(data, false);
        if (tileImageList.length() > 0) {
            // A list such as "tiles1|0,tiles2|40" yields two entries starting at global ids 0 and
            // 40. Entries without a '|' are logged and dropped.
            Vector entries = UiUtils.splitString(tileImageList, ',');

            for (int i = 0; i < entries.size(); ++i) {
                Vector parts = UiUtils.splitString((String) entries.elementAt(i), '|');
                if (parts.size() < 2) {
                    DebugLog.print("map tile image size error,size=" + parts.size());
                } else {
                    LabelEntry entry = new LabelEntry();
                    entry.text = (String) parts.elementAt(0);
                    entry.count = UiUtils.parseIntOr((String) parts.elementAt(1), 0);
                    this.tileEntries.addElement(entry);
                }

                parts.removeAllElements();
            }

            entries.removeAllElements();
        }

        this.mapAttributes = TextUtil.split(this.readString(data, false), '|');

        // This reset comes after the attribute table row, so only a dropFlyType in the map's own
        // attribute string below takes effect.
        this.dropFlyType = 0;

        for (int i = 0; i < this.mapAttributes.length; ++i) {
            String[] pair = TextUtil.split(this.mapAttributes[i], '=');
            if (pair != null && pair.length == 2) {
                this.setProperty(pair[0], pair[1]);
            }
        }

        for (int i = 0; i < layerCount; i++) {
            byte layerType = data[this.dataIndex];
            ++this.dataIndex;
            // low nibble only: object layer; high nibble only: tile layer
            if ((layerType & 0xf) == layerType) {
                this.readLayer(data, layerType);
            } else if ((layerType & 0xf0) == layerType) {
                this.readTileLayer(data, layerType);
            }
        }

        // An empty type-5 layer is appended last to both lists, so anything later added to it
        // through addSpriteToLayer is drawn above every layer from the file.
        SceneLayer topLayer = new SceneLayer();
        topLayer.type = 5;
        this.layers.addElement(topLayer);
        this.allLayers.addElement(topLayer);
        // buildTileImages needs every tile layer read, and markReady must come after it because
        // ready enables paint.
        this.buildTileImages();
        this.markReady();

        if (this.scriptName != null && !this.scriptName.equals("")) {
            try {
                // The script is loaded and onInit is invoked synchronously. Any exception is
                // logged and leaves the map running, with script possibly null.
                this.script = ScriptRunner.getScript(this.scriptName);
                if (this.script != null) {
                    this.script.load();
                    this.script.invoke("onInit", new Vector());
                }
            } catch (Exception e) {
                System.out.println("地图初始化脚本：=" + e.toString());
            }
        }

        SoundPlayer.playSound(this.music, -1);
    }

    /**
     * The same search as findSpriteById, but the found object is appended unsorted to its layer's
     * visible list if it is not already there, so it is updated and drawn even outside the window.
     */
    public final MapObject findSpriteByIdAndShow(int id) {
        int layerIndex;
        if (id == 1) {
            return GameStage.hero;
        } else {
            for (layerIndex = this.layers.size() - 1; layerIndex >= 0; --layerIndex) {
                SceneLayer layer = (SceneLayer) this.layers.elementAt(layerIndex);

                for (int i = 0; i < layer.objects.size(); ++i) {
                    MapObject object = (MapObject) layer.objects.elementAt(i);
                    if (object.objMapId == id) {
                        if (layer.visible.indexOf(object) < 0) {
                            layer.visible.addElement(object);
                        }

                        return object;
                    }
                }
            }

            return null;
        }
    }

    public final MapObject findSpriteByName(String name) {
        int layerIndex;
        // The hero is matched by name first. Other objects are searched from the last layer to the
        // first, and the first match wins.
        if (name.equals(GameStage.hero.name)) {
            return GameStage.hero;
        } else {
            for (layerIndex = this.layers.size() - 1; layerIndex >= 0; --layerIndex) {
                SceneLayer layer = (SceneLayer) this.layers.elementAt(layerIndex);

                for (int i = 0; i < layer.objects.size(); ++i) {
                    MapObject object = (MapObject) layer.objects.elementAt(i);
                    if (object.name.equals(name)) {
                        return object;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Only the type-3 visible sprites are tested, and each is cast to MapActor.
     */
    public final Vector getSpritesInRect(int x, int y, int width, int height) {
        Vector sprites = this.getVisibleMainLayerSprites();
        Vector result = new Vector();

        for (int i = 0; sprites != null && i < sprites.size(); ++i) {
            MapActor actor = (MapActor) sprites.elementAt(i);
            // Uses each actor's bounds, not the foot-anchored rect used for culling.
            if (UiUtils.boundsOverlapRect(actor.getBounds(), x, y, width, height)) {
                result.addElement(actor);
            }
        }

        return result;
    }

    /**
     * Returns the layer's own objects Vector, so adding to or removing from it changes the layer.
     * It returns null without a type-3 layer.
     */
    public final Vector getMainLayerSprites() {
        for (int i = 0; i < this.layers.size(); ++i) {
            if (((SceneLayer) this.layers.elementAt(i)).type == 3) {
                return ((SceneLayer) this.layers.elementAt(i)).objects;
            }
        }

        return null;
    }

    /**
     * Only sets done on the first match, searching layers from last to first. updateScene later
     * removes the object, unloads it and drops it from the visible list. The hero is not reachable
     * here.
     */
    public final void markSpriteRemoved(int id) {
        for (int layerIndex = this.layers.size() - 1; layerIndex >= 0; --layerIndex) {
            SceneLayer layer = (SceneLayer) this.layers.elementAt(layerIndex);

            for (int i = 0; i < layer.objects.size(); ++i) {
                MapObject object = (MapObject) layer.objects.elementAt(i);
                if (object.objMapId == id) {
                    object.done = true;
                    return;
                }
            }
        }

    }

    /**
     * flagCount is the next free slot. A full array grows by 5, so an 11th flag grows it
     * from 10 to 15 slots. Duplicates are not checked.
     */
    public final void addFlag(String flag) {
        if (this.flagCount <= this.flags.length - 1) {
            this.flags[this.flagCount] = flag;
        } else {
            String[] grown = new String[this.flags.length + 5];
            UiUtils.copyStrings(this.flags, grown);
            this.flags = grown;
            this.flags[this.flagCount] = flag;
        }

        ++this.flagCount;
    }

    public final Vector getSpriteList() {
        return this.getMainLayerSprites();
    }

    /**
     * Returns the visible list of the first layer of that type, not its full objects list.
     */
    public final Vector getLayerSprites(int type) {
        for (int i = 0; i < this.layers.size(); ++i) {
            if (((SceneLayer) this.layers.elementAt(i)).type == type) {
                return ((SceneLayer) this.layers.elementAt(i)).visible;
            }
        }

        return null;
    }

    public final Vector getVisibleMainLayerSprites() {
        return this.getLayerSprites(3);
    }

    /**
     * Finished effects are dropped from this list during updateScene.
     */
    public final void addEffect(int effectId) {
        this.effects.addElement(new Effects(effectId));
    }

    /**
     * Sets up a flash that paint draws over the main layer for duration + 1 frames, alternating
     * between the two colors.
     */
    public final void startFlash(int duration) {
        this.flashDone = false;
        this.flashing = true;
        this.flashDuration = duration;
        this.flashTick = 0;
        this.flashColorA = 16711680;
        this.flashColorB = 16777215;
    }

    public final void startShake(int duration) {
        this.shaking = true;
        this.shakeOffset = 0;
        this.shakeDy = 0;
        this.shakeStep = 0;
        this.shakeDuration = duration;
    }

    /**
     * Clearing notBusy first makes a concurrent loadMap wait until teardown ends. Static map data,
     * timed events, the draw list and all layers are cleared, and every layered object gets
     * onUnload. Flags are left untouched, so they carry over to the next map.
     */
    public final void release() {
        this.notBusy = false;
        this.scriptName = null;
        this.script = null;
        passable = null;

        // Each slot is nulled before the array itself is dropped.
        for (int i = 0; tileImages != null && i < tileImages.length; ++i) {
            tileImages[i] = null;
        }

        tileImages = null;

        if (this.timedEvents != null) {
            this.timedEvents.removeAllElements();
        }

        if (this.visibleSprites != null) {
            this.visibleSprites.removeAllElements();
        }

        for (int i = 0; this.allLayers != null && i < this.allLayers.size(); ++i) {
            if (!this.allLayers.elementAt(i).toString().equals("bg")) {
                SceneLayer layer = (SceneLayer) this.allLayers.elementAt(i);

                for (int j = 0; j < layer.objects.size(); ++j) {
                    MapObject object = (MapObject) layer.objects.elementAt(j);
                    object.onUnload();
                }

                layer.objects.removeAllElements();
                layer.visible.removeAllElements();
            } else {
                ((TileLayer) this.allLayers.elementAt(i)).clear();
            }
        }

        if (this.allLayers != null) {
            this.allLayers.removeAllElements();
        }

        if (this.layers != null) {
            this.layers.removeAllElements();
        }

        this.notBusy = true;
    }

    /**
     * Blink toggles on a fixed interval of 4 frames, for times groups of four.
     */
    public final void startBlink(int times) {
        this.blinking = true;
        this.blinkTimes = times;
        this.blinkTick = 0;
        this.blinkInterval = 4;
    }

    /**
     * Disables every layered object and the hero. startAnimation is the exact inverse, and
     * updateScene alternates the two while blinking.
     */
    public final void stopAnimation() {

        for (int i = 0; this.layers != null && i < this.layers.size(); ++i) {
            SceneLayer layer = (SceneLayer) this.layers.elementAt(i);

            for (int j = 0; j < layer.objects.size(); ++j) {
                ((MapObject) layer.objects.elementAt(j)).enabled = false;
            }
        }

        GameStage.hero.enabled = false;
    }

    public final void startAnimation() {
        for (int i = 0; this.layers != null && i < this.layers.size(); ++i) {
            SceneLayer layer = (SceneLayer) this.layers.elementAt(i);

            for (int j = 0; j < layer.objects.size(); ++j) {
                ((MapObject) layer.objects.elementAt(j)).enabled = true;
            }
        }

        GameStage.hero.enabled = true;
    }

    /**
     * The record is flagCount, then the array length, then one UTF string per slot. Null slots are
     * written, and also stored back, as "". updateRecord is tried first, and saveRecord creates
     * the record only when the update reports false.
     */
    public final void saveFlags() throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteStream);
        out.writeInt(this.flagCount);
        out.writeInt(this.flags.length);

        for (int i = 0; i < this.flags.length; ++i) {
            if (this.flags[i] == null) {
                this.flags[i] = "";
            }
            out.writeUTF(this.flags[i]);
        }

        out.flush();
        if (!SaveStore.updateRecord("box", byteStream.toByteArray())) {
            SaveStore.saveRecord("box", byteStream.toByteArray());
        }
        out.close();
        byteStream.close();
    }

    /**
     * Reads the format written by saveFlags. The array is sized to the saved length, so later
     * addFlag calls keep growing it by 5 as needed. A missing record leaves the current flags
     * unchanged.
     */
    public final void loadFlags() throws IOException {
        byte[] data = SaveStore.readRecord("box");
        if (data != null) {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(byteStream);
            // Former null slots come back as "", and flagCount is restored as saved.
            this.flagCount = in.readInt();
            int count = in.readInt();
            this.flags = new String[count];
            for (int i = 0; i < count; ++i) {
                this.flags[i] = in.readUTF();
            }
            in.close();
            byteStream.close();
        }
    }
}
