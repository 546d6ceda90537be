/*
 * Runs the play screen around one hero on one map. onEnter builds the static hero, world and
 * camera and starts a loader thread that must bring loadProgress to 100; until then input is
 * ignored and a loading tip is drawn. After that, update, paintContent and the key and pointer
 * handlers work on the static world and hero. Script hooks such as showDialog, changeWorld and the
 * spawn methods change state and open panels, and popScreen sends the replies the scripts wait for
 * when those panels close. saveGame and run write and read the same record layout, so their field
 * order must stay in step.
 */
package app.game;

import app.event.Event;
import app.screen.ExitDialog;
import app.screen.MenuScreen;
import app.screen.SoundDialog;
import app.ui.BasePanel;
import app.ui.ListDialog;
import app.ui.PurchaseDialog;
import app.ui2.ImageUtil;
import app.ui2.SaveStore;
import app.ui2.TextUtil;
import app.ui2.UiUtils;
import com.brivira.ajqx.GameMidlet;
import com.game.GameConfig;
import com.game.MainMenuStage;
import com.game.ScreenManager;
import de.enough.polish.android.lcdui.Graphics;
import de.enough.polish.android.lcdui.Image;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * The game screen: the hero on the current map, the camera, the HUD and the script curtain.
 * <p>
 * Life cycle: the constructor does nothing; setNewGame chooses a new game (true) or the saved one
 * (false). When the canvas installs the stage, onEnter creates the hero, the world, the camera and
 * the task state, starts the heartbeat and a loader thread (GameInitTask, or run() for a saved
 * game). Each frame update moves the camera and the world once loadProgress is 100, and
 * paintContent draws the loading screen or the map, effects, HUD, curtain and messages. onExit
 * stops the heartbeat and drops every listener.
 * <p>
 * state: 1 play, 3 picture (playcg), 4 NPC dialog, 5 message, 6 the end, 7 help. Every change
 * sends a type-1 event whose "old" is the state left, which is the reply the script's showdlg,
 * showmessage and playcg wait for.
 */
public final class GameStage extends ScreenManager implements Runnable {

	/**
	 * Static, so other game classes can reach the hero; onEnter replaces it on each entry.
	 */
	public static Player hero;

	public static MapScene world;

	public static GameStage instance;

	public static CameraController camera;

	/**
	 * Set to 0 for a new game, and read back from the save record when a game is continued.
	 */
	public static int firstLevel;

	public ProgressState dataStore;

	public int mapId = 1;

	public int startX;

	public int startY;

	public int startState;

	/**
	 * volatile, so a value set on another thread is seen by the frame loop. startLoading sets it
	 * to 0, and input and world updates wait until it reaches 100.
	 */
	public volatile int loadProgress;

	public int state;

	public boolean hudVisible = true;

	public int mainVar;

	public int scriptValue;

	public boolean heroFirst;

	public boolean inScript;

	public boolean curtainClosing;

	public boolean letterbox;

	public int fadeColor = -1;

	public boolean paused;

	/**
	 * Message texts waiting to be shown; paintContent shows the first one for about two seconds,
	 * then drops it.
	 */
	public Vector messages = new Vector();

	public MapObject2 numberTemplate;

	public MapObject2 iconTemplate;

	public MapObject2 auraTemplate;

	public MapObject2 shieldTemplate;

	public MapObject2 levelUpTemplate;

	public MapObject2 eventTemplate;

	/**
	 * Record key of the stage's own save: map, hero position and the script variables.
	 */
	static final String sceneKey = "scence";

	private boolean newGame;

	/**
	 * A map change waiting for the next update to start its loader thread.
	 */
	private MapLoadTask pendingLoad;

	/**
	 * Index of the tip drawn while loading, chosen at random by startLoading.
	 */
	private int tipIndex;

	/**
	 * The panel whose closing ends the current state (dialog, message, picture, help, the end).
	 */
	private BasePanel statePanel;

	private BasePanel versePanel;

	private String verse;

	private Image verseShade;

	/**
	 * Index of the tip drawn over the screen while state is 3.
	 */
	private int cgIndex;

	/**
	 * -1 when no fade runs; index 1 stays set after its reply, so the dark screen keeps being
	 * drawn.
	 */
	private int effectIdx = -1;

	/**
	 * Limits each fade to one type-4 reply.
	 */
	private boolean effectDone;

	/**
	 * Start time in ms of the message on screen; 0 when none has been timed yet.
	 */
	private long messageTime;

	private ListDialog systemMenu;

	private MenuScreen menu;

	public static int clampLevel(int linkId) {
		// The last spawnTable row whose first id is not above linkId covers it; the hero's level
		// is held inside that row's level range.
		int level = hero.level;
		// Example: with rows {1,5,10} and {20,15,30} and hero level 8, linkId 25 matches the
		// second row and gives 15, while linkId 10 matches the first and keeps 8. With no matching
		// row, the hero's level is returned as it is.
		for (int i = GameConfig.spawnTable.length - 1; i >= 0; --i) {
			if (GameConfig.spawnTable[i][0] <= linkId) {
				if (level < GameConfig.spawnTable[i][1]) {
					level = GameConfig.spawnTable[i][1];
				} else if (level > GameConfig.spawnTable[i][2]) {
					level = GameConfig.spawnTable[i][2];
				}
				break;
			}
		}
		return level;
	}

	/**
	 * Runs func of the script file with the arguments in this order: number, text, extra, first,
	 * second, index, last.
	 */
	public static void callScriptFunction(String file, int number, String func, String text, String extra,
			int first, int second, int index, int last) {
		Vector args = new Vector();
		args.addElement(new Integer(number));
		args.addElement(text);
		args.addElement(extra);
		args.addElement(new Integer(first));
		args.addElement(new Integer(second));
		args.addElement(new Integer(index));
		args.addElement(new Integer(last));
		ScriptRunner.dispatchEvent(file, func, args);
	}

	/**
	 * true starts a new game, false continues the saved one, once the stage is installed.
	 */
	public void setNewGame(boolean newGame) {
		this.newGame = newGame;
	}

	@Override
	public void onEnter() {
		instance = this;
		// A dead hero's revive request that led back to the menu ends with his game.
		PurchaseDialog.returnToMenu = false;
		// Clearing before the new objects are built leaves only the listeners registered from here
		// on.
		PacketSender.clearListeners();
		hero = new Player();
		world = new MapScene();
		camera = new CameraController();
		// The camera is made and centred before any map loads, so update can tick it from the
		// first frame.
		camera.centerOn(hero);
		dataStore = new ProgressState();
		// Set directly, so entering the stage sends no type-1 event.
		state = 1;
		HeartbeatThread.getInstance().start();
		// Sets loadProgress back to 0 before the loader thread starts, so the first frames show
		// the tip and ignore input.
		startLoading();
		if (newGame) {
			firstLevel = 0;
			new Thread(new GameInitTask(this)).start();
		} else {
			new Thread(this).start();
		}
	}

	/**
	 * Loader of a saved game: the templates, the hero, the task state, the map flags and the
	 * "scence" record, then the saved map.
	 */
	@Override
	public void run() {
		// A failure while reading is only printed; the stage then loads map mapId with whatever
		// fields were read by then.
		try {
			initSprites();
			SaveStore.open();
			hero.load();
			startX = hero.getX();
			startY = hero.getY();
			dataStore.load();
			world.loadFlags();
			byte[] data = SaveStore.readRecord(sceneKey);
			// The store is closed before the record is parsed. With no record, the hero's own
			// position and map 1 are used.
			SaveStore.close();
			if (data != null) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
				// Read in exactly the order saveGame writes them.
				mapId = in.readInt();
				startX = in.readInt();
				startY = in.readInt();
				firstLevel = in.readInt();
				hudVisible = in.readBoolean();
				mainVar = in.readInt();
				scriptValue = in.readInt();
				heroFirst = in.readBoolean();
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A continued game always starts in state 1.
		startState = 1;
		// run already executes on the loader thread, so the map task runs inline rather than on a
		// thread of its own.
		new MapLoadTask(this, "m" + mapId).run();
	}

	@Override
	public void onExit() {
		HeartbeatThread.getInstance().running = false;
		PacketSender.clearListeners();
		world.release();
	}

	/**
	 * Saves only a loaded map: the hero, the tasks, the map flags and the "scence" record (int map
	 * id, int hero x, int hero y, int firstLevel, boolean hudVisible, int mainVar, int
	 * scriptValue, boolean heroFirst).
	 */
	public void saveGame() {
		// Nothing is written while a map is loading (progress below 100).
		if (loadProgress < 100) {
			return;
		}
		SaveStore.open();
		hero.save();
		try {
			dataStore.save();
			world.saveFlags();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(mapId);
			out.writeInt(hero.getX());
			out.writeInt(hero.getY());
			out.writeInt(firstLevel);
			out.writeBoolean(hudVisible);
			out.writeInt(mainVar);
			out.writeInt(scriptValue);
			out.writeBoolean(heroFirst);
			out.flush();
			// When updateRecord returns false, no record was updated, so a new one is saved under
			// the same key.
			if (!SaveStore.updateRecord(sceneKey, bytes.toByteArray())) {
				SaveStore.saveRecord(sceneKey, bytes.toByteArray());
			}
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		SaveStore.close();
	}

	/**
	 * Sends the type-1 event with the state left as "old". 7 opens the help and 6 the closing
	 * credits; closing either one returns to state 1.
	 */
	public void setState(int state) {
		// Asking for the current state again sends no event and opens no panel.
		if (this.state == state) {
			return;
		}
		Event event = new Event();
		event.setType(1);
		// old is taken before this.state changes, so it holds the state being left.
		event.put("old", String.valueOf(this.state));
		this.state = state;
		// The event goes out after the new state is stored, so listeners already see the new
		// value.
		event.dispatch();
		if (state == 7) {
			showStatePanel(helpPanel());
		} else if (state == 6) {
			PurchaseDialog credits = new PurchaseDialog(null, 10, "", GameConfig.creditsText);
			credits.titleIndex = 4;
			showStatePanel(credits);
		}
	}

	/**
	 * The letterbox flag; Effects.drawCurtain clears it when the bars are fully open. Turning it
	 * off ends the script's hold, since continuegame calls this after its wait.
	 */
	public void setLetterbox(boolean on) {
		letterbox = on;
		if (!on) {
			inScript = false;
		}
	}

	/**
	 * Shows the text (markup) in a panel; fire, a tap or back closes it and sends the reply. The
	 * speaker id, portrait, option and extra text have no use in the panel.
	 */
	public void showDialog(int id, int portrait, String text, int option, String extra) {
		setState(4);
		PurchaseDialog panel = new PurchaseDialog(null, 14, "", text);
		panel.closeOnTap = true;
		showStatePanel(panel);
	}

	/**
	 * Like showDialog; the title goes to the panel's title field, and mode has no use in the
	 * panel.
	 */
	public void showMessage(int id, String title, String text, int mode) {
		setState(5);
		PurchaseDialog panel = new PurchaseDialog(null, 14, title, text);
		panel.closeOnTap = true;
		showStatePanel(panel);
	}

	/**
	 * Shows the loading picture with tip id until a soft key closes it.
	 */
	public void showLoading(int id) {
		cgIndex = id;
		setState(3);
		showStatePanel(new ExitDialog(3));
	}

	/**
	 * Fades the screen with Effects.drawFade: idx 1 darkens, any other index clears. The type-4
	 * reply carries idx once the fade has ended, and a cleared screen stops the effect.
	 */
	public void showEffect(int idx) {
		effectIdx = idx;
		effectDone = false;
		// Clears the shared end flag before paintContent starts drawing the new fade.
		Effects.fadeEnded = false;
	}

	/**
	 * Shows the verse, its '|'-separated lines as columns from right to left, over a darkened
	 * screen until fire or a soft key; then the type-32 reply is sent. The id has no use here.
	 */
	public void showVerse(int id, String verse) {
		this.verse = verse;
		versePanel = new ExitDialog(7);
		versePanel.show();
	}

	/**
	 * The map change of a script (worldchange) or a scene rectangle: the hero starts on map at
	 * (x, y), facing way (1, 2, 3 as the map's "direction" values), in state type. The loader
	 * thread starts on the next update, outside the world's own update.
	 */
	public void changeWorld(int map, int x, int y, int way, int type) {
		mapId = map;
		startX = x;
		startY = y;
		startState = type;
		// A way of 0 or less keeps the hero's current direction.
		if (way > 0) {
			hero.setProperty("direction", String.valueOf(way));
		}
		startLoading();
		// The task is only built here; update starts its thread on the next frame.
		pendingLoad = new MapLoadTask(this, "m" + map);
	}

	/**
	 * Script setenemydied: every enemy on the main layer dies.
	 */
	public void killEnemies() {
		Vector actors = world.getMainLayerSprites();
		// A null sprite list is treated as an empty one.
		for (int i = 0; actors != null && i < actors.size(); ++i) {
			MapActor actor = (MapActor) actors.elementAt(i);
			if (hero.isEnemy(actor)) {
				actor.startDying();
			}
		}
	}

	/**
	 * monsterdistribute objMapId maType typeId x y: one object from the monster table row of
	 * maType, or from the table of its type by id.
	 */
	public void spawnMonster(Vector args) {
		spawn(args, false, "");
	}

	/**
	 * monsterdistributebyherolv objMapId maType typeId x y: as monsterdistribute, with the row of
	 * the level clampLevel(maType) gives.
	 */
	public void spawnMonsterByHeroLevel(Vector args) {
		spawn(args, true, "");
	}

	/**
	 * spritedistribute objMapId typeId afile aid x y: one object from an animation file, without a
	 * table row.
	 */
	public void spawnSprite(Vector args) {
		// An unparsable type gives type 1; missing x and y give 0, and a missing objMapId gives
		// -1.
		MapObject object = MapObject.create(UiUtils.parseIntOr(UiUtils.vectorItemToString(args, 1), 1));
		object.setProperty("afile", UiUtils.vectorItemToString(args, 2));
		object.setProperty("aid", UiUtils.vectorItemToString(args, 3));
		place(object, UiUtils.parseIntOr(UiUtils.vectorItemToString(args, 0), -1),
				UiUtils.parseIntOr(UiUtils.vectorItemToString(args, 4), 0),
				UiUtils.parseIntOr(UiUtils.vectorItemToString(args, 5), 0));
	}

	/**
	 * monsterdistributeex objMapId maType typeId x y properties: as monsterdistribute, then the
	 * "key=value|key=value" properties.
	 */
	public void spawnMonsterWithProperties(Vector args) {
		spawn(args, false, UiUtils.vectorItemToString(args, 5));
	}

	private void spawn(Vector args, boolean byLevel, String properties) {
		// maType selects the table row; a missing typeId falls back to 2.
		int linkId = UiUtils.parseIntOr(UiUtils.vectorItemToString(args, 1), 0);
		int typeId = UiUtils.parseIntOr(UiUtils.vectorItemToString(args, 2), 2);
		String table = UiUtils.getObjectTablePath(typeId);
		String[][] conditions;
		// Monster table rows are matched by maType, and also by lv when byLevel is set; other
		// tables are matched by id.
		if (table.equals(GameData.monsterTablePath)) {
			conditions = byLevel ? new String[][]{{"maType", "1", "=", "" + linkId, "", ""},
					{"lv", "1", "=", "" + clampLevel(linkId), "", ""}}
					: new String[][]{{"maType", "1", "=", "" + linkId, "", ""}};
		} else {
			conditions = new String[][]{{"id", "", "=", "" + linkId, "", ""}};
		}
		Vector rows = UiUtils.loadTable(table, conditions);
		// The first row returned holds the column names and the second the data, so fewer than two
		// rows means nothing matched and nothing spawns.
		if (rows == null || rows.size() < 2) {
			return;
		}
		MapObject object = MapObject.create(typeId);
		String[] columns = (String[]) rows.elementAt(0);
		String[] row = (String[]) rows.elementAt(1);
		// Each column name becomes a property key holding that row's value.
		for (int i = 0; i < row.length; ++i) {
			object.setProperty(columns[i], row[i]);
		}
		// Example: "hp=50|lv=3" sets hp to 50 and lv to 3, after the table values; an entry that
		// does not split into exactly two parts at '=' is skipped.
		String[] entries = TextUtil.split(properties == null ? "" : properties, '|');
		for (int i = 0; entries != null && i < entries.length; ++i) {
			String[] entry = TextUtil.split(entries[i], '=');
			if (entry != null && entry.length == 2) {
				object.setProperty(entry[0], entry[1]);
			}
		}
		place(object, UiUtils.parseIntOr(UiUtils.vectorItemToString(args, 0), -1),
				UiUtils.parseIntOr(UiUtils.vectorItemToString(args, 3), 0),
				UiUtils.parseIntOr(UiUtils.vectorItemToString(args, 4), 0));
	}

	/**
	 * Actors go to the main layer, other objects to the sprite layer.
	 */
	private void place(MapObject object, int objMapId, int x, int y) {
		// The cast to short keeps -1 as -1; values above 32767 wrap around.
		object.objMapId = (short) objMapId;
		object.setProperty("visible", "1");
		object.setX(x);
		object.setY(y);
		// Properties and position are all set before onLoad.
		object.onLoad();
		if (object instanceof MapActor) {
			world.addSpriteToLayer(3, object);
		} else {
			world.addSprite(object);
		}
	}

	/**
	 * A mode-1 (wave) skill of the hero strikes every enemy on the screen.
	 */
	public void strikeEnemiesOnScreen() {
		// The rectangle is the screen at the camera's scroll position.
		Vector actors = world.getSpritesInRect(camera.scrollX, camera.scrollY, GameConfig.screenWidth,
				GameConfig.screenHeight);
		for (int i = 0; i < actors.size(); ++i) {
			MapActor actor = (MapActor) actors.elementAt(i);
			if (hero.isEnemy(actor)) {
				actor.attackWithSkill(hero, hero.currentAttack);
			}
		}
	}

	/**
	 * 99 opens the in-game menu, 98 the system menu (also the answer "no" of the return-to-menu
	 * question), 0 (its "yes") returns to the main menu.
	 */
	public void onSoftKey(int key) {
		if (key == 99) {
			menu = new MenuScreen(0);
			menu.show();
		} else if (key == 98) {
			systemMenu = new ListDialog("系统菜单", new String[]{"继续游戏", "保存进度", "道具商城", "购买补给", "声音设置", "游戏帮助", "返回主菜单", "退出游戏"});
			systemMenu.show();
		} else if (key == 0) {
			GameMidlet.gameCanvas.setScene(new MainMenuStage((byte) 0));
		}
	}

	/**
	 * Whether a screen point lies in the play area (GameConfig.playArea), between the HUD and the
	 * soft-key boxes.
	 */
	public boolean inTouchArea(int x, int y) {
		return UiUtils.containsPoint(x, y, GameConfig.playArea[0], GameConfig.playArea[1], GameConfig.playArea[2],
				GameConfig.playArea[3]);
	}

	/**
	 * Loads the animation templates that actors copy for numbers, icons, auras, shields, level-ups
	 * and script events; all of them come from GameData.skill01ImageKey. The hero's own animation
	 * file is the first of GameData.heroEntries (a saved game replaces it with its own).
	 */
	public void initSprites() {
		hero.setProperty("afile", GameData.heroEntries[0][0]);
		MapObject2 template = new MapObject2();
		template.setProperty("afile", GameData.skill01ImageKey);
		template.onLoad();
		numberTemplate = template;
		// All six fields share one loaded template object.
		iconTemplate = template;
		auraTemplate = template;
		shieldTemplate = template;
		levelUpTemplate = template;
		eventTemplate = template;
	}

	@Override
	public void update() {
		// A map change from changeWorld starts here, outside the world's own update; clearing the
		// field makes it start only once.
		if (pendingLoad != null) {
			new Thread(pendingLoad).start();
			pendingLoad = null;
		}
		// The map size is copied every frame because a map load may change it.
		camera.mapWidth = MapScene.mapPixelWidth;
		camera.mapHeight = MapScene.mapPixelHeight;
		camera.tick();
		if (loadProgress >= 100) {
			world.updateScene(camera.scrollX, camera.scrollY, GameConfig.screenWidth, GameConfig.screenHeight);
		}
		// The dead hero's request (CounterTask) opens the death dialog: its confirm revives, its
		// cancel returns to the main menu.
		if (PurchaseDialog.returnToMenu) {
			PurchaseDialog death = new PurchaseDialog(null, 14, "", "ds:是否复活?|");
			death.setButtons(0, 1);
			death.show();
		}
	}

	@Override
	protected void paintContent(Graphics g) {
		// While a map loads its script may already wait for the effects, fades and curtain below,
		// so they are drawn over the loading screen too.
		if (loadProgress < 100) {
			// While loading, the tip replaces the map and the HUD.
			paintTip(g, tipIndex);
		} else {
			world.paint(g, GameConfig.screenWidth, GameConfig.screenHeight);
			if (hudVisible) {
				paintHud(g);
			}
		}
		// Effect corners are drawn every frame, whatever the loading state.
		for (int i = 0; i < world.effects.size(); ++i) {
			Effects effect = (Effects) world.effects.elementAt(i);
			if (!effect.finished) {
				effect.drawCorners(g);
			}
		}
		if (effectIdx >= 0) {
			// drawFade runs every frame while effectIdx is set, but only its first finished frame
			// sends the type-4 reply.
			if (Effects.drawFade(g, effectIdx) && !effectDone) {
				effectDone = true;
				Event event = new Event();
				event.setType(4);
				event.put("idx", String.valueOf(effectIdx));
				event.dispatch();
				// The dark fade (1) stays on screen; any other index stops the effect once it has
				// replied.
				if (effectIdx != 1) {
					effectIdx = -1;
				}
			}
		}
		if (verse != null) {
			paintVerse(g);
		}
		// The picture state draws its tip over the map, beneath the curtain and the messages.
		if (state == 3) {
			paintTip(g, cgIndex);
		}
		if (inScript) {
			Effects.drawCurtain(g, curtainClosing);
		}
		if (messages.size() > 0) {
			// The first frame that shows a message starts its clock; after 2000 ms the message is
			// removed and the next one gets a fresh start.
			if (messageTime == 0) {
				messageTime = System.currentTimeMillis();
			}
			UiUtils.drawMessageBox(g, (String) messages.elementAt(0));
			if (System.currentTimeMillis() - messageTime > 2000L) {
				messages.removeElementAt(0);
				messageTime = 0;
			}
		}
		BasePanel.drawTip(g);
	}

	/**
	 * Black screen with one of GameConfig.tipTexts.
	 */
	private static void paintTip(Graphics g, int index) {
		g.setColor(0);
		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		// An index outside tipTexts leaves only the black screen.
		if (index >= 0 && index < GameConfig.tipTexts.length) {
			UiUtils.drawMessageBox(g, GameConfig.tipTexts[index]);
		}
	}

	/**
	 * HP and MP bars and the level in the top strip, and the two soft-key boxes at the bottom.
	 */
	private void paintHud(Graphics g) {
		// Example: hudHeight 30 and hudPadding 4 give two 13-pixel bars stacked from y 2.
		int barHeight = (GameConfig.hudHeight - GameConfig.hudPadding) / 2;
		int barWidth = GameConfig.screenWidth / 4;
		int x = GameConfig.hudPadding;
		int y = GameConfig.hudPadding / 2;
		paintBar(g, x, y, barWidth, barHeight, hero.hp, hero.hpTotal, 0xff0000);
		paintBar(g, x, y + barHeight, barWidth, barHeight, hero.mp, hero.mpTotal, 0x0000ff);
		g.setColor(0xffffff);
		g.drawString("Lv" + hero.level, x + barWidth + GameConfig.lineSpacing, y, 20);
		UiUtils.drawShadedRect(g, GameConfig.leftSoftKeyArea[0], GameConfig.leftSoftKeyArea[1], GameConfig.leftSoftKeyArea[2], GameConfig.leftSoftKeyArea[3]);
		UiUtils.drawVerticalText(g, GameData.menuButtonLabels[2], GameConfig.leftSoftKeyArea[0], GameConfig.leftSoftKeyArea[1]);
		UiUtils.drawShadedRect(g, GameConfig.rightSoftKeyArea[0], GameConfig.rightSoftKeyArea[1], GameConfig.rightSoftKeyArea[2], GameConfig.rightSoftKeyArea[3]);
		UiUtils.drawVerticalText(g, GameData.menuButtonLabels[1], GameConfig.rightSoftKeyArea[0], GameConfig.rightSoftKeyArea[1]);
	}

	private static void paintBar(Graphics g, int x, int y, int width, int height, int value, int max, int color) {
		g.setColor(0);
		g.fillRect(x, y, width, height);
		if (max > 0) {
			g.setColor(color);
			// Example: width 60 and hp 45 of 90 fill 30 pixels; the value is clamped to 0..max,
			// and a max of 0 leaves the bar empty.
			g.fillRect(x, y, width * Math.max(0, Math.min(value, max)) / max, height);
		}
		g.setColor(0xffffff);
		g.drawRect(x, y, width, height);
	}

	private void paintVerse(Graphics g) {
		// The shade is built once and reused for later verses.
		if (verseShade == null) {
			verseShade = ImageUtil.createFilled(GameConfig.screenWidth, GameConfig.screenHeight,
					Effects.fadeAlphas[Effects.fadeAlphas.length - 1]);
		}
		g.drawImage(verseShade, 0, 0);
		g.setColor(0xffffff);
		String[] columns = TextUtil.split(verse, '|');
		int pitch = GameConfig.smallFontHeight + GameConfig.lineSpacing;
		// Centres the columns: with 3 columns, pitch 20 and a 240-wide screen, the first
		// (rightmost) column is at x 130, then 110 and 90.
		int x = GameConfig.screenWidth / 2 + columns.length * pitch / 2 - pitch;
		for (int i = 0; i < columns.length; ++i) {
			UiUtils.drawVerticalText(g, columns[i], x - i * pitch, GameConfig.topY);
		}
	}

	/**
	 * The game hints of GameConfig.tipTexts, one paragraph each, in the help panel.
	 */
	private static PurchaseDialog helpPanel() {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < GameConfig.tipTexts.length; ++i) {
			// Example: two tips give "ds:A|ds:brB|", so only the later paragraphs start with br.
			text.append(i == 0 ? "ds:" : "ds:br").append(GameConfig.tipTexts[i]).append('|');
		}
		PurchaseDialog help = new PurchaseDialog(null, 14, "", text.toString());
		help.titleIndex = 3;
		help.closeOnTap = true;
		return help;
	}

	private void startLoading() {
		// Math.abs turns the negative remainders nextInt can give into 0..length-1: -7 % 5 is -2,
		// giving 2.
		tipIndex = Math.abs(Effects.random.nextInt() % GameConfig.tipTexts.length);
		loadProgress = 0;
	}

	private void showStatePanel(BasePanel panel) {
		statePanel = panel;
		panel.show();
	}

	/**
	 * Every panel's close comes here. A state panel returns to state 1 (help also sends the
	 * type-256 reply, the credits go back to the main menu), the verse sends type 32, the system
	 * menu opens its choice, and the in-game menu puts the hero back to rest.
	 */
	@Override
	public void popScreen(BasePanel panel) {
		// The base class handles the closing first; then which panel closed decides what follows.
		super.popScreen(panel);
		if (panel == statePanel) {
			statePanel = null;
			// The state being left is kept here because setState(1) overwrites it.
			int left = state;
			setState(1);
			if (left == 7) {
				// Help sends its type-256 reply only after the type-1 event for the return to
				// play.
				PacketSender.dispatch(256);
			} else if (left == 6) {
				GameMidlet.gameCanvas.setScene(new MainMenuStage((byte) 0));
			}
		} else if (panel == versePanel) {
			versePanel = null;
			verse = null;
			PacketSender.dispatch(32);
		} else if (panel == menu) {
			menu = null;
			hero.returnToMap();
		} else if (panel == systemMenu) {
			systemMenu = null;
			// selectedIndex follows the menu's item order; index 0 has no case and only closes the
			// menu.
			switch (ListDialog.selectedIndex) {
				case 1:
					new ListDialog("确定存档?", new String[]{"是", "否"}, GameConfig.listDialogWidth, 2).show();
					break;
				case 2:
					menu = new MenuScreen(5);
					menu.show();
					break;
				case 3:
					new ListDialog("确定购买补给道具?", new String[]{"是", "否"}, GameConfig.listDialogWidth, 7).show();
					break;
				case 4:
					new SoundDialog().show();
					break;
				case 5:
					helpPanel().show();
					break;
				case 6:
					PurchaseDialog question = new PurchaseDialog(null, 16, "", "ds:确定返回主菜单?|");
					question.setButtons(0, 1);
					question.show();
					break;
				case 7:
					new ListDialog("确定退出?", new String[]{"是", "否"}, GameConfig.listDialogWidth, 8).show();
					break;
			}
		}
	}

	/**
	 * Soft keys open the menus (not while loading or during a cutscene); every other key goes to
	 * the hero, with the raw code for the shortcut keys.
	 */
	@Override
	protected void onKeyPressed(int keyCode, int gameAction) {
		if (loadProgress < 100) {
			return;
		}
		// During a letterbox cutscene the soft keys are swallowed rather than passed to the hero.
		if (gameAction == 99 || gameAction == 98) {
			if (!letterbox) {
				onSoftKey(gameAction);
			}
		} else {
			// The hero receives gameAction first and keyCode second.
			hero.onKeyPressed(gameAction, keyCode);
		}
	}

	@Override
	protected void onKeyReleased(int keyCode, int gameAction) {
		if (loadProgress >= 100) {
			hero.onKeyReleased(gameAction);
		}
	}

	/**
	 * The soft-key boxes act as 99 and 98; a tap in the play area goes to the hero in map
	 * coordinates.
	 */
	@Override
	protected void onPointerPressed(int x, int y) {
		if (loadProgress < 100) {
			return;
		}
		if (UiUtils.containsPoint(x, y, GameConfig.leftSoftKeyArea[0], GameConfig.leftSoftKeyArea[1], GameConfig.leftSoftKeyArea[2], GameConfig.leftSoftKeyArea[3])) {
			// Soft-key taps go through onKeyPressed so that the loading and letterbox checks apply
			// to them too.
			onKeyPressed(0, 99);
		} else if (UiUtils.containsPoint(x, y, GameConfig.rightSoftKeyArea[0], GameConfig.rightSoftKeyArea[1], GameConfig.rightSoftKeyArea[2], GameConfig.rightSoftKeyArea[3])) {
			onKeyPressed(0, 98);
		} else if (inTouchArea(x, y)) {
			// The camera scroll is added to turn screen coordinates into map coordinates.
			hero.handleTap(x + camera.scrollX, y + camera.scrollY);
		}
	}

	@Override
	protected void onPointerDragged(int x, int y) {
		if (loadProgress >= 100) {
			// Drag points reach the hero in screen coordinates, unlike taps.
			hero.checkAndMove(x, y);
		}
	}

	@Override
	protected void onPointerReleased(int x, int y) {
		if (loadProgress >= 100) {
			hero.flushPendingKey();
		}
	}

	@Override
	public String toString() {
		return "GameStage";
	}
}
