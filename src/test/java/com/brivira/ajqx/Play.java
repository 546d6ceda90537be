/*
 * Runs the game and replays a script taken from the "play" system property, so one test run can
 * drive the game and save screenshots. Each blank-separated step is split at its first colon into
 * a verb and an argument, and the verb picks one GameHost call. Without the property, the script
 * waits 40 frames and takes the shot "start".
 */
package com.brivira.ajqx;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the game and plays the steps of the system property
 * "play", separated by blanks:
 * key:NAME (an Android key: DPAD_CENTER, DPAD_LEFT, MENU, BACK, 0-9, STAR, POUND, or a number),
 * down:NAME, up:NAME, tap:X,Y and drag:X1,Y1,X2,Y2 (on the game's 854x480 screen),
 * type:TEXT (into the open text box, then OK), wait:N (frames), shot:NAME (target/NAME.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {

	@Test
	public void play() {
		GameHost host = GameHost.start();
		String steps = System.getProperty("play", "wait:40 shot:start");
		// Trimming first keeps leading or trailing blanks from producing empty steps. Every step
		// must contain a colon.
		for (String step : steps.trim().split("\\s+")) {
			String verb = step.substring(0, step.indexOf(':'));
			String arg = step.substring(step.indexOf(':') + 1);
			// The comma fields are used only by tap and drag. Extra fields are ignored, and too
			// few throw.
			String[] n = arg.split(",");
			switch (verb) {
			case "key": host.key(keyCode(arg)); break;
			case "down": host.down(keyCode(arg)); break;
			case "up": host.up(keyCode(arg)); break;
			case "tap": host.tap(Integer.parseInt(n[0]), Integer.parseInt(n[1])); break;
			case "drag": host.drag(Integer.parseInt(n[0]), Integer.parseInt(n[1]),
					Integer.parseInt(n[2]), Integer.parseInt(n[3])); break;
			case "type": host.type(arg); break;
			case "wait": host.frames(Integer.parseInt(arg)); break;
			// The absolute path is printed so the caller can find the saved image.
			case "shot": System.out.println("screen: " + host.shot(arg).getAbsolutePath()); break;
			default: throw new IllegalArgumentException("unknown step " + step);
			}
		}
	}

	static int keyCode(String name) {
		// Only names of two or more digits are raw codes, so "66" gives 66, while "5" falls
		// through to the lookup and becomes KEYCODE_5.
		if (name.matches("\\d\\d+")) {
			return Integer.parseInt(name);
		}
		// Upper-casing lets "dpad_left" and "DPAD_LEFT" both resolve.
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name.toUpperCase());
		if (code == KeyEvent.KEYCODE_UNKNOWN) {
			throw new IllegalArgumentException("unknown key " + name);
		}
		return code;
	}
}
