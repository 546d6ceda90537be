/*
 * Base Canvas for the game. It switches to full screen, fills GameConfig's screen size and feature
 * flags while they are unset, and recomputes the layout when built and on every size change.
 * mapKeyCode turns a raw key code into a game action in stages: platform game action, number-key
 * overrides, soft-key names, remembered soft-key codes, then a final adjustment chosen by
 * useSoftKeys and forceFullScreen. The discovered soft-key codes are stored in the static key
 * fields for later matches.
 */
package com.game;

import de.enough.polish.android.lcdui.Image;
import de.enough.polish.ui.Display;
import com.brivira.ajqx.GameMidlet;

public abstract class GameCanvasBase extends de.enough.polish.ui.Canvas {

	public Image screenImage;

	public de.enough.polish.android.lcdui.Graphics screenGraphics;

	public static int keyOk = -99;

	/**
	 * Key code of the left SoftKey, -6 by default.
	 */
	public static int keySoftLeft = -6;

	/**
	 * Key code of the right SoftKey, -7 by default.
	 */
	public static int keySoftRight = -7;

	public GameCanvasBase() {
		setFullScreenMode(true);
		// Zero means unset, so sizes already in GameConfig are kept. Width comes from Display and
		// height from this canvas.
		if ( GameConfig.screenWidth == 0) {
			GameConfig.screenWidth = Display.getScreenWidth();
		}
		if ( GameConfig.screenHeight == 0) {
			GameConfig.screenHeight = getHeight();
		}
		if (  GameConfig.screenWidth == 0) {
			GameConfig.vibrateEnabled = System.getProperty("wireless.messaging.sms.smsc") != null;
			if (!GameConfig.vibrateEnabled) {
				try {
					Class.forName("javax.wireless.messaging.Message");
					GameConfig.vibrateEnabled = true;
				} catch (Throwable e) {
				}
			}
		}
		// These flags can only be switched on here, never cleared.
		if (!GameConfig.effectsEnabled) {
			GameConfig.effectsEnabled = Display.getInstance() != null;
		}
		if (!GameConfig.musicEnabled) {
			GameConfig.musicEnabled = true;
		}
		GameConfig.computeLayout();
	}

	public static void drawRegion(de.enough.polish.android.lcdui.Graphics g,
			Image src, int x_src, int y_src,
			int width, int height, int transform, int x_dest,
			int y_dest, int anchor) {

		g.drawRegion(src, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
	}

	/**
	 * serviceRepaints makes the requested paint finish before this returns; GameMidlet.gameCanvas
	 * must already exist.
	 */
	public static void refreshScreen() {
		GameMidlet.gameCanvas.repaint();
		GameMidlet.gameCanvas.serviceRepaints();
	}

	/**
	 * When set and soft keys are not in use, the left and right soft key
	 * results are swapped.
	 */
	public static boolean forceFullScreen;

	public static boolean useSoftKeys = true;

	public static int mapKeyCode(int keyCode) {
		int midpKeyCode = 0;
		try {
			// If getGameAction throws, midpKeyCode stays 0 and the later stages decide.
			midpKeyCode = getGameAction(keyCode);
		} catch (Exception e) {
		}
		// number keys 5, 2, 4, 8, 6 and 7 act as game keys
		if (keyCode == 53) {
			midpKeyCode = 8;
		} else if (keyCode == 50) {
			midpKeyCode = 1;
		} else if (keyCode == 52) {
			midpKeyCode = 2;
		} else if (keyCode == 56) {
			midpKeyCode = 6;
		} else if (keyCode == 54) {
			midpKeyCode = 5;
		} else if (keyCode == 55) {
			midpKeyCode = 96;
		}
		// Key names are checked only when no positive action was found; a code named SOFT2 yields
		// 98 and is remembered as keySoftRight.
		if (midpKeyCode <= 0) {
			try {
				String keyName = getKeyName(keyCode);
				if (keyName != null) {
					keyName = keyName.toUpperCase();
					if ("SOFT1".equals(keyName) || "SOFTKEY1".equals(keyName)) {
						midpKeyCode = 99;
						keySoftLeft = keyCode;
					} else if ("SOFT2".equals(keyName)
							|| "SOFTKEY2".equals(keyName)) {
						midpKeyCode = 98;
						keySoftRight = keyCode;
					} else if ("SOFT3".equals(keyName)
							|| "SOFTKEY3".equals(keyName)) {
						midpKeyCode = 97;
						keyOk = keyCode;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (midpKeyCode <= 0) {
			// use heuristics to determine keys without canvas-actions
			if (keyCode == keySoftLeft) {
				midpKeyCode = 99;
			}
			if (keyCode == keySoftRight) {
				midpKeyCode = 98;
			}
		}

		// With useSoftKeys, the remembered soft-key codes override any action found earlier.
		if (useSoftKeys) {
			if (keyCode == keySoftLeft) {
				midpKeyCode = 99;
			}
			if (keyCode == keySoftRight) {
				midpKeyCode = 98;
			}
		} else {
			// With forceFullScreen, 99 and 98 swap and are returned at once.
			if (forceFullScreen) {
				if (midpKeyCode == 99) {
					return 98;
				}
				if (midpKeyCode == 98) {
					return 99;
				}
			} else {
				// Codes 49 and 51 keep their action; otherwise 9 becomes 99 and 10 returns 98.
				if (keyCode == 49 || keyCode == 51) {
					return midpKeyCode;
				}
				if (midpKeyCode == 9) {
					midpKeyCode = 99;
				}
				if (midpKeyCode == 10) {
					return 98;
				}
			}
		}
		return midpKeyCode;
	}

	public static boolean isDirectionKey(int gameAction) {

		switch (gameAction) {
		case 1: // UP
		case 2: // LEFT
		case 5: // RIGHT
		case 6: // DOWN
			return true;
		default:
			return false;
		}
	}

	@Override
	public final void sizeChanged(int width, int height) {
		// Keeps GameConfig in step with the canvas so later layout uses the new size.
		GameConfig.screenWidth = width;
		GameConfig.screenHeight = height;
		GameConfig.computeLayout();
	}

}
