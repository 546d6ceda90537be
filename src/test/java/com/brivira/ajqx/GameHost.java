/*
 * Runs JywActivity under Robolectric for the tests. It starts the Activity and waits while the
 * game loop paints frames. Keys and touches go through the Activity and its decor View, and the
 * main looper is run after each. Reads of the screen take the canvas lock. Waiting is counted in
 * painted frames through frames() and until(). stop() parks the old loop and clears the game's
 * statics, so a later start() in the same process builds a fresh game. The key, tap and screen
 * methods need a started host; after stop() the canvas is null.
 */
package com.brivira.ajqx;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import app.game.GameStage;
import app.ui.BasePanel;
import app.ui.PurchaseDialog;
import app.ui2.SoundPlayer;

import com.game.GameCanvas;
import com.game.LogoStage;
import com.game.MainMenuStage;
import com.game.ScreenManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part of a run under Robolectric: starts JywActivity as Android does, lets the game
 * loop run, hands it keys and taps through the Activity and its View, and reads the screen.
 */
public final class GameHost {

	/**
	 * Kept so stop() can pause, stop and destroy the same Activity.
	 */
	public final ActivityController<JywActivity> controller;

	public final JywActivity activity;

	private GameHost(ActivityController<JywActivity> controller) {
		this.controller = controller;
		this.activity = controller.get();
	}

	/** Starts the Activity (create, start, resume) and waits for the first frames. */
	public static GameHost start() {
		// Every media source gets a duration of 2000 ms and no preparation delay, so the shadow
		// MediaPlayer can prepare the game's music.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		GameHost host;
		// The game loop paints its first frame once the Activity is up, as on a device, so the
		// splash gets all its frames.
		synchronized (de.enough.polish.ui.Canvas.getLock()) {
			host = new GameHost(Robolectric.buildActivity(JywActivity.class).setup());
		}
		// Three frames get the splash under way before any test sends keys.
		host.frames(3);
		return host;
	}

	/** A new game with the welcome dialog of map 1 closed (closeWelcome). */
	public static GameHost newGame() {
		GameHost host = newGameOpening();
		host.closeWelcome();
		return host;
	}

	/**
	 * Starts a new game as a player does: the sound prompt (no sound), then the main menu's "New
	 * Game", as its name form ends (MainMenuStage.startNewGame installs the stage); waits until the
	 * first map has loaded.
	 */
	public static GameHost newGameOpening() {
		GameHost host = start();
		host.toMenu(KeyEvent.KEYCODE_BACK);
		MainMenuStage.startNewGame();
		// Allows up to 300 frames for the stage to exist and finish loading map 1.
		if (!host.until(() -> GameStage.instance != null && GameStage.instance.loadProgress >= 100, 300)) {
			throw new AssertionError("no new game");
		}
		return host;
	}

	/** map1's onShow greets a new game with a dialog; fire closes it and the script lets go. */
	public void closeWelcome() {
		if (!until(() -> top() instanceof PurchaseDialog, 100)) {
			throw new AssertionError("no welcome");
		}
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameStage stage = GameStage.instance;
		// The welcome is closed only once the script has ended, the letterbox is gone and the
		// stage is in state 1.
		if (!until(() -> !stage.inScript && !stage.letterbox && stage.state == 1, 100)) {
			throw new AssertionError("the welcome stays");
		}
	}

	/** A new game, then the road east of the village to map 2, the wilds. */
	public static GameHost newGameInTheWilds() {
		GameHost host = newGame();
		GameStage stage = GameStage.instance;
		// Puts the hero near the village's east edge, so holding right soon crosses to map 2.
		GameStage.hero.setX(1150);
		GameStage.hero.setY(400);
		host.down(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.until(() -> stage.mapId == 2, 60);
		host.up(KeyEvent.KEYCODE_DPAD_RIGHT);
		// The map id changes before loading ends; waiting for the world to report map 2 at full
		// progress avoids acting on a half-loaded map.
		if (!host.until(() -> stage.loadProgress >= 100 && GameStage.world.mapId == 2, 200)) {
			throw new AssertionError("no map 2");
		}
		return host.frames(2);
	}

	/**
	 * Starts the game anew in this process, as after the process ended: the old canvas gets an
	 * empty scene (which ends the old game screen), and the game's start runs again.
	 */
	public static GameHost restart(GameHost old) {
		old.stop();
		return start();
	}

	/**
	 * Ends this run as the process would end: the canvas gets an empty scene (which ends the game
	 * screen) that holds the old game loop for good, and the Activity is destroyed; the app's files
	 * stay.
	 */
	public void stop() {
		final GameCanvas canvas = GameMidlet.gameCanvas;
		// The new scene's update never returns. The game loop thread therefore stays parked and
		// never touches the statics cleared below.
		canvas.setScene(new ScreenManager() {
			@Override
			public void update() {
				while (true) {
					GameHost.sleep(1000);
				}
			}

			@Override
			protected void paintContent(de.enough.polish.android.lcdui.Graphics g) {
			}
		});
		// Waits until the canvas has swapped the game screen for the parked scene, before the
		// Activity is torn down.
		until(() -> !(canvas.getScene() instanceof GameStage) && canvas.getScene() != null, 100);
		controller.pause().stop().destroy();
		// Each of these statics is reset so the next start() builds its own display, canvas, stage
		// and sound prompt.
		GameMidlet.display = null;
		GameMidlet.gameCanvas = null;
		GameStage.hero = null;
		GameStage.world = null;
		GameStage.instance = null;
		GameStage.camera = null;
		PurchaseDialog.returnToMenu = false;
		LogoStage.frameCount = 0;
		setStatic(LogoStage.class, "soundPrompt", null);
	}

	/**
	 * Answers the sound prompt with the key (MENU yes, BACK no) and waits until the main menu
	 * shows its carousel.
	 */
	public MainMenuStage toMenu(int keyCode) {
		// Two screens counted means the sound prompt is up over the logo stage.
		if (!until(() -> ScreenManager.getScreenCount() == 2, 60)) {
			throw new AssertionError("no sound prompt");
		}
		key(keyCode);
		// State 4 is the one the main menu is in once its carousel shows.
		if (!until(() -> scene() instanceof MainMenuStage && ((MainMenuStage) scene()).state == 4, 20)) {
			throw new AssertionError("no main menu");
		}
		return (MainMenuStage) scene();
	}

	public GameCanvas canvas() {
		return GameMidlet.gameCanvas;
	}

	public ScreenManager scene() {
		return canvas().getScene();
	}

	/** The panel on top of the scene, or null. */
	public BasePanel top() {
		return ScreenManager.getTopScreen();
	}

	/** The game's music player (SoundPlayer.player), or null. */
	public MediaPlayer music() {
		return (MediaPlayer) getStatic(SoundPlayer.class, "player");
	}

	/**
	 * Reads a private static by reflection; a missing field is turned into an
	 * IllegalStateException.
	 */
	private static Object getStatic(Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void setStatic(Class<?> type, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets the game loop paint n more frames, running the UI thread's messages meanwhile. */
	public GameHost frames(int n) {
		GameCanvas c = canvas();
		// Counts from the paints already made. With no canvas the target is just n.
		int target = (c == null ? 0 : c.getPaintCount()) + n;
		// The deadline grows with n, e.g. 3 frames allow 3200 ms. Passing it ends the wait
		// quietly, with no error.
		long end = System.currentTimeMillis() + 2000 + n * 400L;
		while (System.currentTimeMillis() < end) {
			idle();
			c = canvas();
			// The canvas is read again each turn, since it may appear during startup or be cleared
			// by stop().
			if (c != null && c.getPaintCount() >= target) {
				break;
			}
			sleep(10);
		}
		idle();
		return this;
	}

	/** Waits up to maxFrames frames for the condition; tells whether it came true. */
	public boolean until(java.util.function.BooleanSupplier condition, int maxFrames) {
		// Checks before each frame and once more after the last, so at most maxFrames frames pass.
		for (int i = 0; i < maxFrames; i++) {
			if (condition.getAsBoolean()) {
				return true;
			}
			frames(1);
		}
		return condition.getAsBoolean();
	}

	/** Presses and releases an Android key, with a frame between. */
	public GameHost key(int keyCode) {
		// A frame between press and release lets the game loop see the key as held.
		down(keyCode);
		frames(1);
		return up(keyCode);
	}

	public GameHost down(int keyCode) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
		idle();
		return this;
	}

	/** A held key, as Android repeats it. */
	public GameHost repeat(int keyCode, int count) {
		long now = SystemClock.uptimeMillis();
		// The count goes in the event's repeat field, as Android does for an auto-repeated key.
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, count));
		idle();
		return this;
	}

	public GameHost up(int keyCode) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
		idle();
		return this;
	}

	/** Taps the screen at a point of the game's 854x480 screen. */
	public GameHost tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
		return this;
	}

	/** Drags from one point to another in a few steps. */
	public GameHost drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 4; i++) {
			frames(1);
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		}
		frames(1);
		touch(MotionEvent.ACTION_UP, x2, y2);
		return this;
	}

	public GameHost touch(int action, int x, int y) {
		View view = activity.getWindow().getDecorView();
		// Scales game coordinates to the view's size. A 1708-px-wide view gives sx 2, so x 100
		// becomes 200. A view not yet laid out is used 1:1.
		float sx = view.getWidth() > 0 ? view.getWidth() / 854f : 1;
		float sy = view.getHeight() > 0 ? view.getHeight() / 480f : 1;
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x * sx, y * sy, 0);
		view.dispatchTouchEvent(e);
		// The event was obtained from the pool, so it is returned once dispatched.
		e.recycle();
		idle();
		return this;
	}

	/** Types into the open text box and presses its first button. */
	public GameHost type(String text) {
		// Waits up to 20 frames for the platform dialog the game opens for text input.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The cast holds only while the dialog's content view is the EditText itself.
		EditText edit = (EditText) shadowOf(dialog).getView();
		edit.setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return frames(2);
	}

	/** A copy of the last painted frame. */
	public Bitmap screen() {
		synchronized (de.enough.polish.ui.Canvas.getLock()) {
			Bitmap frame = canvas().getScreenBitmap();
			// The copy is made under the lock, so the loop cannot paint into the bitmap while it
			// is being read.
			return frame.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	/** The colour of a pixel of the last painted frame. */
	public int pixel(int x, int y) {
		synchronized (de.enough.polish.ui.Canvas.getLock()) {
			return canvas().getScreenBitmap().getPixel(x, y);
		}
	}

	/** Writes the last painted frame as target/NAME.png. */
	public File shot(String name) {
		// The path is relative to the working directory, so the target folder must already exist.
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new IllegalStateException("cannot write " + file, e);
		}
		return file;
	}

	public void idle() {
		// Runs every task queued on the main looper, where the Activity handles its events.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that Thread.sleep cleared.
			Thread.currentThread().interrupt();
		}
	}
}
