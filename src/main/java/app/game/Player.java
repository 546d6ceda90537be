/*
 * Drives the player-controlled hero. It turns key and touch input into state-machine changes,
 * applies incoming damage and knockdowns, levels the hero up from a table, manages the bag,
 * potions and shortcut actions, and saves and restores itself through SaveStore. handleTap turns a
 * tap into a key code for onKeyPressed. That method either forwards the key to the current state's
 * onMove or picks a slash, a dash or an attack; the attack key goes first to processQueue (tasks,
 * pickups, gates), then to a nearby NPC, then to castAttack. Each update runs updateCooldown,
 * which times out the combo index and turns a long attack press into charging. save and load share
 * one fixed field order, so a change to either must be mirrored in the other.
 */
package app.game;

import app.ui.PurchaseDialog;
import app.screen.MenuScreen;
import com.game.GameConfig;
import com.brivira.ajqx.PurchaseManager;
import app.event.Event;
import de.enough.polish.android.midlet.MidletBridge;
import app.item.ItemSlot;
import app.item.PotionItem;
import app.item.ToolItem;
import app.ui2.ImageUtil;
import app.ui2.SaveStore;
import app.ui2.UiUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

public final class Player extends MapActor {

    /**
     * Row i holds {2i+2, 2i+1}; initState gives each registered state one row as its actions.
     */
    public static final short[][] pairTable = {{2, 1}, {4, 3}, {6, 5},
            {8, 7}, {10, 9}, {12, 11}, {14, 13}, {16, 15}, {18, 17}, {20, 19},
            {22, 21}, {24, 23}, {26, 25}, {28, 27}, {30, 29}, {32, 31},
            {34, 33}, {36, 35}, {38, 37}, {40, 39}, {42, 41}, {44, 43},
            {46, 45}, {48, 47}, {50, 49}, {52, 51}, {54, 53}, {56, 55},
            {58, 57}, {60, 59}, {62, 61}, {64, 63}, {66, 65}, {68, 67},
            {70, 69}, {72, 71}, {74, 73}, {76, 75}, {78, 77}, {80, 79},
            {82, 81}, {84, 83}, {86, 85}, {88, 87}, {90, 89}, {92, 91},
            {94, 93}, {96, 95}};
    /**
     * comboIndex as it was when castAttack last ran, before castAttack advanced it.
     */
    public int lastComboIndex = 0;
    /**
     * Holds ItemSlot entries. addItem and useItem refuse to open a new slot when one more would
     * exceed maxItems, and return -2.
     */
    public Vector inventory = new Vector();
    public long lastTrigger2 = -1L;
    /**
     * Summoner objects whose linkedItem processQueue tries to take, head first.
     */
    public Vector pendingPickups = new Vector();
    /**
     * ColorRect targets; processQueue acts on the head only when canReach allows it, and leaves it
     * in the queue.
     */
    public Vector pendingTasks = new Vector();
    /**
     * Gate objects; processQueue opens and removes all of them in one pass.
     */
    public Vector pendingGates = new Vector();
    public Vector quickBar = new Vector(4);
    public int[] slotCounts = new int[9];
    public static Vector pool = new Vector();
    /**
     * State ids for setState and getStateItem. Other ids (5, 8, 12, 13, 38) appear as literals in
     * this class.
     */
    private static final int STATE_IDLE = 1;
    private static final int STATE_SLASH = 2;
    private static final int STATE_COMBO = 3;
    private static final int STATE_STAGGER = 4;
    private static final int STATE_SPLASH = 18;
    private static final int STATE_DASH = 20;
    private static final int STATE_WATER_DASH = 25;
    private static final int STATE_FALL = 29;
    private static final int STATE_RISE = 32;
    private static final int STATE_SWORD_DOWN = 34;
    private static final int STATE_SWORD_START = 37;
    private Vector cache = new Vector();
    /**
     * Static, so all Player instances share it; advanceLevel sets it to level + 1 before looking
     * up that row of the level table.
     */
    public static int currentLevel = 0;
    boolean eventFired;                   // 事件已触发标记(一次性)
    /**
     * The four equipment pieces feed recalcStats and are saved each as a presence flag followed by
     * their fields.
     */
    public EquipItem equipSlot1;
    public EquipItem equipSlot2;
    public EquipItem equipSlot3;
    public EquipItem equipSlot4;
    /**
     * Tried first by the heal shortcut and set back to null when its count reaches 0, after which
     * the bag is searched instead.
     */
    public ItemSlot healPotion;
    /**
     * Set by castAttack and cleared by resetInput; while it stays set more than 250 ms after
     * lastTapTime, updateCooldown starts charging.
     */
    public boolean attackHeld;
    /**
     * Mana counterpart of healPotion, used by the mana shortcut in the same way.
     */
    public ItemSlot magicPotion;
    public ItemSlot equippedTool;
    public boolean autoMode;
    Random random2;
    /**
     * Set by updateCooldown when a held attack turns into a charge. draw shows the charge bar
     * while it is set, and onKeyReleased ends the charge.
     */
    public boolean charging;
    /**
     * Start of the 10-second window in which afterHit counts hits toward a knockdown; 0 means no
     * window has opened yet.
     */
    public long hitWindowStart;
    /**
     * lastKey and lastKeyTime detect a double tap: the same gameAction again within 1000 ms.
     */
    public int lastKey;
    /**
     * First direction key still held, or -1 when none is; onKeyReleased uses it to resume
     * movement.
     */
    int firstHeldKey = -1;
    int lastPressedKey = -1;
    int lastDirectionKey;
    public long lastKeyTime;
    public int helpStage;
    /**
     * Bit mask of direction keys pressed since the last resetInput: key 1 sets 2, key 6 sets 4,
     * key 2 sets 8 and key 5 sets 0x10.
     */
    int pressFlags;
    /**
     * Row of the MoveTask action table used by the next attack, cycling 0..4; checkComboTimeout
     * sets it back to 0 after a 250 ms pause.
     */
    public int comboIndex;
    /**
     * burstSkill and quickSkill are loaded on first use by useShortcut (ids 800 and 600) and kept
     * afterward.
     */
    public SkillConfig burstSkill;
    public SkillConfig quickSkill;
    /**
     * Direction or attack key produced by the last tap, or -1 when none is pending;
     * flushPendingKey releases it.
     */
    int touchKey;
    public int chargeProgress;
    public int killCount;
    public int comboKillCount;
    /**
     * When a charge ends on key release, true picks STATE_SWORD_START instead of STATE_IDLE; the
     * flag is then cleared.
     */
    public boolean pendingSpecial;
    /**
     * Time of the last castAttack; both the combo timeout and the long-press check measure from
     * it.
     */
    public long lastTapTime;
    public int lastSpecialKey;
    /**
     * Toggles between 0 and 1 on every draw while charging, alternating the colour of the bar's
     * frame.
     */
    int blinkFrame;
    int hintType;
    /**
     * Shown above the hero by draw and cleared there 2000 ms after hintTime.
     */
    String hintText;
    int hintWidth;
    public boolean inTutorial;
    public String roleName;
    String avatarImage;
    int roleId;
    /**
     * Bag capacity in slots: 12 or 90 in a new game, and restored from the save on load.
     */
    public int maxItems;
    /**
     * Hits counted inside the current knockdown window.
     */
    public int hitCount;
    /**
     * Sum of the absolute damage taken through attackBy and attackWithSkill.
     */
    public int totalDamage;
    /**
     * Capped at 100 by addAnger.
     */
    public int anger;
    /**
     * With comboCount: startCombo opens the count, and updateCooldown clears both once 3000 ms
     * have passed since it opened.
     */
    public long comboStartTime;
    public int comboCount;
    /**
     * Item taken from the head pickup in processQueue; its name and count go into the success
     * hint.
     */
    public Item pickedItem;
    /**
     * Start of the current charge, read by the charge bar in draw and by isCooldownReady.
     */
    public long chargeStartTime;
    public long hintTime;
    public boolean inZone;
    ColorRect currentTask;
    /**
     * Loaded when the first hint is drawn; hintBgWidth is one fifth of the image width.
     */
    de.enough.polish.android.lcdui.Image hintBackground;
    int hintBgWidth;
    int hintBgHeight;

    /**
     * Subscribes to event type 8192, which handleEvent uses for regeneration, and places the hero
     * in camp 1.
     */
    public Player() {
        random2 = new Random();
        comboStartTime = 0L;
        comboCount = 0;
        touchKey = -1;
        blinkFrame = 0;
        PacketSender.addListener(this);
        subscribeEvent(8192);
        camp = 1;
        // Object id 1 is the hero's: isPlayer and the scripts' id 1 rest on it.
        objMapId = 1;
    }

    /**
     * Keeps the vector sorted by ascending Y with a binary search; a new item whose Y equals an
     * element's Y goes before the element it matched. Example with Ys 10, 20, 30 and a new 25: mid
     * 1 (20) moves low to 2, then mid 2 (30) moves high to 1, so the loop ends with midY 30 and 25
     * is inserted at index 2. A new 35 ends on index 2, the last element, and is appended. In an
     * empty vector probe stays null and the item is inserted at 0.
     */
    private static void insertSorted(Vector vector, MapObject item) // 按Y坐标有序插入
    {
        int high = vector.size() - 1;
        int y = item.getY();
        int low = 0;
        int mid = 0;
        MapObject probe = null;
        int midY = 0;
        do {
            if (low > high)
                break;
            mid = (low + high) / 2;
            probe = (MapObject) vector.elementAt(mid);
            midY = probe.getY();
            if (y == midY)
                break;
            if (y > midY)
                low = mid + 1;
            else
                high = mid - 1;
        } while (true);
        // mid and midY come from the last probe. The new item goes before that element when its Y is
        // less than or equal, otherwise right after it.
        if (probe == null)
            vector.insertElementAt(item, mid);
        else if (y <= midY)
            vector.insertElementAt(item, mid);
        else if (mid == vector.size() - 1)
            vector.addElement(item);
        else
            vector.insertElementAt(item, mid + 1);
    }

    /**
     * Clears only held-direction and attack tracking; lastKey, lastKeyTime and lastPressedKey
     * survive, so a double tap still works across a release.
     */
    public void resetInput() {
        attackHeld = false;
        pressFlags = 0;
        lastDirectionKey = 0;
        firstHeldKey = -1;
    }

    // 处理待交互队列(任务/拾取/开门)，返回是否已处理
    private boolean processQueue() {
        // The order is tasks, then pickups, then gates, and at most one kind is handled per call.
        // A task that cannot be reached falls through to the pickups.
        boolean handled = false;
        int k;

        // 待执行任务
        if (pendingTasks.size() > 0) {
            currentTask = (ColorRect) pendingTasks.elementAt(0);
            if (canReach(currentTask.getX())) {
                currentTask.createChild(GameData.uiTjxImageKey, "10");
                setState(STATE_RISE);
                return true;
            }
        }

        // 待拾取物品
        if (pendingPickups.size() > 0) {
            // The pickup state is set before the item is tried, so it is entered even when the
            // pickup fails.
            setState(STATE_WATER_DASH);
            if (pendingPickups.size() > 0) {
                Summoner summoner = (Summoner) pendingPickups.elementAt(0);
                pickedItem = summoner.linkedItem;
                // Only a positive result from useItem removes the pickup and marks its summoner
                // done. A full bag or a failure keeps it queued for the next press and shows a
                // hint. Result 1 shows the item hint; result 2 (item used on the spot) shows none
                // here.
                int useResult = useItem(pickedItem, 1, 2);
                if (useResult > 0) {
                    if (useResult == 1)
                        showHint(pickedItem.name + "x" + pickedItem.count, 1);
                    pendingPickups.removeElementAt(0);
                    summoner.done = true;
                } else if (useResult == -2) {
                    showHint("\u5305\u88f9\u5df2\u6ee1", 1);
                } else {
                    showHint("\u62fe\u53d6\u5931\u8d25", 1);
                }
            }
            // Returns true even when the pickup failed, so the same attack key press does not also
            // attack.
            handled = true;
        } else if (pendingGates.size() > 0) { // 待开启的门
            for (k = 0; k < pendingGates.size(); k++) {
                Gate gate = (Gate) pendingGates.elementAt(k);
                // Records "mapId_objMapId" as a world flag for each opened gate.
                GameStage.world.addFlag(GameStage.world.mapId + "_" + gate.objMapId);
                gate.isOpen = true;
                gate.setAction(2);
                gate.update();
                // The k-- keeps the index on the element that slid into the removed position.
                pendingGates.removeElementAt(k--);
            }
            return true;
        }

        return handled;
    }

    // 气血法力回满
    private void commitStats() {
        // Refills hp and mp to their totals; callers run recalcStats first when the totals may
        // have changed.
        hp = hpTotal;
        mp = mpTotal;
    }

    /**
     * Stacks an item into the bag and returns 1, or -2 when a new slot is needed but the bag is
     * full. The amount comes from the item's quantity (useType 1), its count (2) or the count
     * argument (3), and is 0 for any other useType.
     */
    private int addItem(Item item, int count, int useType) {
        if (useType == 1)
            count = item.quantity;
        else if (useType == 2)
            count = item.count;
        else if (useType != 3)
            count = 0;

        ItemSlot slot = null;
        String itemKey = item.id;
        ItemSlot existSlot = null;
        // Searches GameStage.hero's inventory for slots with the same id. It stops at a slot with
        // count 1 and otherwise keeps the slot with the smallest count. The slot's index is stored
        // so the slot can be written back in place.
        for (int k = 0; k < GameStage.hero.inventory.size(); k++) {
            slot = (ItemSlot) GameStage.hero.inventory.elementAt(k);
            if (slot.item.id.equals(itemKey)) {
                slot.index = k;
                if (slot.count == 1) {
                    existSlot = slot;
                    break;
                }
                if (existSlot == null || existSlot.count > slot.count)
                    existSlot = slot;
            }
        }

        if (existSlot != null) {
            // On overflow the existing slot is filled to maxStack and the rest goes into a new
            // slot. Example: maxStack 99, a slot holding 95 and 10 added: the slot becomes 99 and
            // a new slot gets 6.
            if (existSlot.count + count > item.maxStack) {
                if (inventory.size() + 1 > maxItems)
                    return -2;
                int overflow = item.maxStack - existSlot.count;
                existSlot.count = item.maxStack;
                inventory.setElementAt(existSlot, existSlot.index);
                ItemSlot newSlot = new ItemSlot();
                newSlot.item = item;
                newSlot.count = count - overflow;
                ItemSlot.add(newSlot);
            } else {
                existSlot.count += count;
                inventory.setElementAt(existSlot, existSlot.index);
            }
        } else {
            if (inventory.size() + 1 > maxItems)
                return -2;
            ItemSlot newSlot = new ItemSlot();
            newSlot.item = item;
            newSlot.count = count;
            ItemSlot.add(newSlot);
        }
        return 1;
    }

    /**
     * Shared tail of both damage paths: it clamps hp at 0, counts the hit toward a knockdown and
     * picks the reaction state.
     */
    private void afterHit(MapActor target, SkillConfig skill) {
        boolean knockedDown = false;
        showIcon(camp);

        if (hp <= 0)
            hp = 0;

        // 10秒内连续受击5次则被击倒
        if (hitWindowStart == 0L)
            hitWindowStart = System.currentTimeMillis();
        // The fifth hit inside 10 s knocks the hero down and restarts the window. Example: hits at
        // 0, 2, 4, 6 and 8 s give a knockdown on the fifth. A hit after the window restarts it
        // with the count at 0, so that hit itself is not counted.
        if (System.currentTimeMillis() - hitWindowStart < 10000L) {
            if (++hitCount == 5) {
                hitWindowStart = System.currentTimeMillis();
                hitCount = 0;
                knockedDown = true;
            }
        } else {
            hitWindowStart = System.currentTimeMillis();
            hitCount = 0;
            knockedDown = false;
        }

        // Knockdown, death and flying skills all lead to STATE_DASH, and other hits to
        // STATE_STAGGER. The getStateItem checks skip a reaction whose state is not registered.
        if (knockedDown || hp <= 0) {
            if (getStateItem(STATE_DASH) != null) {
                faceTarget(target);
                setState(STATE_DASH);
            }
        } else if (skill != null) {
            if (skill.isFly) {
                if (getStateItem(STATE_DASH) != null) {
                    faceTarget(target);
                    setState(STATE_DASH);
                }
            } else if (getStateItem(STATE_STAGGER) != null) {
                faceTarget(target);
                setState(STATE_STAGGER);
            }
        } else if (getStateItem(STATE_STAGGER) != null) {
            faceTarget(target);
            setState(STATE_STAGGER);
        }
    }

    /**
     * Trigger 1 is a visible level-up: it sets the STATE_DASH frame on actors passing isMonsterType,
     * spawns the level effect and adjusts lastHitTime. Any other trigger raises the level
     * silently. Nothing happens at level 60 or above.
     */
    private void advanceLevel(int trigger) {
        if (trigger == 1) {
            Vector objects = GameStage.world.getVisibleMainLayerSprites();
            for (int i = 0; i < objects.size(); ++i) {
                MapActor target = (MapActor) objects.elementAt(i);
                if (target.isMonsterType() && target.stateMachine.currentState != STATE_DASH) {
                    target.queueState(STATE_DASH);
                }
            }
        }
        // At level 60 or above nothing changes, not even currentLevel.
        if (level < 60) {
            currentLevel = level + 1;
            // Selects the level-table row whose "lv" column equals the new level.
            String[][] filter = new String[][]{{"lv", "", "=", String.valueOf(currentLevel), "", ""}};
            Vector table = UiUtils.loadTable(GameData.heroLevelTablePath, filter);
            // Row 0 of the result holds the column names and row 1 the values, so fewer than two
            // rows means no entry and no level-up.
            if (table == null || table.size() < 2) {
                return;
            }
            String[] keys = (String[]) table.elementAt(0);
            String[] values = (String[]) table.elementAt(1);
            for (int i = 0; i < values.length; ++i) {
                // Each column goes through setProperty, so a "nextExp" column sets the threshold
                // that addExp checks, and an "anger" column is added through addAnger.
                setProperty(keys[i], values[i]);
            }
            // Totals are rebuilt from the new bases and the equipment, then hp and mp are refilled
            // to them.
            recalcStats();
            commitStats();
            if (trigger == 1) {
                StepAction stepAction = new StepAction();
                GameStage.instance.levelUpTemplate.copyTo(stepAction);
                stepAction.setX(getX());
                stepAction.setY(getY());
                stepAction.setAction(5);
                floatingEffects.addElement(stepAction);
                // When recentlyHit is false, lastHitTime is moved 25000 ms into the past.
                if (!recentlyHit) {
                    lastHitTime = System.currentTimeMillis() - 25000L;
                }
            }
            // payFlag is refreshed from prefs when they exist. From the sixth level on, any
            // payFlag other than 100000 sends empty message 0 to mainHandler.
            PurchaseManager purchaseManager = PurchaseManager.current;
            if (purchaseManager.prefs != null) {
                purchaseManager.payFlag = purchaseManager.prefs.getInt("jhspf_wz", 0);
            }
            if (currentLevel >= 6 && PurchaseManager.current.payFlag != 100000) {
                PurchaseManager.current.mainHandler.sendEmptyMessage(0);
            }
        }
    }

    static void clearHooks() {
    }

    /**
     * Adds anger up to a cap of 100. The first time the cap is reached, the "game" script is
     * loaded and a gameEvent with parameter 1 is queued.
     */
    private void addAnger(int amount) {
        anger += amount;
        if (anger >= 100) {
            anger = 100;
            if (!eventFired) {// 事件触发
                try {
                    ScriptRunner script = ScriptRunner.getScript("game");
                    if (script != null) {
                        script.load();
                        Vector params = new Vector();
                        params.addElement(new Integer(1));
                        script.enqueue("gameEvent", params);
                    } else {
                        System.out.println("\u4e8b\u4ef6\u5904\u7406\u5931\u8d25");
                    }
                } catch (Exception ee) {
                }
                // eventFired is set even when the script is missing or throws, so the event is not
                // retried; nothing in this class clears it.
                eventFired = true;
            }
        }
    }

    // 拾取/使用物品，返回结果码(-2 为包裹已满)
    public final int useItem(Item item, int num, int useSource) {
        int result = -1;
        if (item != null) {
            // An id that does not parse falls back to -1, which is below 1001, so it takes the
            // equipment branch.
            int itemType = UiUtils.parseIntOr(item.id, -1);
            if (itemType < 1001) {
                if (inventory.size() + 1 > maxItems) {
                    return -2;
                }
                System.out.println("\u6b66\u5668\u88c5\u5907\u6b63\u5e38\u53e0\u52a0");
                ItemSlot slot = new ItemSlot();
                // Equipment is not stacked here: each piece gets its own slot with the given
                // count.
                slot.item = (EquipItem) item;
                slot.count = num;
                ItemSlot.add(slot);
            } else if (ItemSlot.categoryOf(item.id) == 2) {
                PotionItem potion = (PotionItem) item;
                // Type 20 restores hp only when the potion's hp is positive, and type 21 restores
                // mp. Both are capped at their totals and shown as a floating number. Other potion
                // types go into the bag.
                if (potion.type == 20) {
                    if (potion.hp > 0) {
                        hp += potion.hp;
                        if (hp > hpTotal) {
                            hp = hpTotal;
                        }
                        addDamageNumber(potion.hp, 2);
                    }
                } else if (potion.type == 21) {
                    mp += potion.mp;
                    if (mp > mpTotal) {
                        mp = mpTotal;
                    }
                    addDamageNumber(potion.mp, 3);
                } else {
                    return addItem(potion, num, useSource);
                }
                return 2;
            } else if (ItemSlot.categoryOf(item.id) == 3) {
                return addItem(item, num, useSource);
            } else if (ItemSlot.categoryOf(item.id) == 4 && item.type == 18) {
                coin += item.count;
                addDamageNumber(item.count, 4);
                return 2;
            }
            return 1;
        }
        return result;
    }

    @Override
    public final String getProperty(String key) {
        return super.getProperty(key);
    }

    // 初始化游戏状态(新游戏)
    public final void initGameState() {
        super.onLoad();
        inTutorial = true;
        helpStage = 0;
        hp = 500;
        hpTotal = 500;
        PurchaseManager managerBefore = PurchaseManager.current;
        PurchaseManager.restorePayBg();
        PurchaseManager managerAfter = PurchaseManager.current;
        if (MidletBridge.f != null) {
            GameStage.hero.coin = MidletBridge.f.getInt("cash", 0);
        }
        // A zero coin count after the read becomes 12.
        if (coin == 0) {
            coin = 12;
        }
        // The bag holds 90 items only when bgPayState is exactly 90, otherwise 12.
        if (PurchaseManager.bgPayState == 90) {
            maxItems = 90;
        } else {
            maxItems = 12;
        }
        attackBonus = 15;
        dodgeRateBase = 12;
        roleName = GameConfig.defaultRoleName;
        speed = 10;
        avatarImage = "ui_lzh_b";
        roleId = 1;
        // Runs before the starting equipment is loaded, so its recalcStats sees only the equipment
        // held before; the recalcStats after the loads is what applies the new pieces.
        advanceLevel(2);
        equipSlot1 = EquipItem.loadById("111");
        equipSlot2 = EquipItem.loadById("211");
        equipSlot3 = EquipItem.loadById("311");
        equipSlot4 = EquipItem.loadById("411");
        recalcStats();
        // Direction 49 is also the default that load uses when the saved direction is 0.
        setDirection(49);
        setState(STATE_IDLE);
        ItemSlot potion1 = new ItemSlot();
        potion1.item = ItemSlot.loadItem("2301");
        potion1.count = 10;
        ItemSlot potion2 = new ItemSlot();
        potion2.item = ItemSlot.loadItem("2401");
        potion2.count = 10;
        ItemSlot skillItem = new ItemSlot();
        skillItem.item = ItemSlot.loadItem("1711");
        skillItem.count = 2;
        ItemSlot.add(potion1);
        ItemSlot.add(potion2);
        ItemSlot.add(skillItem);
        ItemSlot specialItem = new ItemSlot();
        specialItem.item = ItemSlot.loadItem("1701");
        specialItem.count = 10;
        ItemSlot.add(specialItem);
    }

    /**
     * Keys 1, 2, 5 and 6 are directions. firstHeldKey is the first held direction and lastPressedKey
     * the latest key pressed. Releasing the first direction while another is still the latest
     * re-presses the other one, so movement carries on. Releasing any other direction re-presses
     * the first. Input is always reset at the end.
     */
    public final void onKeyReleased(int key) {
        // 触屏释放重置
        if (key == 2 || key == 5 || key == 1 || key == 6) {
            // Skipped when the latest key was the attack key 8. Example: hold 2, press 5, then
            // release 2. lastKey becomes 2, firstHeldKey becomes 5 and 5 is pressed again; this is
            // not a double tap, because lastKey differs.
            if (lastPressedKey != 8 && key == firstHeldKey) {
                if (lastPressedKey == firstHeldKey) {
                    firstHeldKey = -1;
                } else {
                    lastKey = firstHeldKey;
                    lastKeyTime = System.currentTimeMillis();
                    firstHeldKey = lastPressedKey;
                    onKeyPressed(lastPressedKey, -1);
                }
            } else if (firstHeldKey != -1) {
                onKeyPressed(firstHeldKey, -1);
            }
        }
        // Releasing any key ends a charge.
        if (charging) {
            if (pendingSpecial) {
                pendingSpecial = false;
                setState(STATE_SWORD_START);
            } else {
                setState(STATE_IDLE);
            }
        }
        resetInput();
    }

    /**
     * Presses are ignored while comboActive is set or isAutoMove is not. Keys 1, 6, 2 and 5 are
     * directions and 8 is attack/interact. Every other key passes keyCode, not gameAction, to useShortcut,
     * so shortcut callers put the shortcut code in keyCode.
     */
    public final void onKeyPressed(int gameAction, int keyCode) {
        if (!comboActive && isAutoMove) {
            int state = stateMachine.currentState;
            // 双击检测
            boolean doubleTap = false;
            // A repeat after more than 1000 ms restarts the timer instead of counting as a double
            // tap.
            if (lastKey != -1 && lastKey == gameAction) {
                long pressInterval = System.currentTimeMillis() - lastKeyTime;
                if (pressInterval > 1000L) {
                    lastKeyTime = System.currentTimeMillis();
                    lastKey = gameAction;
                } else {
                    doubleTap = true;
                }
            } else {
                lastKeyTime = System.currentTimeMillis();
                lastKey = gameAction;
            }

            // 记录方向键
            if (gameAction == 2 || gameAction == 5 || gameAction == 1 || gameAction == 6) {
                lastPressedKey = gameAction;
                if (firstHeldKey == -1) {
                    firstHeldKey = gameAction;
                }
            }

            // Any press during phase 1 of the current skill effect clears attacking.
            if (skillEffect != null && attacking) {
                if (skillEffect.phase == 1) {
                    attacking = false;
                }
            }

            // 切换方向
            if (gameAction == 1) {
                pressFlags |= 2;
                lastDirectionKey = 1;
            } else if (gameAction == 6) {
                pressFlags |= 4;
                lastDirectionKey = 6;
            } else if (gameAction == 2) {
                pressFlags |= 8;
                lastDirectionKey = 2;
            } else if (gameAction == 5) {
                pressFlags |= 0x10;
                lastDirectionKey = 5;
            }

            // 其他状态交由当前状态处理按键
            boolean stateHandlesKey;
            // Only the idle, slash and splash states handle keys here. Every other state receives
            // the key through its onMove, with keyCode passed first.
            switch (state) {
                case STATE_IDLE:
                case STATE_SLASH:
                case STATE_SPLASH:
                    stateHandlesKey = false;
                    break;
                default:
                    stateHandlesKey = true;
            }
            if (stateHandlesKey) {
                getCurrentState().onMove(keyCode, gameAction);
            } else {
                int heldDirs = pressFlags;
                // The high nibble of pendingCommand is the facing: 0, 16, 32 or 0x30. alongFacing
                // needs exactly one direction bit in pressFlags, and it must match the facing: 1
                // with 0, 6 with 16, 2 with 32 and 5 with 0x30. Because pressFlags builds up until
                // resetInput, holding two directions never matches.
                int facing = stateMachine.pendingCommand & 0xf0;
                boolean alongFacing = (heldDirs == 2 && facing == 0)
                        || (heldDirs == 4 && facing == 16)
                        || (heldDirs == 8 && facing == 32)
                        || (heldDirs == 0x10 && facing == 0x30);
                if (alongFacing) {
                    setHelpStage(1);
                }
                // A double tap along the facing dashes. Clearing lastKey and lastKeyTime stops a
                // third tap from counting as another double tap.
                if (alongFacing && doubleTap) {
                    // 冲刺
                    lastSpecialKey = gameAction;
                    setState(STATE_COMBO);
                    lastKeyTime = 0L;
                    lastKey = -1;
                } else if (gameAction == 1) {
                    // Keys 1 and 6 keep the low nibble and set the high nibble to 0 or 0x10.
                    int curStateDir = stateMachine.pendingCommand & 0xf;
                    gotoStateAndDir(STATE_SLASH, curStateDir);
                } else if (gameAction == 6) {
                    int curStateDir = stateMachine.pendingCommand & 0xf;
                    gotoStateAndDir(STATE_SLASH, curStateDir | 0x10);
                } else if (gameAction == 2) {
                    // Keys 2 and 5 move only when the hero already faces exactly 32 or 49;
                    // otherwise the press only turns the hero. Example: facing 49, a press of 2
                    // turns to 32 and a second press moves.
                    if (stateMachine.pendingCommand == 32) {
                        gotoStateAndDir(STATE_SLASH, 32);
                    } else {
                        setDirection(32);
                    }
                } else if (gameAction == 5) {
                    if (stateMachine.pendingCommand == 49) {
                        gotoStateAndDir(STATE_SLASH, 49);
                    } else {
                        setDirection(49);
                    }
                } else if (gameAction == 8) {// 攻击动作
                    if (GameStage.world.ready) {
                        // Attack key: a handled queue item uses up the press. With an attacker
                        // near but no enemy, the hero enters STATE_FALL. With no enemy near, the
                        // press goes to the first NPC (typeId 200) that overlaps the hero, is not
                        // in state 5 and accepts tryClick. Otherwise the hero attacks.
                        if (!processQueue()) {// 处理队列
                            if (hasAttackerNearby() && !hasEnemyNearby()) {
                                setState(STATE_FALL);
                            } else {
                                if (!hasEnemyNearby()) { // 与NPC对话
                                    GameStage.world.getLayerSprites(3);
                                    Vector npcList = GameStage.world.getVisibleMainLayerSprites();
                                    for (int i = 0; npcList != null && i < npcList.size(); ++i) {
                                        MapObject item = (MapObject) npcList.elementAt(i);
                                        if (item.typeId != 200)
                                            continue;
                                        MapNpc npc = (MapNpc) item;
                                        if (!UiUtils.rectOverlaps(GameStage.hero.getBounds(), npc.area)
                                                || npc.stateMachine.currentState == 5
                                                || !npc.tryClick())
                                            continue;
                                        return;
                                    }
                                }
                                castAttack();
                            }
                        }
                    }
                } else {// 快捷键使用道具
                    useShortcut(keyCode);
                }
            }
        }
    }

    @Override
    public final void attackBy(MapActor attacker) {
        if (stateMachine.currentState != 5 && !GameStage.instance.paused && !isActing()) {
            addAnger(2);
            if (!updateDodgeState()) {
                // A successful healRate roll heals the attacker by healAmount, capped at its
                // total.
                if (UiUtils.chance(attacker.healRate))
                {
                    attacker.hp += attacker.healAmount;
                    if (attacker.hp > attacker.hpTotal)
                    {
                        attacker.hp = attacker.hpTotal;
                    }
                }

                int defense = dp;
                if (UiUtils.chance(attacker.ignoreDefense))
                {
                    defense = 0;
                }

                // Damage is calcDamage minus defence, at least 1, doubled on a critical and
                // applied as a negative hp change. Example: 30 against dp 12 gives 18; a critical
                // makes it -36 to hp and +36 to totalDamage.
                int dmg = calcDamage(attacker) - defense;
                if (dmg <= 0)
                {
                    dmg = 1;
                }

                int critMult = rollCritical(attacker) ? 2 : 1;
                int finalDmg = (-dmg * critMult);
                totalDamage += finalDmg >= 0 ? finalDmg : -finalDmg;
                addDamageNumber(finalDmg, critMult == 2 ? 1 : 0);
                hp += finalDmg;

                afterHit(attacker, null);
            }
        }
    }

    /**
     * Unlike attackBy, this gives no anger and ignores state 5 and pause. Damage is applied only
     * when the skill lands. A miss still runs afterHit, so it counts toward the five-hit
     * knockdown and can stagger.
     */
    @Override
    public final void attackWithSkill(MapActor attacker, SkillConfig skill) {
        if (isActing()) return;
        if (updateDodgeState()) return;
        int defense = dp;
        boolean landed = UiUtils.chance(skill.firstPro);
        // A miss leaves the base hit at 0 and no damage applied.
        int hit = landed ? UiUtils.roundHundreds(
                attacker.ap * skill.ap) : 0;
        // For type 6 the tool's hp is added to the hit; other types add 1 when the skill lands.
        if (skill.type == 6) {
            if (skill.tool != null) {
                hit += skill.tool.hp;
                if (skill.tool.addBuffer != null && skill.tool.addBuffer.length > 0)
                    UiUtils.chance(skill.tool.addBuffer[0]);
                if (skill.tool.deleteBuffer != null && skill.tool.deleteBuffer.length > 0)
                    UiUtils.chance(skill.tool.deleteBuffer[0]);
            }
        } else {
            if (landed) hit += 1;
            UiUtils.chance(skill.secondPro);
            UiUtils.chance(skill.thirdPro);
        }
        int dmg = hit - defense;
        if (landed) {
            // Same floor of 1, critical doubling and damage bookkeeping as attackBy.
            if (dmg <= 0) dmg = 1;
            int critMult = rollCritical(attacker) ? 2 : 1;
            int finalDmg = (-dmg * critMult);
            totalDamage += finalDmg >= 0 ? finalDmg : -finalDmg;
            addDamageNumber(finalDmg, critMult == 2 ? 1 : 0);
            hp += finalDmg;
        }
        afterHit(attacker, skill);
    }

    @Override
    public final void handleEvent(Event event) {
        // Event 8192 carries a turn number in "num". Regeneration applies on turns where num % 5
        // is 1, such as 1, 6 and 11, and only while hp or mp is below its total.
        if (event.getType() == 8192) {
            int turn = UiUtils.parseIntOr(event.get("num"), 0);
            if (hpRegen > 0 && turn % 5 == 1 && hp < hpTotal) {
                hp += hpRegen;
                if (hp > hpTotal) hp = hpTotal;
                showFloatingNumber(getX(), getY(),
                        getFootHeight() + getHeight() + 10, hpRegen);
            }
            if (mpRegen > 0 && turn % 5 == 1 && mp < mpTotal) {
                mp += mpRegen;
                if (mp > mpTotal) mp = mpTotal;
                showFloatingNumber(getX(), getY(),
                        getFootHeight() + getHeight() + 10, mpRegen);
            }
        } else {
            super.handleEvent(event);
        }
    }

    @Override
    public final void draw(de.enough.polish.android.lcdui.Graphics g, int offsetX, int offsetY) {
        if (skillEffect != null) {
            skillEffect.animator.posX = getX();
            skillEffect.animator.posY = getY();
            skillEffect.animator.paintFrame(g, offsetX, offsetY, true, true, skillEffect.animator.posY - offsetY);
        }
        drawHpBar(g, offsetX, offsetY);
        drawDamageNumbers(g, offsetX, offsetY);
        animator.paint(g, offsetX, offsetY);
        drawDialog(g, offsetX, offsetY);
        drawEffects(g, offsetX, offsetY);
        drawShield(g, offsetX, offsetY);
        drawAura(g, offsetX, offsetY);

        if (skillEffect != null) {
            skillEffect.animator.paintFrame(g, offsetX, offsetY, true, false, skillEffect.animator.posY - offsetY);
        }

        // The charge bar is 32 pixels wide and fills over 600 ms. Example: after 300 ms it shows
        // 300*32/600 = 16 pixels. It stops at 32, the same moment isCooldownReady turns true.
        if (charging) {
            int x = getX() - 16 - offsetX;
            int y = getY() - offsetY;
            g.setColor(5850621);
            g.fillRect(x, y, 32, 2);
            // 蓄力条边框颜色交替闪烁
            int frameColor;
            if (blinkFrame == 0) {
                blinkFrame++;
                frameColor = 16738072;
            } else {
                blinkFrame = 0;
                frameColor = 15073048;
            }
            g.setColor(frameColor);
            g.drawRect(x - 1, y - 1, 34, 4);

            g.setColor(15073048);
            long elapsed = (System.currentTimeMillis() - chargeStartTime);
            elapsed = elapsed * 32 / 600;
            if (elapsed > 32) elapsed = 32;
            String elapsedStr = "" + elapsed;
            g.fillRect(x, y, UiUtils.parseIntOr(elapsedStr, 0), 2);
        }

        // 显示提示文字
        boolean hintExpired = hintText != null && System.currentTimeMillis() - hintTime > 2000;
        // A hint lasts 2000 ms after showHint. Its panel is hintWidth plus 16 on each side, at
        // least the font height plus 10 tall, centred on the hero's X and placed above its sprite.
        if (hintText != null) {
            if (hintExpired) {
                hintText = null;
            } else {
                if (hintBackground == null) {
                    hintBackground = ImageUtil.loadImage("ui_akuang2", true);
                    hintBgWidth = hintBackground.getWidth() / 5;
                    hintBgHeight = hintBackground.getHeight();
                }
                int padding = 16;
                int w = hintWidth + padding * 2;
                int h = Math.max(hintBgHeight, GameConfig.smallFontHeight) + 10;
                int panelX = getX() - offsetX - w / 2;
                int panelY = getY() - animator.getBaseOffsetY() - animator.groundOffset - offsetY - h;
                UiUtils.drawFramedPanel(g, hintBackground, panelX, panelY, w, h);
                g.setColor(15730953);
                g.drawString(hintText,
                        panelX + w / 2 - hintWidth / 2,
                        panelY + h / 2 - GameConfig.smallFontHeight / 2,
                        20);
            }
        }
    }

    public final void showHint(String text, int type) {
        // Null or empty text is ignored; a new hint replaces the old one and restarts the 2000 ms.
        if (text == null || "".equals(text)) return;
        hintText = text;
        hintType = type;
        hintWidth = GameConfig.smallFont.stringWidth(text);
        hintTime = System.currentTimeMillis();
    }

    @Override
    public final void setProperty(String key, String value) {
        // A "nextExp" value that does not parse keeps the current threshold.
        if (key.equals("nextExp")) {
            nextExp = UiUtils.parseIntOr(value, nextExp);
            return;
        }
        // "anger" adds to the current value through addAnger, so the cap and the one-time event
        // still apply.
        if (key.equals("anger")) {
            addAnger(UiUtils.parseIntOr(value, 0));
            return;
        }
        super.setProperty(key, value);
    }

    // 快捷键施放技能
    public final void useShortcut(int keyCode) {
        // Heal shortcut: at full hp it only shows a hint. healPotion is used first, otherwise the
        // first bag slot of type 23. The gain is roundHundreds(hpTotal * pot.hp), capped at
        // hpTotal.
        if (keyCode == 42) {
            System.out.println("\u8865\u8840");
            if (hp == hpTotal) {
                showHint("\u8840\u4e3a\u6ee1\u72b6\u6001", 1);
            } else if (healPotion != null) {
                PotionItem pot = (PotionItem) healPotion.item;
                hp += UiUtils.roundHundreds(hpTotal * pot.hp);
                if (hp > hpTotal) hp = hpTotal;
                healPotion.count--;
                if (healPotion.count <= 0) healPotion = null;
                showHint("\u6210\u529f\u8865\u8840" + pot.hp + "%", 1);
            } else {
                ItemSlot potSlot = ItemSlot.findByType(23);
                if (potSlot == null) {
                    showHint("\u65e0\u8865\u8840\u836f", 1);
                } else {
                    PotionItem pot = (PotionItem) potSlot.item;
                    hp += UiUtils.roundHundreds(hpTotal * pot.hp);
                    if (hp > hpTotal) hp = hpTotal;
                    ItemSlot.addCount(potSlot, -1);
                    showHint("\u6210\u529f\u8865\u8840" + pot.hp + "%", 1);
                }
            }
        } else if (keyCode == 49) {
            // Shortcut 49 does nothing while recentlyHit is set. It needs a "1711" slot, enough mp
            // and coolTime + 30000 ms since lastAttackTime. It then spends one item and the mp,
            // and restarts lastAttackTime.
            if (!recentlyHit) {
                ItemSlot toolSlot = ItemSlot.findByKey("1711");
                ToolItem toolPotion = null;
                if (toolSlot != null)
                    toolPotion = (ToolItem) toolSlot.item;
                if (toolSlot == null) {
                    GameStage.hero.showHint("\u7f3a\u5c11\u65e0\u654c\u9053\u5177", 1);
                } else if (mp < toolPotion.mp) {
                    GameStage.hero.showHint("\u9b54\u6cd5\u4e0d\u8db3", 1);
                } else if (System.currentTimeMillis() - lastAttackTime < toolPotion.coolTime + 30000) {
                    GameStage.hero.showHint("\u65e0\u654c\u51b7\u5374", 1);
                } else {
                    ItemSlot.addCount(toolSlot, -1);
                    mp -= toolPotion.mp;
                    lastAttackTime = System.currentTimeMillis();
                }
            }
        } else if (keyCode == 51) {
            (new MenuScreen(3)).show();
        } else if (keyCode == 55) {
            // Skill shortcuts start the attack only when cast returns a positive value.
            if (burstSkill == null) {
                burstSkill = SkillConfig.loadById(800);
            }
            if (burstSkill != null) {
                if (burstSkill.cast(this) > 0) {
                    startAttack(burstSkill);
                }
            }
        } else if (keyCode == 57) {
            if (quickSkill == null) {
                quickSkill = SkillConfig.loadById(600);
            }
            if (quickSkill != null) {
                if (quickSkill.cast(this) > 0) {
                    startAttack(quickSkill);
                    // Casting the quick skill at tutorial stage 7 ends the tutorial.
                    if (inTutorial && helpStage == 7) {
                        endTutorial();
                    }
                }
            }
        } else if (keyCode == 35) {
            // Mana shortcut mirrors the heal one, with magicPotion first and then bag type 24.
            System.out.println("\u8865\u9b54\u6cd5");
            if (mp == mpTotal) {
                showHint("\u9b54\u6cd5\u4e3a\u6ee1\u72b6\u6001", 1);
            } else if (magicPotion != null) {
                PotionItem magPot = (PotionItem) magicPotion.item;
                mp += UiUtils.roundHundreds(mpTotal * magPot.mp);
                if (mp > mpTotal) mp = mpTotal;
                magicPotion.count--;
                if (magicPotion.count <= 0) magicPotion = null;
                showHint("\u6210\u529f\u8865\u9b54\u6cd5" + magPot.mp + "%", 1);
            } else {
                ItemSlot magCountSlot = ItemSlot.findByType(24);
                if (magCountSlot == null) {
                    showHint("\u65e0\u8865\u9b54\u6cd5\u836f", 1);
                } else {
                    PotionItem magPot = (PotionItem) magCountSlot.item;
                    mp += UiUtils.roundHundreds(mpTotal * magPot.mp);
                    if (mp > mpTotal) mp = mpTotal;
                    ItemSlot.addCount(magCountSlot, -1);
                    showHint("\u6210\u529f\u8865\u9b54\u6cd5" + magPot.mp + "%", 1);
                }
            }
        }
    }

    /**
     * Ignored while comboActive is set. Visible main-layer sprites and layer-2 NPCs (typeId 200)
     * are merged into one list sorted by Y. The list is scanned from the largest Y down, so the
     * sprite drawn in front gets the tap first.
     */
    public final void handleTap(int screenX, int screenY) {
        if (comboActive) return;
        Vector drawable = new Vector();
        Vector actors = GameStage.world.getVisibleMainLayerSprites();
        for (int i = 0; actors != null && i < actors.size(); ++i) {
            insertSorted(drawable, (MapObject) actors.elementAt(i));
        }
        Vector items = GameStage.world.getLayerSprites(2);
        for (int i = 0; items != null && i < items.size(); ++i) {
            if (((MapObject) items.elementAt(i)).typeId == 200) {
                insertSorted(drawable, (MapObject) items.elementAt(i));
            }
        }
        for (int i = drawable.size() - 1; i >= 0; --i) {
            MapActor actor = (MapActor) drawable.elementAt(i);
            // Hit box: the width is centred on X, and the box spans from Y - height - footHeight
            // down to Y - footHeight.
            int ex = actor.getX() - actor.getWidth() / 2;
            int ey = actor.getY() - actor.getHeight()
                    - actor.getFootHeight();
            if (UiUtils.containsPoint(screenX, screenY, ex, ey, actor.getWidth(), actor.getHeight())) {
                // A friendly NPC in reach gets an attack press, which tries to talk; out of reach,
                // the hero only turns toward it. Other friendly sprites run processQueue. Either
                // way, the tap ends there.
                if (!isOpponent(actor)) {
                    if (actor.typeId == 200) {
                        if (canReach(actor.getX())) {
                            touchKey = 8;
                            onKeyPressed(touchKey, 0);
                        } else {
                            setDirection(chooseDirection(actor.getX()));
                        }
                    } else {
                        processQueue();
                    }
                    return;
                }
                // An opponent touching the hero is faced and attacked; one not touching is skipped
                // and the scan goes on.
                if (collidesWith(this, actor)) {
                    setDirection(chooseDirection(actor.getX()));
                    touchKey = 8;
                    onKeyPressed(touchKey, 0);
                    return;
                }
            }
        }
        int previousKey = touchKey;
        // With no sprite hit, the tap picks a direction key from its offset to the hero along the
        // larger axis. Negative dx gives 2, positive dy gives 6, positive dx gives 5 and negative
        // dy gives 1; ties go to the first matching test. Example: dx -5 and dy 3 give 2. A tap
        // exactly on the hero does nothing.
        int dx = screenX - getX();
        int dy = screenY - getY();
        if (dx < 0 && Math.abs(dx) >= Math.abs(dy))
            touchKey = 2;
        else if (dy > 0 && Math.abs(dx) <= Math.abs(dy))
            touchKey = 6;
        else if (dx > 0 && Math.abs(dx) >= Math.abs(dy))
            touchKey = 5;
        else if (dy < 0 && Math.abs(dx) <= Math.abs(dy))
            touchKey = 1;
        else
            return;
        // Tapping the same direction again while in STATE_COMBO becomes an attack press.
        if (stateMachine.currentState == STATE_COMBO && previousKey == touchKey) {
            touchKey = 8;
        }
        onKeyPressed(touchKey, 0);
    }

    /**
     * Each state gets a pairTable row. MoveTask uses actionTable[0].
     * Row 44 is shared by two states.
     */
    @Override
    public final void initState() {
        ActorBehavior state = new AutoCloseScreen(this);
        state.actions = pairTable[2];
        addState(state);
        RecoverTask anim3 = new RecoverTask(this);
        anim3.actions = pairTable[3];
        addState(anim3);
        StatusScreen anim4 = new StatusScreen(this);
        anim4.actions = pairTable[4];
        addState(anim4);
        IdleTask anim5 = new IdleTask(this);
        anim5.actions = pairTable[5];
        addState(anim5);
        CounterTask anim6 = new CounterTask(this);
        anim6.actions = pairTable[6];
        addState(anim6);
        LimitTask anim7 = new LimitTask(this);
        anim7.actions = pairTable[7];
        addState(anim7);
        state = new InteractState(this);
        state.actions = pairTable[44];
        addState(state);
        // castAttack later fetches this state through getStateItem(8) and swaps its actions to the
        // row for each combo step.
        MoveTask attack = new MoveTask(this);
        attack.actions = attack.actionTable[0];
        addState(attack);
        KeyRepeatState anim28 = new KeyRepeatState(this);
        anim28.actions = pairTable[28];
        addState(anim28);
        state = new DelayTask(this);
        state.actions = pairTable[12];
        addState(state);
        FadeTask anim42 = new FadeTask(this);
        anim42.actions = pairTable[42];
        addState(anim42);
        SearchTask anim40 = new SearchTask(this);
        anim40.actions = pairTable[40];
        addState(anim40);
        ConnectState anim41 = new ConnectState(this);
        anim41.actions = pairTable[41];
        addState(anim41);
        ResetTask anim47 = new ResetTask(this);
        anim47.actions = pairTable[47];
        addState(anim47);
        BackMenuState anim13 = new BackMenuState(this);
        anim13.actions = pairTable[13];
        addState(anim13);
        MenuSelectState anim14 = new MenuSelectState(this);
        anim14.actions = pairTable[14];
        addState(anim14);
        MenuKeyController anim15 = new MenuKeyController(this);
        anim15.actions = pairTable[15];
        addState(anim15);
        LoopTask anim34 = new LoopTask(this);
        anim34.actions = pairTable[34];
        addState(anim34);
        HoldTask anim32 = new HoldTask(this);
        anim32.actions = pairTable[32];
        addState(anim32);
        AlarmTask anim16 = new AlarmTask(this);
        anim16.actions = pairTable[16];
        addState(anim16);
        PassiveScreen anim17 = new PassiveScreen(this);
        anim17.actions = pairTable[17];
        addState(anim17);
        ReturnTask anim19 = new ReturnTask(this);
        anim19.actions = pairTable[19];
        addState(anim19);
        ToggleKeyScreen anim27 = new ToggleKeyScreen(this);
        anim27.actions = pairTable[27];
        addState(anim27);
        ScanTask anim45 = new ScanTask(this);
        anim45.actions = pairTable[45];
        addState(anim45);
        CountdownTask anim43 = new CountdownTask(this);
        anim43.actions = pairTable[43];
        addState(anim43);
        TimerTask secondAnim44 = new TimerTask(this);
        secondAnim44.actions = pairTable[44];
        addState(secondAnim44);
        ChargeScreen anim33 = new ChargeScreen(this);
        anim33.actions = pairTable[33];
        addState(anim33);
    }

    public final void advanceTurns(int n) {
        // Levels up n times, all silently except the last, which is visible. An n of 0 or less
        // does nothing, and each step stops at level 60.
        for (int i = 0; i < n; ++i) {
            if (i == n - 1) {
                this.advanceLevel(1);
                continue;
            }
            this.advanceLevel(2);
        }
    }

    public final void checkAndMove(int x, int y) {
        // Re-presses touchKey only when the point is in the touch area and differs from the last
        // direction pressed, so a held drag does not repeat the same direction.
        if (GameStage.instance.inTouchArea(x, y)
                && lastDirectionKey != touchKey) {
            onKeyPressed(touchKey, 0);
        }
    }

    @Override
    public final void update() {
        super.update();
        updateCooldown();
    }

    /**
     * Allows at most one level per call, and the leftover exp carries over. Example: nextExp 100,
     * exp 90 and amount 30 give a level-up with exp 20.
     */
    public final void addExp(int amount) {
        // At level 60 or above no exp is gained.
        if (level < 60) {
            exp += amount;
            if (nextExp <= exp) {
                exp -= nextExp;
                // nextExp changes here only if the new level's table row sets it through
                // setProperty.
                advanceLevel(1);
            }
        }
    }

    public final void checkComboTimeout() {
        // A lastTapTime of 0 means no tap has happened yet, and the index is kept.
        if (lastTapTime > 0L && System.currentTimeMillis() - lastTapTime > 250L) {
            comboIndex = 0;
        }
    }

    /**
     * Tutorial steps advance only from their predecessor: 1 from 0, 4 from 3, 5 from 4 and 7 from
     * 6. Any other trigger value is taken unconditionally. Only during the tutorial. Reaching 5 or 7
     * dispatches the help script.
     */
    public final void setHelpStage(int stage) {
        if (inTutorial) {
            // Example: stage 4 while helpStage is 2 is ignored, while stage 2 is taken from any
            // stage.
            if (stage == 1 ? helpStage == 0 : stage == 4 ? helpStage == 3 : stage == 5 ? helpStage == 4 : stage != 7 || helpStage == 6) {
                helpStage = stage;
                if (helpStage == 5
                        || helpStage == 7) {
                    ScriptRunner.dispatchEvent("help_script", "helpEvent", null);
                }
            }
        }
    }

    /**
     * attackHeld marks the attack as held; updateCooldown uses it to detect a long press. The
     * combo index cycles 0..4, and state 8 must be a registered MoveTask.
     */
    public final void castAttack() {
        if (!attackHeld) attackHeld = true;
        lastPressedKey = 8;
        MoveTask state = (MoveTask) getStateItem(8);
        // Resetting nextIndex and finished lets the same MoveTask object run again. Its actions
        // must be swapped before setState so that the new step's row is used.
        state.nextIndex = -1;
        lastComboIndex = comboIndex;
        state.finished = false;
        state.actions = state.actionTable[comboIndex];
        lastTapTime = System.currentTimeMillis();
        setState(8);
        // Example: five quick taps use rows 0, 1, 2, 3 and 4, and a sixth wraps back to 0.
        if (comboIndex < 4)
            ++comboIndex;
        else
            comboIndex = 0;
    }

    // 结束新手引导
    final void endTutorial() {
        inTutorial = false;
    }

    public final void addGold(int amount) {
        // Negative amounts spend coin, and the balance is floored at 0.
        coin += amount;
        if (coin < 0) coin = 0;
    }

    @Override
    public final void onDie() {
        setState(STATE_DASH);
    }

    public final void revive() {
        // Queues a message, clears PurchaseDialog.returnToMenu, refills hp and mp and enters state
        // 38.
        GameStage.instance.messages.addElement("\u6210\u529f\u590d\u6d3b!");
        PurchaseDialog.returnToMenu = false;
        commitStats();
        setState(38);
    }

    public final void returnToMap() {
        // State 13 goes to 12, state 12 stays, and any other state returns to idle.
        if (stateMachine.currentState == 13) {
            setState(12);
        } else if (stateMachine.currentState != 12) {
            setState(STATE_IDLE);
        }
        resetInput();
    }

    public final void save() {
        // Writes fields in a fixed order that load reads back one for one, so a new field must go
        // at the same place in both.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(roleId);
            // A null roleName is stored as empty and is also set to empty on the hero.
            if (roleName == null) roleName = "";
            dos.writeUTF(roleName);
            dos.writeUTF(animFile);
            dos.writeUTF(shadowID == null ? "" : shadowID);
            dos.writeInt(exp);
            dos.writeInt(nextExp);
            dos.writeInt(level);
            dos.writeInt(anger);
            dos.writeInt(getX());
            dos.writeInt(getY());
            dos.writeInt(getFootHeight());
            dos.writeInt(padding.left);
            dos.writeInt(padding.top);
            dos.writeInt(padding.right);
            dos.writeInt(padding.bottom);
            dos.writeInt(stateMachine.currentState);
            dos.writeInt(stateMachine.pendingCommand);
            dos.writeInt(speed);
            dos.writeInt(hpBase);
            dos.writeInt(hpTotal);
            dos.writeInt(hp);
            dos.writeInt(mpBase);
            dos.writeInt(mpTotal);
            dos.writeInt(mp);
            dos.writeInt(ap);
            dos.writeInt(apBase);
            dos.writeInt(dp);
            dos.writeInt(dpBase);
            dos.writeBoolean(autoMode);
            dos.writeInt(hitRate);
            dos.writeInt(attackRate);
            dos.writeInt(attackBonus);
            dos.writeInt(dodgeRate);
            dos.writeInt(dodgeRateBase);
            dos.writeInt(healRate);
            dos.writeInt(healAmount);
            dos.writeInt(hpRegen);
            dos.writeInt(mpRegen);
            dos.writeInt(ignoreDefense);
            dos.writeInt(counterRate);
            dos.writeInt(coin);
            dos.writeInt(maxItems);
            dos.writeInt(inventory.size());
            for (int i = 0; i < inventory.size(); ++i) {
                ((ItemSlot) inventory.elementAt(i)).write(dos);
            }
            // Each optional equipment or potion slot is written as a presence boolean followed by
            // its data.
            if (equipSlot1 != null) {
                dos.writeBoolean(true);
                equipSlot1.writeFields(dos);
            } else {
                dos.writeBoolean(false);
            }
            if (equipSlot2 != null) {
                dos.writeBoolean(true);
                equipSlot2.writeFields(dos);
            } else {
                dos.writeBoolean(false);
            }
            if (equipSlot3 != null) {
                dos.writeBoolean(true);
                equipSlot3.writeFields(dos);
            } else {
                dos.writeBoolean(false);
            }
            if (equipSlot4 != null) {
                dos.writeBoolean(true);
                equipSlot4.writeFields(dos);
            } else {
                dos.writeBoolean(false);
            }
            if (healPotion != null) {
                dos.writeBoolean(true);
                healPotion.write(dos);
            } else {
                dos.writeBoolean(false);
            }
            if (magicPotion != null) {
                dos.writeBoolean(true);
                magicPotion.write(dos);
            } else {
                dos.writeBoolean(false);
            }
            if (equippedTool != null) {
                dos.writeBoolean(true);
                equippedTool.write(dos);
            } else {
                dos.writeBoolean(false);
            }
            dos.flush();
            byte[] bytes = baos.toByteArray();
            // Updates the existing record, and creates it when the update reports failure.
            if (!SaveStore.updateRecord(GameData.heroKey, bytes)) {
                SaveStore.saveRecord(GameData.heroKey, bytes);
            }
            dos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void load() {
        byte[] data = SaveStore.readRecord(GameData.heroKey);
        // Without a record, nothing changes.
        if (data != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            try {
                // roleId and the padding values pass through short casts.
                roleId = (short) dis.readInt();
                roleName = dis.readUTF();
                animFile = dis.readUTF();
                shadowID = dis.readUTF();
                exp = dis.readInt();
                nextExp = dis.readInt();
                level = dis.readInt();
                anger = dis.readInt();
                this.setX(dis.readInt());
                this.setY(dis.readInt());
                this.setFootHeight(dis.readInt());
                this.padding.left = (short) dis.readInt();
                this.padding.top = (short) dis.readInt();
                this.padding.right = (short) dis.readInt();
                this.padding.bottom = (short) dis.readInt();
                // super.onLoad runs after position and padding are restored and before the state
                // and direction are set.
                super.onLoad();
                int stateVal = dis.readInt();
                // The restored state is always STATE_IDLE, whatever was saved.
                this.setState(stateVal == STATE_IDLE ? stateVal : STATE_IDLE);
                int dirVal = dis.readInt();
                // The saved direction comes from pendingCommand; 0 becomes 49.
                this.setDirection(dirVal == 0 ? 49 : dirVal);
                this.speed = dis.readInt();
                this.hpBase = dis.readInt();
                this.hpTotal = dis.readInt();
                this.hp = dis.readInt();
                this.mpBase = dis.readInt();
                this.mpTotal = dis.readInt();
                this.mp = dis.readInt();
                this.ap = dis.readInt();
                this.apBase = dis.readInt();
                this.dp = dis.readInt();
                this.dpBase = dis.readInt();
                this.autoMode = dis.readBoolean();
                this.hitRate = dis.readInt();
                this.attackRate = dis.readInt();
                this.attackBonus = dis.readInt();
                this.dodgeRate = dis.readInt();
                this.dodgeRateBase = dis.readInt();
                this.healRate = dis.readInt();
                this.healAmount = dis.readInt();
                this.hpRegen = dis.readInt();
                this.mpRegen = dis.readInt();
                this.ignoreDefense = dis.readInt();
                this.counterRate = dis.readInt();
                this.coin = dis.readInt();
                this.maxItems = dis.readInt();
                int count = dis.readInt();
                // The bag is emptied before the saved slots are re-added through ItemSlot.add.
                this.inventory.removeAllElements();
                for (int i = 0; i < count; ++i) {
                    ItemSlot slot = new ItemSlot();
                    slot.read(dis);
                    ItemSlot.add(slot);
                }
                // A slot saved as absent keeps whatever the hero held before the load.
                if (dis.readBoolean()) {
                    equipSlot1 = new EquipItem();
                    equipSlot1.readFields(dis);
                }
                if (dis.readBoolean()) {
                    equipSlot2 = new EquipItem();
                    equipSlot2.readFields(dis);
                }
                if (dis.readBoolean()) {
                    equipSlot3 = new EquipItem();
                    equipSlot3.readFields(dis);
                }
                if (dis.readBoolean()) {
                    equipSlot4 = new EquipItem();
                    equipSlot4.readFields(dis);
                }
                if (dis.readBoolean()) {
                    healPotion = new ItemSlot();
                    healPotion.read(dis);
                }
                if (dis.readBoolean()) {
                    magicPotion = new ItemSlot();
                    magicPotion.read(dis);
                }
                if (dis.readBoolean()) {
                    equippedTool = new ItemSlot();
                    equippedTool.read(dis);
                }
                // Totals are rebuilt from the loaded bases and equipment.
                this.recalcStats();
                dis.close();
                bais.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public final void flushPendingKey() {
        // Treats the pending tap key as released, then clears it.
        if (touchKey >= 0) {
            onKeyReleased(touchKey);// 释放待处理的方向键
            touchKey = -1;
        }
    }

    public final void recalcStats() {
        // Resets each derived stat to its base or to 0, then lets each present equipment piece add
        // to it. Calling it again therefore does not stack bonuses. attackRate starts from
        // attackBonus.
        hpTotal = hpBase;
        mpTotal = mpBase;
        ap = apBase;
        dp = dpBase;
        dodgeRate = dodgeRateBase;
        attackRate = attackBonus;
        healRate = 0;
        healAmount = 0;
        hpRegen = 0;
        mpRegen = 0;
        ignoreDefense = 0;
        counterRate = 0;
        if (equipSlot1 != null)
            equipSlot1.applyStats(this);
        if (equipSlot2 != null)
            equipSlot2.applyStats(this);
        if (equipSlot3 != null)
            equipSlot3.applyStats(this);
        if (equipSlot4 != null)
            equipSlot4.applyStats(this);
    }

    public final void startCombo() {
        // Only the first combo hit sets the start time; updateCooldown clears both fields after
        // 3000 ms.
        if (comboStartTime == 0)
            comboStartTime = System.currentTimeMillis();
        ++comboCount;
    }

    public final void resetCombo() {
        attackHeld = false;
        firstHeldKey = -1;
        resetInput();
    }

    public final boolean isCooldownReady() {
        // True 600 ms after chargeStartTime, the point at which draw shows a full charge bar.
        return System.currentTimeMillis() - chargeStartTime >= 600L;
    }

    public final boolean reloadBodyParts() {
        // Returns reloadAnim's result for the body part ids.
        inZone = false;
        return reloadAnim(GameData.bodyPartIds);
    }

    // 长按攻击键超过250毫秒时消耗魔法进入蓄力
    @Override
    public final void updateCooldown() {
        checkComboTimeout();

        // A charge starts when attack is still held more than 250 ms after the last tap, no charge
        // is running and the hero is idle. It costs 5 mp; with less than 5, only a message is
        // printed.
        if (attackHeld && System.currentTimeMillis() - lastTapTime > 250L
                && !charging && stateMachine.currentState == STATE_IDLE) {
            if (mp < 5) {
                System.out.println("\u9b54\u6cd5\u503c\u4e0d\u8db3,\u65e0\u6cd5\u8fdb\u884c\u84c4\u529b");
            } else {
                mp -= 5;
                charging = true;
                setState(STATE_SWORD_DOWN);
            }
        }

        // While no combo has started, comboStartTime is 0, so this reset runs on every call.
        if (System.currentTimeMillis() - comboStartTime >= 3000L) {
            comboCount = 0;
            comboStartTime = 0L;
        }

        updateAttackCooldown();
    }
}
