package app.game;

import com.game.ScreenManager;

import java.util.Vector;

/**
 * The game screen: the hero on the current map, the camera, the HUD and the script curtain.
 */
public final class GameStage extends ScreenManager {

	public static Player hero;

	public static MapScene world;

	public static GameStage instance;

	public static CameraController camera;

	public static int stateCounter;

	public ProgressState dataStore;

	public int mapId = 1;

	public int startX;

	public int startY;

	public int startState;

	public volatile int loadProgress;

	public int state;

	public boolean hudVisible = true;

	public int mainVar;

	public int screenCount;

	public boolean musicOn;

	public boolean inScript;

	public boolean keepMusic;

	public boolean active;

	public int fadeColor = -1;

	public boolean paused;

	public Vector messages = new Vector();

	public MapObject2 numberLayer;

	public MapObject2 iconLayer;

	public MapObject2 auraPool;

	public MapObject2 effectPool;

	public MapObject2 effectLayer;

	public MapObject2 eventQueue;

	public static int clampLevel(int linkId) {
		return linkId;
	}

	public static void callScriptFunction(String file, int number, String func, String text, String extra,
			int first, int second, int index, int last) {
	}

	public void setPaused(boolean newGame) {
	}

	public void saveGame() {
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setBackground(boolean on) {
	}

	public void showDialog(int id, int portrait, String text, int option, String extra) {
	}

	public void showMessage(int id, String title, String text, int mode) {
	}

	public void showLoading(int id) {
	}

	public void showEffect(int idx) {
	}

	public void showVerse(int id, String verse) {
	}

	public void changeWorld(int map, int x, int y, int a3, int a4) {
	}

	public void enterScene(int map, int x, int y, int way, int type) {
	}

	public void refreshMonsters() {
	}

	public void spawnMonster(Vector args) {
	}

	public void spawnMonsters(Vector args) {
	}

	public void spawnBoss(Vector args) {
	}

	public void spawnMonsterGroup(Vector args) {
	}

	public void spawnWaveMonsters() {
	}

	public void onSoftKey(int key) {
	}

	public boolean inTouchArea(int direction, int steps) {
		return false;
	}

	public void initSprites() {
	}

	@Override
	protected void paintContent(de.enough.polish.android.c.f_2 g) {
	}

	@Override
	public String toString() {
		return "GameStage";
	}
}
