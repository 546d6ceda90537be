/*
 * Runs game script commands. loadScript reads a resource as UTF-8 and feeds its lines to a new
 * ScriptRunner. enqueue queues (method, arguments) pairs, and a worker thread started on demand
 * passes each pair to the inherited invoke. handleCommand, the overridden command hook, maps
 * lower-cased command names onto GameStage state (world sprites, hero, data store, camera, shared
 * variables), returning "1"/"0" or number strings for queries and Integer 0 otherwise. Blocking
 * commands open a wait with beginWait, set the awaited type and an optional tag on the shared
 * signal, clear done, start the action, and poll every 30 ms until onReply sets done from another
 * thread. They then reset the signal to type -1 and close the wait with endWait.
 */
package app.game;

import app.event.Event;
import app.item.PotionItem;
import app.resource.ResourceLoader;
import app.screen.TaskDialog;
import app.state.ScriptInterpreter;
import app.ui.ListDialog;
import app.ui.OptionList;
import app.ui.PurchaseDialog;
import app.ui2.DebugLog;
import app.ui2.SoundPlayer;
import app.ui2.UiUtils;
import com.game.GameConfig;
import java.util.Vector;

/**
 * Executes script commands on its own thread. Blocking commands announce their
 * wait through {@link #signal} and spin until {@link #onReply} sees a matching event.
 */
public final class ScriptRunner extends ScriptInterpreter implements Runnable {
    /**
     * Dialog opened by showMessageChoiceForm. It stays open after that wait ends, until
     * closemessagechoiceform closes it and clears this field.
     */
    PurchaseDialog messageForm;
    /**
     * Describes the wait in progress. Its type is the awaited event type while a wait is open and
     * -1 otherwise. Tags put on it ("old", "src", "id", "idx") are compared by onReply against the
     * reply's tags. A tag stays on the signal until the next wait of the same kind overwrites it.
     */
    private Event signal = new Event();
    /**
     * Set by onReply on the replying thread and polled by the script thread. It is volatile so the
     * polling loop sees the change instead of spinning on a cached value.
     */
    private volatile boolean done = false;
    /**
     * True while a worker thread is draining the queue. enqueue starts a thread only when this is
     * false, and run clears it once the queue is empty.
     */
    private boolean running = false;
    /**
     * List dialog opened by showChoiceGroupForm. The chosen row is read back through getvariable
     * "choiceGroupIndex", which reads ListDialog.selectedIndex.
     */
    ListDialog choiceGroupForm;
    // Pairs of (method name, argument vector) waiting to be run.
    private Vector queue = new Vector();

    /**
     * Instances are created only through loadScript, so every runner starts with the lines of a
     * loaded resource.
     */
    private ScriptRunner() {
    }

    /**
     * Shows a hint only when the data store exists and its page text has at least two entries. The
     * hint is the first entry followed by a fixed suffix, passed with argument 2. With a null
     * store, null text or a single entry, nothing happens.
     */
    public static void showFinishTaskNotice() {
        if (GameStage.instance.dataStore != null) {
            String[] pageText = GameStage.instance.dataStore.getPageText();
            if (pageText != null && pageText.length >= 2) {
                GameStage.hero.showHint(pageText[0] + " 任务完成", 2);
            }
        }
    }

    /**
     * Registers with PacketSender only when no wait is open yet, then records the new type. Nested
     * waits therefore register the listener once. endWait undoes this in the reverse order.
     */
    private void beginWait(int type) {
        if (this.waitDepth() == 0) {
            PacketSender.addListener(this);
        }

        this.addWait(type);
    }

    /**
     * Loads a fresh runner from the named resource on every call, runs load, then queues the
     * method so it runs on that runner's own thread. A missing resource prints a failure line. Any
     * exception from loading or queueing is printed with its message and not rethrown.
     */
    public static void dispatchEvent(String scriptName, String method, Vector args) {
        try {
            ScriptRunner script = loadScript(scriptName);
            if (script != null) {
                script.load();
                script.enqueue(method, args);
            } else {
                System.out.println("事件处理失败");
            }
        } catch (Exception e) {
            System.out.println("调用指定脚本方法错误" + e.getMessage());
        }

    }

    /**
     * Arguments are sprite id, key and value. An empty key falls back to GameData.uiTjxImageKey.
     * An id that is missing or fails to parse becomes -1 and nothing is created. A found sprite is
     * cast to MapActor and given a child built from key and value.
     */
    public static void setKeySprite(Vector args) {
        int spriteId = UiUtils.parseIntOr(UiUtils.vectorItemToString(args, 0), -1);
        String key = UiUtils.vectorItemToString(args, 1);
        if ("".equals(key)) {
            key = GameData.uiTjxImageKey;
        }

        String value = UiUtils.vectorItemToString(args, 2);
        if (spriteId != -1) {
            MapActor actor = (MapActor) GameStage.world.findSpriteById(spriteId);
            if (actor != null) {
                actor.createChild(key, value);
            }
        }

    }

    // Suspends the game for the script and blocks until the matching reply arrives.
    private boolean runBlocking(boolean closeCurtain) {
        // Both flags are set before the wait starts, so game code reading them already sees the
        // script state when the signal goes out.
        GameStage.instance.inScript = true;
        GameStage.instance.curtainClosing = closeCurtain;
        // These two values are the events the curtain sends once closed (65536) or open (131072).
        // onReply matches them on type alone.
        int type = 65536;
        if (!closeCurtain) {
            type = 131072;
        }

        // The listener is registered before the signal is dispatched, so a reply to it can reach
        // onReply.
        this.beginWait(type);
        this.signal.setType(type);
        // Unlike most waits here, done is cleared before the dispatch. A matching reply that
        // arrives during or right after the dispatch is therefore not wiped out by a later reset.
        this.done = false;
        this.signal.dispatch();

        // There is no timeout. The thread stays here until onReply sees a reply of the awaited
        // curtain type.
        while (!this.done) {
            UiUtils.sleep(30L);
        }

        // Setting the type to -1 stops onReply from matching any further reply. The end of the
        // wait is dispatched the same way its start was.
        this.signal.setType(-1);
        this.signal.dispatch();
        this.endWait(type);
        return true;
    }

    /**
     * Same as loadScript. Each call builds a new runner from the resource and returns null when
     * the resource is missing or empty.
     */
    public static ScriptRunner getScript(String name) {
        return loadScript(name);
    }

    /**
     * Mirror of beginWait. The listener is removed only when this was the last open wait.
     */
    private void endWait(int type) {
        this.removeWait(type);
        if (this.waitDepth() == 0) {
            PacketSender.removeListener(this);
        }

    }

    /**
     * The first argument is a delay in milliseconds. An unparsable value gives 0. Null or empty
     * arguments skip the sleep entirely. For example, releaseskill passes ["200"] for a 200 ms
     * pause.
     */
    private static void sleepFor(Vector args) {
        if (args != null && args.size() > 0) {
            String millis = UiUtils.vectorItemToString(args, 0);
            UiUtils.sleep(UiUtils.parseIntOr(millis, 0));
        }

    }

    /**
     * Returns null when the resource yields null or no bytes. If UTF-8 decoding throws, the error
     * is logged and the runner is still built, from the empty source.
     */
    public static ScriptRunner loadScript(String name) {
        byte[] data = ResourceLoader.getInstance().loadBytes(name);
        if (data != null && data.length > 0) {
            ScriptRunner script = new ScriptRunner();
            String source = "";

            try {
                source = new String(data, "utf-8");
            } catch (Exception e) {
                DebugLog.print("Script:Code" + e.getMessage());
            }

            // Lines are split only on '\n' and added in file order. A CRLF file keeps its '\r' at
            // the end of each line as far as this code is concerned.
            Vector lines = UiUtils.splitString(source, '\n');

            for (int i = 0; i < lines.size(); ++i) {
                script.addLine((String) lines.elementAt(i));
            }

            return script;
        } else {
            return null;
        }
    }

    /**
     * Arguments are id, portrait, text and an optional fourth value. extra takes the fourth value
     * whenever there are more than three arguments. optionText takes it only when there are
     * exactly four, so five or more arguments leave the option at -1. Example: ["5","2","hi","7"]
     * shows dialog 5 with portrait 2, option 7 and extra "7".
     */
    private boolean showDialog(Vector args) {
        String idText = UiUtils.vectorItemToString(args, 0);
        String portraitText = UiUtils.vectorItemToString(args, 1);
        String text = UiUtils.vectorItemToString(args, 2);
        String extra = "";
        if (args.size() > 3) {
            extra = UiUtils.vectorItemToString(args, 3);
        }

        String optionText = "-1";
        if (args.size() == 4) {
            optionText = UiUtils.vectorItemToString(args, 3);
        }

        // -2 is the failure sentinel, so an id of -1 is accepted. Only a missing or unparsable id
        // is rejected.
        int id = UiUtils.parseIntOr(idText, -2);
        int portrait = UiUtils.parseIntOr(portraitText, -1);
        if (id != -2 && text != null) {
            this.beginWait(1);
            this.signal.setType(1);
            this.signal.dispatch();
            // The "old" tag tells this type-1 wait apart from showMessage ("5") and playCg ("3").
            // onReply ends the wait only for a type-1 reply carrying "old" = "4".
            this.signal.put("old", "4");
            this.done = false;
            GameStage.instance.showDialog(id, portrait, text, UiUtils.parseIntOr(optionText, -1), extra);

            while (!this.done) {
                UiUtils.sleep(30L);
            }

            this.signal.setType(-1);
            this.signal.dispatch();
            this.endWait(1);
            return true;
        } else {
            DebugLog.print("showDlg error");
            return false;
        }
    }

    /**
     * Polls until a reply sets done, which the caller clears before its signal goes out. The
     * caller still has to call endWait for its own type.
     */
    private void waitForDone() {
        // Same 30 ms polling as the inline loops, with no timeout.
        for (; !this.done; UiUtils.sleep(30L)) {
        }

        this.signal.setType(-1);
        this.signal.dispatch();
    }

    /**
     * Arguments are id, title, text and mode, with mode defaulting to 0. As in showDialog, -2
     * marks a bad id, and the type-1 wait is tagged "old" = "5".
     */
    private boolean showMessage(Vector args) {
        String idText = UiUtils.vectorItemToString(args, 0);
        String title = UiUtils.vectorItemToString(args, 1);
        String text = UiUtils.vectorItemToString(args, 2);
        String modeText = UiUtils.vectorItemToString(args, 3);
        int mode = UiUtils.parseIntOr(modeText, 0);
        int id = UiUtils.parseIntOr(idText, -2);
        if (id != -2 && text != null) {
            this.beginWait(1);
            this.signal.setType(1);
            this.signal.dispatch();
            this.signal.put("old", "5");
            this.done = false;
            GameStage.instance.showMessage(id, title, text, mode);

            while (!this.done) {
                UiUtils.sleep(30L);
            }

            this.signal.setType(-1);
            this.signal.dispatch();
            this.endWait(1);
            return true;
        } else {
            DebugLog.print("showMessage error");
            return false;
        }
    }

    /**
     * Pauses every actor on the main layer. An exception from one sprite, such as a non-MapActor
     * failing the cast, is printed and the loop moves on. A null sprite list is skipped.
     */
    private static void stopAllActors() {
        Vector sprites = GameStage.world.getMainLayerSprites();

        for (int i = 0; sprites != null && i < sprites.size(); ++i) {
            try {
                MapActor actor = (MapActor) sprites.elementAt(i);
                actor.pauseActor();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Prints the parsed index, then waits on type 8 with no tag, so any type-8 reply ends the
     * wait. A missing or unparsable index logs an error and does not wait.
     */
    private void playCartoon(Vector args) {
        String idxText = UiUtils.vectorItemToString(args, 0);
        int idx = UiUtils.parseIntOr(idxText, -1);
        System.out.println("playCartoon idx=" + idx);
        if (idx != -1) {
            this.beginWait(8);
            this.signal.setType(8);
            this.signal.dispatch();
            this.done = false;
            GameStage.world.addEffect(idx);

            while (!this.done) {
                UiUtils.sleep(30L);
            }

            this.signal.setType(-1);
            this.signal.dispatch();
            this.endWait(8);
        } else {
            DebugLog.print("playCartoon error");
        }

    }

    /**
     * Resumes every main-layer actor. There is no per-sprite catch here, so an exception from one
     * sprite ends the loop and propagates out of handleCommand.
     */
    private static void resumeAllActors() {
        Vector sprites = GameStage.world.getMainLayerSprites();

        for (int i = 0; sprites != null && i < sprites.size(); ++i) {
            MapActor actor = (MapActor) sprites.elementAt(i);
            actor.resumeActor();
        }

    }

    /**
     * Only indexes of 0 or more start the effect and the type-4 wait. The index is tagged as its
     * decimal string, so a reply must carry the same "idx". A negative or unparsable index does
     * nothing at all.
     */
    private void showEffectWait(Vector args) {
        String idxText = UiUtils.vectorItemToString(args, 0);
        int idx = UiUtils.parseIntOr(idxText, -1);
        if (idx >= 0) {
            this.beginWait(4);
            this.signal.setType(4);
            this.signal.dispatch();
            this.signal.put("idx", String.valueOf(idx));
            this.done = false;
            GameStage.instance.showEffect(idx);

            while (!this.done) {
                UiUtils.sleep(30L);
            }

            this.signal.setType(-1);
            this.signal.dispatch();
            this.endWait(4);
        }

    }

    /**
     * Marks each sprite the hero counts as an enemy with done = true, then calls enableSelected on
     * the data store, as openDoor does when it has no ids. The sprite list is used without a null
     * check.
     */
    private static void deleteEnemies() {
        Vector sprites = GameStage.world.getSpriteList();

        for (int i = 0; i < sprites.size(); ++i) {
            MapActor actor = (MapActor) sprites.elementAt(i);
            if (GameStage.hero.isEnemy(actor)) {
                actor.done = true;
            }
        }

        GameStage.instance.dataStore.enableSelected();
    }

    /**
     * Spawns a sprite from six integer arguments, each defaulting to -1, and waits on type 16. The
     * tag is the raw id text. Example: id "12" is released only by a type-16 reply whose
     * "objMapId" is "12". No argument is validated, so the wait starts whatever the arguments
     * hold.
     */
    private void showActorEffectWait(Vector args) {
        String idText = UiUtils.vectorItemToString(args, 0);
        String recordText = UiUtils.vectorItemToString(args, 1);
        String xText = UiUtils.vectorItemToString(args, 2);
        String yText = UiUtils.vectorItemToString(args, 3);
        String footHeightText = UiUtils.vectorItemToString(args, 4);
        String valueText = UiUtils.vectorItemToString(args, 5);
        this.beginWait(16);
        this.signal.setType(16);
        this.signal.dispatch();
        this.signal.put("id", idText);
        this.done = false;
        GameStage.world.spawnSprite(UiUtils.parseIntOr(idText, -1), UiUtils.parseIntOr(recordText, -1), UiUtils.parseIntOr(xText, -1), UiUtils.parseIntOr(yText, -1), UiUtils.parseIntOr(footHeightText, -1), UiUtils.parseIntOr(valueText, -1));

        while (!this.done) {
            UiUtils.sleep(30L);
        }

        this.signal.setType(-1);
        this.signal.dispatch();
        this.endWait(16);
    }

    /**
     * Waits on type 32 with no tag. A missing or unparsable id, or a null verse, logs an error and
     * skips both the verse and the wait.
     */
    private void showVerseWait(Vector args) {
        String idText = UiUtils.vectorItemToString(args, 0);
        String verse = UiUtils.vectorItemToString(args, 1);
        int id = UiUtils.parseIntOr(idText, -1);
        if (id != -1 && verse != null) {
            this.beginWait(32);
            this.signal.setType(32);
            this.signal.dispatch();
            this.done = false;
            GameStage.instance.showVerse(id, verse);

            while (!this.done) {
                UiUtils.sleep(30L);
            }

            this.signal.setType(-1);
            this.signal.dispatch();
            this.endWait(32);
        } else {
            DebugLog.print("ShowVerse error");
        }

    }

    /**
     * The id defaults to 0 and is passed to showLoading. The wait is type 1 tagged "old" = "3". A
     * null second argument logs an error and skips the wait.
     */
    private void playCg(Vector args) {
        String idText = UiUtils.vectorItemToString(args, 0);
        String text = UiUtils.vectorItemToString(args, 1);
        int id = UiUtils.parseIntOr(idText, 0);
        if (text != null) {
            this.beginWait(1);
            this.signal.setType(1);
            this.signal.dispatch();
            this.signal.put("old", "3");
            this.done = false;
            GameStage.instance.showLoading(id);

            while (!this.done) {
                UiUtils.sleep(30L);
            }

            this.signal.setType(-1);
            this.signal.dispatch();
            this.endWait(1);
        } else {
            DebugLog.print("playCg error");
        }

    }

    /**
     * Centres the camera on a sprite: the view origin is the sprite position minus half the screen
     * size. Example: a sprite at (500, 300) on a 240x320 screen gives (380, 140). Returns false
     * without waiting for id 0 or a missing sprite. Otherwise it waits on untagged type 64 and
     * returns true.
     */
    private boolean setActorView(Vector args) {
        String idText = UiUtils.vectorItemToString(args, 0);
        String speedText = UiUtils.vectorItemToString(args, 1);
        int id = UiUtils.parseIntOr(idText, 0);
        int speed = UiUtils.parseIntOr(speedText, 0);
        if (id == 0) {
            DebugLog.print("setActorView error");
            return false;
        } else {
            MapObject target = GameStage.world.findSpriteById(id);
            if (target != null) {
                int viewX = target.getX() - GameConfig.screenWidth / 2;
                int viewY = target.getY() - GameConfig.screenHeight / 2;
                this.beginWait(64);
                this.signal.setType(64);
                this.signal.dispatch();
                this.done = false;
                GameStage.camera.animateThen(id, viewX, viewY, speed);

                while (!this.done) {
                    UiUtils.sleep(30L);
                }

                this.signal.setType(-1);
                this.signal.dispatch();
                this.endWait(64);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Same centring, but on coordinates given as arguments. A missing coordinate parses to 0,
     * giving an origin of minus half the screen. Like setActorView it waits on type 64, so any
     * type-64 reply ends it.
     */
    private void setView(Vector args) {
        String xText = UiUtils.vectorItemToString(args, 0);
        String yText = UiUtils.vectorItemToString(args, 1);
        String speedText = UiUtils.vectorItemToString(args, 2);
        int viewX = UiUtils.parseIntOr(xText, 0) - GameConfig.screenWidth / 2;
        int viewY = UiUtils.parseIntOr(yText, 0) - GameConfig.screenHeight / 2;
        int speed = UiUtils.parseIntOr(speedText, 0);
        this.beginWait(64);
        this.signal.setType(64);
        this.signal.dispatch();
        this.done = false;
        GameStage.camera.animateTo(viewX, viewY, speed);

        while (!this.done) {
            UiUtils.sleep(30L);
        }

        this.signal.setType(-1);
        this.signal.dispatch();
        this.endWait(64);
    }

    /**
     * Arguments are id, x, y and an optional run flag. The flag is read only when there are
     * exactly four arguments, and only "1" means run. The type-2 wait is tagged "src" with the raw
     * id text. An unparsable id or a sprite not found by findSpriteByIdAndShow skips both the move
     * and the wait.
     */
    private void moveToWait(Vector args) {
        String idText = UiUtils.vectorItemToString(args, 0);
        String xText = UiUtils.vectorItemToString(args, 1);
        String yText = UiUtils.vectorItemToString(args, 2);
        boolean run = false;
        if (args.size() == 4) {
            String runText = UiUtils.vectorItemToString(args, 3);
            run = "1".equals(runText);
        }

        int id = UiUtils.parseIntOr(idText, -1);
        int x = UiUtils.parseIntOr(xText, 0);
        int y = UiUtils.parseIntOr(yText, 0);
        if (id != -1) {
            MapActor actor = (MapActor) GameStage.world.findSpriteByIdAndShow(id);
            if (actor != null) {
                this.beginWait(2);
                this.signal.setType(2);
                this.signal.dispatch();
                this.signal.put("src", idText);
                this.done = false;
                actor.moveTo(x, y, run);

                while (!this.done) {
                    UiUtils.sleep(30L);
                }

                this.signal.setType(-1);
                this.signal.dispatch();
                this.endWait(2);
            }
        }

    }

    private boolean showMessageChoiceForm(Vector args) {
        String text = UiUtils.vectorItemToString(args, 0);
        this.messageForm = new PurchaseDialog(17, "", text, GameConfig.screenWidth, 200);
        this.messageForm.setPosition(0, 1);
        this.messageForm.show();
        this.beginWait('\u0800');
        this.signal.setType('\u0800');
        this.done = false;
        this.signal.dispatch();

        for (; !this.done; UiUtils.sleep(30L)) {
        }

        this.signal.setType(-1);
        this.signal.dispatch();
        this.endWait('\u0800');
        return true;
    }

    /**
     * The first argument is the title and the rest are the options. Example: ["Pick","A","B"]
     * gives options ["A","B"]. An empty argument vector makes the array length -1, which throws
     * before any dialog opens. The wait is type 262144 with no tag.
     */
    private boolean showChoiceGroupForm(Vector args) {
        String title = UiUtils.vectorItemToString(args, 0);
        String[] options = new String[args.size() - 1];
        int count = 0;

        for (int i = 1; i < args.size(); ++i) {
            options[count] = UiUtils.vectorItemToString(args, i);
            ++count;
        }

        this.choiceGroupForm = new ListDialog(title, options);
        this.choiceGroupForm.show();
        this.beginWait(262144);
        this.signal.setType(262144);
        this.done = false;
        this.signal.dispatch();

        for (; !this.done; UiUtils.sleep(30L)) {
        }

        this.signal.setType(-1);
        this.signal.dispatch();
        this.endWait(262144);
        return true;
    }

    /**
     * Only item types 5 (drug table, PotionItem) and 3 (equip table, EquipItem) build an item.
     * Type 8, negative types and negative counts stop early. The item's attributes come from the
     * first data row matching the id and type. Every path returns the empty result string.
     */
    private static String dropObject(Vector args) {
        String result = "";
        String typeText = UiUtils.vectorItemToString(args, 0);
        String itemIdText = UiUtils.vectorItemToString(args, 1);
        String countText = UiUtils.vectorItemToString(args, 2);
        String extraText = UiUtils.vectorItemToString(args, 3);
        UiUtils.parseIntOr(extraText, 0);
        UiUtils.parseIntOr(UiUtils.vectorItemToString(args, 4), 100);
        UiUtils.parseIntOr(UiUtils.vectorItemToString(args, 5), 100);
        int type = UiUtils.parseIntOr(typeText, -1);
        int count = UiUtils.parseIntOr(countText, -1);
        if (type >= 0 && count >= 0 && type != 8) {
            Item item = null;
            String tablePath = null;
            if (type == 5) {
                item = new PotionItem();
                tablePath = GameData.drugTablePath;
            } else if (type == 3) {
                item = new EquipItem();
                tablePath = GameData.equipTablePath;
            }

            if (item != null) {
                // The two filter rows select by the "id" and "type" columns, compared with "=" to
                // the item id and type texts.
                String[][] filter = new String[][]{new String[]{"id", "1", "=", itemIdText, "", ""}, new String[]{"type", "", "=", typeText, "", ""}};
                Vector rows = UiUtils.loadTable(tablePath, filter);
                // Row 0 holds the column names and row 1 the values, so at least two rows are
                // needed.
                if (rows != null && rows.size() > 1) {
                    String[] header = (String[]) rows.elementAt(0);
                    String[] values = (String[]) rows.elementAt(1);

                    // A "fieldNameEx" column consumes two cells. Example: header [id,
                    // fieldNameEx1, x] with values [7, atk, 12] sets id=7, then atk=12, and the
                    // loop resumes after index 2.
                    for (int i = 0; i < values.length; ++i) {
                        // An "fieldNameEx" column holds the attribute name; its value is in the next column.
                        if (header[i].startsWith("fieldNameEx")) {
                            item.setAttribute(values[i], values[++i]);
                        } else {
                            item.setAttribute(header[i], values[i]);
                        }
                    }

                    return result;
                }
            }

            return result;
        } else {
            return result;
        }
    }

    /**
     * Stores every argument as a selected id, with unparsable entries becoming 0. An empty vector
     * stores an empty array. A null vector leaves the selection unchanged.
     */
    private static void initOpenDoor(Vector args) {
        if (args != null) {
            int[] ids = new int[args.size()];

            for (int i = 0; i < ids.length; ++i) {
                String text = UiUtils.vectorItemToString(args, i);
                ids[i] = UiUtils.parseIntOr(text, 0);
            }

            GameStage.instance.dataStore.setSelectedIds(ids);
        }

    }

    /**
     * With ids given, only those items are enabled. With none, the selection stored by
     * initOpenDoor is enabled instead. Unparsable ids become 0.
     */
    private static void openDoor(Vector args) {
        int i;
        if (args.size() > 0) {
            int[] ids = new int[args.size()];

            for (i = 0; i < ids.length; ++i) {
                String text = UiUtils.vectorItemToString(args, i);
                ids[i] = UiUtils.parseIntOr(text, 0);
            }

            GameStage.instance.dataStore.enableItems(ids);
        } else {
            GameStage.instance.dataStore.enableSelected();
        }

    }

    /**
     * Counterpart of openDoor. Given ids are disabled, otherwise the stored selection is disabled.
     */
    private static void closeDoor(Vector args) {
        int i;
        if (args.size() > 0) {
            int[] ids = new int[args.size()];

            for (i = 0; i < ids.length; ++i) {
                String text = UiUtils.vectorItemToString(args, i);
                ids[i] = UiUtils.parseIntOr(text, 0);
            }

            GameStage.instance.dataStore.disableItems(ids);
        } else {
            GameStage.instance.dataStore.disableSelected();
        }

    }

    @Override
    public final Object handleCommand(String name, Vector args) {
        String command = name.toLowerCase();
        int num;
        // Joins all arguments with no separator and prints them as one line.
        if (command.equals("println")) {
            String line = "";

            for (int i = 0; i < args.size(); ++i) {
                line = line + UiUtils.vectorItemToString(args, i);
            }

            System.out.println(line);
        } else if (command.equals("continuegame")) {
            // Waits for the curtain-open event before resuming anything. With an id argument only
            // that actor resumes. Otherwise the camera recentres on the hero, game state 1 is set,
            // all actors and the hero resume, and the letterbox is removed.
            this.runBlocking(false);
            if (args.size() > 0) {
                String idText = UiUtils.vectorItemToString(args, 0);
                num = UiUtils.parseIntOr(idText, -1);
                if (num != -1 && GameStage.world.findSpriteById(num) != null) {
                    ((MapActor) GameStage.world.findSpriteById(num)).resumeActor();
                }
            } else {
                GameStage.camera.centerOn(GameStage.hero);
                GameStage.instance.setState(1);
                resumeAllActors();
                GameStage.hero.resumeActor();
                GameStage.instance.setLetterbox(false);
            }
        } else if (command.equals("breakgame")) {
            // The hero's combo is reset first in both forms. With an id argument only that actor
            // is paused and there is no curtain wait.
            if (GameStage.hero != null) {
                GameStage.hero.resetCombo();
            }

            if (args.size() > 0) {
                num = UiUtils.parseIntOr(UiUtils.vectorItemToString(args, 0), -1);
                if (num != -1 && GameStage.world.findSpriteById(num) != null) {
                    ((MapActor) GameStage.world.findSpriteById(num)).pauseActor();
                }
            } else {
                stopAllActors();
                GameStage.hero.pauseActor();
                GameStage.camera.stop();
                GameStage.instance.setLetterbox(true);
                // The freeze and camera release happen first, so they are in effect before the
                // thread blocks. The curtain closes, and the wait ends once it has.
                this.runBlocking(true);
            }
        } else if (command.equals("finishtasknotice")) {
            showFinishTaskNotice();
        } else if (command.equals("playendmusic")) {
            // Passes -1 as the loop argument, the same value playsound uses when its second
            // argument fails to parse.
            SoundPlayer.playSound("so_m401", -1);
        } else if (command.equals("showtasknoice")) {
            // Adds the entries for the parsed id to the data store, then opens a TaskDialog of
            // type 0.
            String idText = UiUtils.vectorItemToString(args, 0);
            num = UiUtils.parseIntOr(idText, -1);
            GameStage.instance.dataStore.addPageEntries(num);
            (new TaskDialog((byte) 0)).show();
        } else if (command.equals("setmapid")) {
            String idText = UiUtils.vectorItemToString(args, 0);
            // A missing or unparsable map id sets 1.
            num = UiUtils.parseIntOr(idText, 1);
            GameStage.instance.mapId = num;
        } else if (command.equals("isdooropen")) {
            String idText = UiUtils.vectorItemToString(args, 0);
            num = UiUtils.parseIntOr(idText, 0);
            // An unparsable id is checked as item 0.
            return GameStage.instance.dataStore.isItemEnabled(num) ? "1" : "0";
        }

        // No name handled in the first chain appears in this one. A command handled above
        // therefore skips this chain and reaches the final return.
        if (command.equals("initopendoor")) {
            initOpenDoor(args);
        } else if (command.equals("finishtask")) {
            // Task id and state both default to 0 when they fail to parse.
            String taskText = UiUtils.vectorItemToString(args, 0);
            num = UiUtils.parseIntOr(taskText, 0);
            String stateText = UiUtils.vectorItemToString(args, 1);
            int state = UiUtils.parseIntOr(stateText, 0);
            GameStage.instance.dataStore.setPageState(num, state);
        } else if (command.equals("opendoor")) {
            openDoor(args);
        } else if (command.equals("closedoor")) {
            closeDoor(args);
        } else if (command.equals("hasenemy")) {
            return GameStage.hero.hasLivingEnemy() ? "1" : "0";
        } else if (command.equals("deleteallenemyactor")) {
            deleteEnemies();
        } else if (command.equals("gettaskstate")) {
            String taskText = UiUtils.vectorItemToString(args, 0);
            num = UiUtils.parseIntOr(taskText, 0);
            // The task state is returned as a decimal string so scripts can compare it as text.
            return new String(String.valueOf(GameStage.instance.dataStore.getPageState(num)));
        } else if (command.equals("releaseskill")) {
            String skillText = UiUtils.vectorItemToString(args, 0);
            num = UiUtils.parseIntOr(skillText, 0);
            // An unknown skill id does nothing. A known one starts the hero's attack and then
            // holds the script thread for 200 ms through sleepFor.
            SkillConfig skill = SkillConfig.loadById(num);
            if (skill != null) {
                GameStage.hero.startAttack(skill);
                Vector delay = new Vector();
                delay.addElement("200");
                sleepFor(delay);
            }
        } else if (command.equals("closemessagechoiceform")) {
            // The field is cleared after closing, so a repeated close is a no-op.
            if (this.messageForm != null) {
                this.messageForm.close();
                this.messageForm = null;
            }
        } else if (command.equals("isobjexist")) {
            String idText = UiUtils.vectorItemToString(args, 0);
            num = UiUtils.parseIntOr(idText, 0);
            // An id of 0 is logged but still looked up. The answer is "1" only for a found sprite
            // whose done flag is false.
            if (num == 0) {
                DebugLog.print("isObjExist error");
            }

            MapObject target = GameStage.world.findSpriteById(num);
            return target != null && !target.done ? "1" : "0";
        } else if (command.equals("setscriptvalue")) {
            String valueText = UiUtils.vectorItemToString(args, 0);
            // An unparsable value stores 0.
            num = UiUtils.parseIntOr(valueText, 0);
            // Stored in scriptValue and read back by getscriptvalue.
            GameStage.instance.scriptValue = num;
        } else if (command.equals("getscriptvalue")) {
            return new String(String.valueOf(GameStage.instance.scriptValue));
        } else if (command.equals("showdlg")) {
            this.showDialog(args);
        } else if (command.equals("shownpcmenu")) {
            // Arguments are NPC id, comma-separated menu ids, x and y. The option list is built
            // only the first time. Later calls reuse it, so their menu text and position are
            // ignored. When the NPC's stage is 0, the selection returns to the first row before
            // the list is shown.
            String idText = UiUtils.vectorItemToString(args, 0);
            num = UiUtils.parseIntOr(idText, -1);
            String menuText = UiUtils.vectorItemToString(args, 1);
            String xText = UiUtils.vectorItemToString(args, 2);
            int x = UiUtils.parseIntOr(xText, -1);
            String yText = UiUtils.vectorItemToString(args, 3);
            int y = UiUtils.parseIntOr(yText, -1);
            if (num != -1) {
                MapNpc npc = (MapNpc) GameStage.world.findSpriteById(num);
                if (npc != null) {
                    int[] items = UiUtils.splitInts(menuText, ',');
                    if (items != null) {
                        if (npc.optionList == null) {
                            npc.optionList = new OptionList(null, 380, items, 1, 1, items.length);
                            npc.optionList.type = 3;
                            npc.optionList.setPosition(x, y);
                            npc.optionList.listener = npc;
                        }

                        if (npc.stage == 0) {
                            npc.optionList.selectedIndex = 0;
                        }

                        npc.optionList.show();
                    }
                }
            }
        } else if (command.equals("showmessage")) {
            this.showMessage(args);
        } else if (command.equals("setactorview")) {
            this.setActorView(args);
        } else if (command.equals("setview")) {
            this.setView(args);
        } else if (command.equals("playcartoon")) {
            this.playCartoon(args);
        } else if (command.equals("showeffect")) {
            String idxText = UiUtils.vectorItemToString(args, 0);
            num = UiUtils.parseIntOr(idxText, -1);
            // Non-blocking form of showeffect_waitend: the effect starts and the script continues
            // at once.
            if (num >= 0) {
                GameStage.instance.showEffect(num);
            }
        } else if (command.equals("showmessageform")) {
            String idText = UiUtils.vectorItemToString(args, 0);
            num = UiUtils.parseIntOr(idText, -1);
            String text = UiUtils.vectorItemToString(args, 1);
            // Opens a non-blocking dialog tied to the NPC's option list. A bad id or missing NPC
            // skips it.
            if (num != -1) {
                MapNpc npc = (MapNpc) GameStage.world.findSpriteById(num);
                if (npc != null) {
                    PurchaseDialog form = new PurchaseDialog(npc.optionList, 11, "", text);
                    form.titleIndex = 3;
                    form.setPosition(-1, 1);
                    form.show();
                }
            }
        } else if (command.equals("showmessagechoiceform")) {
            this.showMessageChoiceForm(args);
        } else if (command.equals("showchoicegroupform")) {
            this.showChoiceGroupForm(args);
        } else if (command.equals("showeffect_waitend")) {
            this.showEffectWait(args);
        } else if (command.equals("showactoreffect")) {
            String idText = UiUtils.vectorItemToString(args, 0);
            String recordText = UiUtils.vectorItemToString(args, 1);
            String xText = UiUtils.vectorItemToString(args, 2);
            String yText = UiUtils.vectorItemToString(args, 3);
            String footHeightText = UiUtils.vectorItemToString(args, 4);
            String valueText = UiUtils.vectorItemToString(args, 5);
            // Non-blocking form of showactoreffect_waitend, with the same six arguments and the
            // same -1 defaults.
            GameStage.world.spawnSprite(UiUtils.parseIntOr(idText, -1), UiUtils.parseIntOr(recordText, -1), UiUtils.parseIntOr(xText, -1), UiUtils.parseIntOr(yText, -1), UiUtils.parseIntOr(footHeightText, -1), UiUtils.parseIntOr(valueText, -1));
        } else if (command.equals("showactoreffect_waitend")) {
            this.showActorEffectWait(args);
        } else if (command.equals("showverse")) {
            String idText = UiUtils.vectorItemToString(args, 0);
            String verse = UiUtils.vectorItemToString(args, 1);
            num = UiUtils.parseIntOr(idText, -1);
            // Non-blocking form of showverse_waitend, with the same checks.
            if (num != -1 && verse != null) {
                GameStage.instance.showVerse(num, verse);
            } else {
                DebugLog.print("ShowVerse error");
            }
        } else if (command.equals("showverse_waitend")) {
            this.showVerseWait(args);
        } else if (command.equals("playcg")) {
            this.playCg(args);
        } else if (command.equals("moveto")) {
            String idText = UiUtils.vectorItemToString(args, 0);
            String xText = UiUtils.vectorItemToString(args, 1);
            String yText = UiUtils.vectorItemToString(args, 2);
            boolean run = false;
            // Non-blocking form of moveto_waitend, with the same argument rules.
            if (args.size() == 4) {
                String runText = UiUtils.vectorItemToString(args, 3);
                run = "1".equals(runText);
            }

            num = UiUtils.parseIntOr(idText, -1);
            int x = UiUtils.parseIntOr(xText, 0);
            int y = UiUtils.parseIntOr(yText, 0);
            if (num != -1) {
                MapActor actor = (MapActor) GameStage.world.findSpriteByIdAndShow(num);
                if (actor != null) {
                    actor.moveTo(x, y, run);
                }
            }
        } else if (command.equals("moveto_waitend")) {
            this.moveToWait(args);
        } else if (command.equals("playsound")) {
            String sound = UiUtils.vectorItemToString(args, 0);
            // With only a sound name, the loop value is 1. A second argument that fails to parse
            // gives -1.
            int loop = 1;
            if (args.size() > 1) {
                loop = UiUtils.parseIntOr(UiUtils.vectorItemToString(args, 1), -1);
            }

            SoundPlayer.playSound(sound, loop);
        } else if (command.equals("starttime")) {
            String idText = UiUtils.vectorItemToString(args, 0);
            String delayText = UiUtils.vectorItemToString(args, 1);
            String countText = UiUtils.vectorItemToString(args, 2);
            num = UiUtils.parseIntOr(idText, -1);
            // Delay defaults to 0 and count to 1. A missing or negative id logs an error instead
            // of adding the timed event.
            int delay = UiUtils.parseIntOr(delayText, 0);
            int count = UiUtils.parseIntOr(countText, 1);
            if (num < 0) {
                DebugLog.print("startTime error");
            } else {
                GameStage.world.addTimedEvent(num, delay, count);
            }
        } else if (command.equals("worldchange")) {
            // The curtain-open wait runs before the arguments are checked, so it happens even when
            // the map argument is missing. Defaults are map 1, position (0, 0), way 3 and type 4.
            this.runBlocking(false);
            String mapText = UiUtils.vectorItemToString(args, 0);
            String xText = UiUtils.vectorItemToString(args, 1);
            String yText = UiUtils.vectorItemToString(args, 2);
            String wayText = UiUtils.vectorItemToString(args, 3);
            String typeText = UiUtils.vectorItemToString(args, 4);
            int mapId = UiUtils.parseIntOr(mapText, 1);
            int x = UiUtils.parseIntOr(xText, 0);
            int y = UiUtils.parseIntOr(yText, 0);
            int way = UiUtils.parseIntOr(wayText, 3);
            int type = UiUtils.parseIntOr(typeText, 4);
            if (mapText == null) {
                DebugLog.print("Worldchange error");
            } else {
                GameStage.instance.changeWorld(mapId, x, y, way, type);
            }
        } else if (command.equals("getactorcount")) {
            // Returned as an Integer, unlike most queries here, which return strings.
            return new Integer(GameStage.world.getActorCount());
        } else if (command.equals("deleteactor")) {
            String idText = UiUtils.vectorItemToString(args, 0);
            num = UiUtils.parseIntOr(idText, 0);
            // Id 0 is the failure value, so it logs instead of marking a sprite.
            if (num == 0) {
                DebugLog.print("deleteActor error");
            } else {
                GameStage.world.markSpriteRemoved(num);
            }
        } else if (command.equals("getvariable")) {
            String key = UiUtils.vectorItemToString(args, 0);
            String result = "";
            // Each key reads one field. Booleans come back as "1"/"0" and numbers as decimal
            // strings. An unknown key returns the empty string.
            if (key == null) {
                DebugLog.print("getVariable error");
            } else if (key.equals("firstLevel")) {
                result = new String(String.valueOf(GameStage.firstLevel));
            } else if (key.equals("drawhp")) {
                result = GameStage.instance.hudVisible ? "1" : "0";
            } else if (key.equals("exechelp")) {
                result = GameStage.hero.inTutorial ? "1" : "0";
            } else if (key.equals("helpid")) {
                result = new String(String.valueOf(GameStage.hero.helpStage));
            } else if (key.equals("choiceSure")) {
                result = PurchaseDialog.sendRequested ? "1" : "0";
            } else if (key.equals("choiceGroupIndex")) {
                result = new String(String.valueOf(ListDialog.selectedIndex));
            } else if (key.equals("mainVar")) {
                result = new String(String.valueOf(GameStage.instance.mainVar));
            }

            return new String(result);
        } else if (command.equals("setvariable")) {
            String key = UiUtils.vectorItemToString(args, 0);
            String value = UiUtils.vectorItemToString(args, 1);
            // Both key and value must be present. A firstLevel value that fails to parse keeps the
            // current level. drawhp is on for any value above 0, so "2" counts as on. Unknown keys
            // are ignored.
            if (key != null && value != null) {
                if (key.equals("firstLevel")) {
                    GameStage.firstLevel = UiUtils.parseIntOr(value, GameStage.firstLevel);
                } else if (key.equals("drawhp")) {
                    GameStage.instance.hudVisible = UiUtils.parseIntOr(value, 0) > 0;
                } else if (key.equals("exechelp")) {
                    if ("1".equals(value)) {
                        GameStage.hero.inTutorial = true;
                    } else {
                        GameStage.hero.inTutorial = false;
                    }
                } else if (key.equals("helpid")) {
                    GameStage.hero.helpStage = UiUtils.parseIntOr(value, 0);
                } else if (key.equals("isHeroFirst")) {
                    // Only a value of 1 sets it. This key has no getvariable counterpart.
                    GameStage.instance.heroFirst = UiUtils.parseIntOr(value, 0) == 1;
                } else if (key.equals("taskId")) {
                    // Unparsable values for taskId and mainVar store -1.
                    GameStage.instance.dataStore.currentId = UiUtils.parseIntOr(value, -1);
                } else if (key.equals("mainVar")) {
                    GameStage.instance.mainVar = UiUtils.parseIntOr(value, -1);
                }
            } else {
                DebugLog.print("setvariable error");
            }
        } else if (command.equals("getstateindex")) {
            String idText = UiUtils.vectorItemToString(args, 0);
            num = UiUtils.parseIntOr(idText, -1);
            // "-1" is returned both for a bad id and for a missing NPC, so scripts cannot tell the
            // two apart.
            if (num == -1) {
                return "-1";
            }

            MapNpc npc = (MapNpc) GameStage.world.findSpriteById(num);
            if (npc == null) {
                return "-1";
            }

            return new String(String.valueOf(npc.stage));
        } else if (command.equals("clearstateindex")) {
            String idText = UiUtils.vectorItemToString(args, 0);
            num = UiUtils.parseIntOr(idText, -1);
            // Resetting the stage to 0 also makes the next shownpcmenu put its selection back on
            // the first row.
            if (num != -1) {
                MapNpc npc = (MapNpc) GameStage.world.findSpriteById(num);
                if (npc != null) {
                    npc.stage = 0;
                }
            }
        } else if (command.equals("getdialogmenuindex")) {
            String idText = UiUtils.vectorItemToString(args, 0);
            num = UiUtils.parseIntOr(idText, -1);
            if (num == -1) {
                return "-1";
            } else {
                MapNpc npc = (MapNpc) GameStage.world.findSpriteById(num);
                if (npc == null) {
                    return "-1";
                } else {
                    // Returns the NPC's chosenAction as a string, or "-1" as getstateindex does.
                    return new String(String.valueOf(npc.chosenAction));
                }
            }
        } else if (command.equals("setenemydied")) {
            GameStage.instance.killEnemies();
        } else if (command.equals("setrandomvariable")) {
            String key = UiUtils.vectorItemToString(args, 0);
            String maxText = UiUtils.vectorItemToString(args, 1);
            String minText = UiUtils.vectorItemToString(args, 2);
            // The arguments come in the order key, max, min. Both bounds must parse and max must
            // be at least min. The number drawn is set as setvariable sets the key.
            if (key != null && maxText != null && minText != null) {
                int max = UiUtils.parseIntOr(maxText, -1);
                int min = UiUtils.parseIntOr(minText, -1);
                if (max != -1 && min != -1 && max >= min) {
                    // Example: key "mainVar", max "10", min "3" draws randomRange(3, 10) and
                    // stores it through the setvariable branch. Because -1 is the parse sentinel,
                    // a bound of -1 is rejected.
                    Vector pair = new Vector();
                    pair.addElement(key);
                    pair.addElement(String.valueOf(UiUtils.randomRange(min, max)));
                    this.handleCommand("setvariable", pair);
                } else {
                    DebugLog.print("SetRandomvariable error");
                }
            } else {
                DebugLog.print("SetRandomvariable error");
            }
        } else if (command.equals("setattribute")) {
            String idText = UiUtils.vectorItemToString(args, 0);
            String key = UiUtils.vectorItemToString(args, 1);
            String value = UiUtils.vectorItemToString(args, 2);
            num = UiUtils.parseIntOr(idText, 0);
            // Id 1 addresses the hero directly. Any other nonzero id is looked up in the world,
            // and a missing sprite is skipped silently. Id 0 and missing key or value are logged.
            if (num != 0 && key != null && value != null) {
                if (num == 1) {
                    GameStage.hero.setProperty(key, value);
                } else {
                    MapObject target = GameStage.world.findSpriteById(num);
                    if (target != null) {
                        target.setProperty(key, value);
                    }
                }
            } else {
                DebugLog.print("setAttribute error");
            }
        } else if (command.equals("setstateanddirect")) {
            String idText = UiUtils.vectorItemToString(args, 0);
            String stateText = UiUtils.vectorItemToString(args, 1);
            String directionText = UiUtils.vectorItemToString(args, 2);
            num = UiUtils.parseIntOr(idText, 0);
            // Direction defaults to 0 and state to 1. An id of -1 is logged but still looked up.
            // The direction is set before the state.
            int direction = UiUtils.parseIntOr(directionText, 0);
            int state = UiUtils.parseIntOr(stateText, 1);
            if (num != 0 && stateText != null) {
                if (num == -1) {
                    DebugLog.print("can't find the objMapId");
                }

                MapActor actor = (MapActor) GameStage.world.findSpriteById(num);
                if (actor != null) {
                    actor.setDirection(direction);
                    actor.setState(state);
                }
            } else {
                DebugLog.print("setAttribute error");
            }
        } else if (command.equals("getattribute")) {
            String idText = UiUtils.vectorItemToString(args, 0);
            String key = UiUtils.vectorItemToString(args, 1);
            num = UiUtils.parseIntOr(idText, 0);
            String result = "";
            // Same id rules as setattribute. An invalid request or missing sprite leaves the
            // result empty.
            if (num != 0 && key != null) {
                if (num == 1) {
                    result = GameStage.hero.getProperty(key);
                } else {
                    MapObject target = GameStage.world.findSpriteById(num);
                    if (target != null) {
                        result = target.getProperty(key);
                    }
                }
            } else {
                DebugLog.print("getAttribute error");
            }

            return new String(result);
        } else if (command.equals("monsterdistribute")) {
            // The four spawn commands pass their argument vector through unchanged.
            GameStage.instance.spawnMonster(args);
        } else if (command.equals("monsterdistributebyherolv")) {
            GameStage.instance.spawnMonsterByHeroLevel(args);
        } else if (command.equals("spritedistribute")) {
            GameStage.instance.spawnSprite(args);
        } else if (command.equals("monsterdistributeex")) {
            GameStage.instance.spawnMonsterWithProperties(args);
        } else if (command.equals("strtoint")) {
            String text = UiUtils.vectorItemToString(args, 0);
            // Returns an Integer, with -1 for text that does not parse.
            num = UiUtils.parseIntOr(text, -1);
            return new Integer(num);
        } else if (command.equals("inttostr")) {
            String text = UiUtils.vectorItemToString(args, 0);
            // The text is returned as it is, without any number conversion. Null becomes the empty
            // string.
            if (text == null) {
                text = "";
            }

            return new String(text);
        } else if (command.equals("waittime")) {
            sleepFor(args);
        } else if (command.equals("upgrade")) {
            num = 1;
            // Without an argument, or with one that fails to parse, 1 is passed to advanceTurns.
            if (args.size() > 0) {
                String levelText = UiUtils.vectorItemToString(args, 0);
                num = UiUtils.parseIntOr(levelText, 1);
            }

            GameStage.hero.advanceTurns(num);
        } else if (command.equals("setkeysprite")) {
            setKeySprite(args);
        } else if (command.equals("disposekeysprite")) {
            String idText = UiUtils.vectorItemToString(args, 0);
            num = UiUtils.parseIntOr(idText, -1);
            // Releases the child that setkeysprite created on the same actor.
            if (num != -1) {
                MapActor actor = (MapActor) GameStage.world.findSpriteById(num);
                if (actor != null) {
                    actor.releaseChild();
                }
            }
        } else if (!command.equals("pass")) {
            if (command.equals("dropobject")) {
                dropObject(args);
            } else if (!command.equals("useobject")) {
                if (command.equals("setaction")) {
                    String idText = UiUtils.vectorItemToString(args, 0);
                    String actionText = UiUtils.vectorItemToString(args, 1);
                    String loopText = UiUtils.vectorItemToString(args, 2);
                    String flagText = UiUtils.vectorItemToString(args, 3);
                    num = UiUtils.parseIntOr(idText, -1);
                    int action = UiUtils.parseIntOr(actionText, -1);
                    int loop = UiUtils.parseIntOr(loopText, 1);
                    int flag = UiUtils.parseIntOr(flagText, 0);
                    // Both the sprite id and the action must parse. Loop defaults to 1, and only a
                    // flag of 1 is passed as true.
                    if (action != -1 && num != -1) {
                        // If playAction fails, the action is set directly as an animator frame. A
                        // second failure is ignored.
                        try {
                            MapActor actor = (MapActor) GameStage.world.findSpriteById(num);
                            actor.playAction(action, loop, flag == 1);
                        } catch (Exception e) {
                            e.printStackTrace();

                            try {
                                MapActor fallback = (MapActor) GameStage.world.findSpriteById(num);
                                fallback.animator.setFrame(action);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                } else if (command.equals("setdirection")) {
                    String idText = UiUtils.vectorItemToString(args, 0);
                    String directionText = UiUtils.vectorItemToString(args, 1);
                    num = UiUtils.parseIntOr(idText, -1);
                    int direction = UiUtils.parseIntOr(directionText, -1);
                    // A missing sprite or failed cast is swallowed, so the script carries on.
                    if (direction != -1 && num != -1) {
                        try {
                            MapActor actor = (MapActor) GameStage.world.findSpriteById(num);
                            actor.setDirection(direction);
                        } catch (Exception ignored) {
                        }
                    }
                } else if (command.equals("setactorstateflag")) {
                    String idText = UiUtils.vectorItemToString(args, 0);
                    String flagName = UiUtils.vectorItemToString(args, 1);
                    String valueText = UiUtils.vectorItemToString(args, 2);
                    String enabledText = UiUtils.vectorItemToString(args, 3);
                    num = UiUtils.parseIntOr(idText, -1);
                    // The value defaults to -1, and the flag is enabled only for "1". Failures
                    // inside the try are ignored.
                    if (num != -1) {
                        int value = UiUtils.parseIntOr(valueText, -1);
                        boolean enabled = enabledText.equals("1");

                        try {
                            MapActor actor = (MapActor) GameStage.world.findSpriteById(num);
                            actor.addEffect(flagName, value, enabled);
                        } catch (Exception ignored) {
                        }
                    }
                } else if (command.equals("setactordie")) {
                    String idText = UiUtils.vectorItemToString(args, 0);
                    num = UiUtils.parseIntOr(idText, -1);
                    // Starts the dying sequence on the actor. A missing sprite is ignored.
                    if (num != -1) {
                        try {
                            MapActor actor = (MapActor) GameStage.world.findSpriteById(num);
                            actor.startDying();
                        } catch (Exception ignored) {
                        }
                    }
                } else if (command.equals("getattributebyname")) {
                    String spriteName = UiUtils.vectorItemToString(args, 0);
                    String key = UiUtils.vectorItemToString(args, 1);
                    String result = "";
                    MapObject target;
                    // Looks the sprite up by name instead of id. An empty name is treated like a
                    // missing one.
                    if (spriteName != null && !spriteName.equals("") && key != null) {
                        target = GameStage.world.findSpriteByName(spriteName);
                        if (target != null) {
                            result = target.getProperty(key);
                        }
                    } else {
                        DebugLog.print("getAttribute error");
                    }

                    return new String(result);
                } else if (command.equals("end")) {
                    // Switches the game to state 6 and restarts the stage music.
                    GameStage.instance.setState(6);
                    SoundPlayer.playStageMusic();
                } else if (command.equals("fillcolor")) {
                    // Without an argument the fade colour is left unchanged. An unparsable one
                    // stores -1.
                    if (args.size() > 0) {
                        String colorText = UiUtils.vectorItemToString(args, 0);
                        GameStage.instance.fadeColor = UiUtils.parseIntOr(colorText, -1);
                    }
                } else if (command.equals("showhelp")) {
                    // Switches to state 7 and waits on untagged type 256 through waitForDone. done
                    // is cleared before the dispatch, as in runBlocking.
                    GameStage.instance.setState(7);
                    this.beginWait(256);
                    this.signal.setType(256);
                    this.done = false;
                    this.signal.dispatch();
                    this.waitForDone();
                    this.endWait(256);
                    return new Integer(0);
                } else if (!command.equals("openshop")) {
                    // shake starts a world shake of 8. openshop, passlevel and lostlevel change
                    // nothing here.
                    if (command.equals("shake")) {
                        GameStage.world.startShake(8);
                    } else if (!command.equals("passlevel")) {
                        command.equals("lostlevel");
                    }
                }
            }
        }

        // The shared result for every command without a query answer, including unknown names.
        return new Integer(0);
    }

    // Releases the waiting script thread when the reply matches the pending signal.
    @Override
    public final void onReply(Event reply) {
        // The type must match first. Types 1, 2, 16 and 4 also need their tag to match ("old",
        // "src", the "id" tag against the StepAction's "objMapId", "idx"). The signal itself also
        // arrives here and is passed over. Any other type ends the wait on type alone. After a
        // wait the signal type is -1, so no reply matches until the next wait starts.
        if (reply != this.signal && this.signal.getType() == reply.getType()) {
            // Example: moveto_waitend with id "12" sets type 2 and "src" = "12". A type-2 reply
            // with "src" "12" ends the wait, while one with "13" is ignored.
            if (reply.getType() == 1) {
                if (this.signal.get("old") != null && this.signal.get("old").equals(reply.get("old"))) {
                    this.done = true;
                }
            } else if (reply.getType() == 2) {
                if (this.signal.get("src") != null && this.signal.get("src").equals(reply.get("src"))) {
                    this.done = true;
                }
            } else if (reply.getType() == 16) {
                if (this.signal.get("id") != null && this.signal.get("id").equals(reply.get("objMapId"))) {
                    this.done = true;
                }
            } else if (reply.getType() == 4) {
                if (this.signal.get("idx") != null && this.signal.get("idx").equals(reply.get("idx"))) {
                    this.done = true;
                }
            } else if (reply.getType() == this.signal.getType()) {
                this.done = true;
            }
        }

    }

    /**
     * The queue alternates method name and argument vector, so every pair is added together. A new
     * thread starts only when none is running. Otherwise the running thread picks the pair up in
     * order.
     */
    public final void enqueue(String method, Vector methodArgs) {
        this.queue.addElement(method);
        this.queue.addElement(methodArgs);
        if (!this.running) {
            this.running = true;
            new Thread(this).start();
        }

    }

    @Override
    public final void run() {
        // Pairs run one at a time in queue order, so a blocking command holds back every later
        // one. The loop ends when the queue is empty.
        while (this.queue.size() > 0) {
            try {
                String method = (String) this.queue.elementAt(0);
                Vector methodArgs = (Vector) this.queue.elementAt(1);
                // Both elements are removed before invoke runs. A command that throws is then
                // dropped and printed instead of being retried forever.
                this.queue.removeElementAt(0);
                this.queue.removeElementAt(0);
                this.invoke(method, methodArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.running = false;
    }

    @Override
    public final String toString() {
        // Returns the fixed text "script" for every runner.
        return "script";
    }
}
