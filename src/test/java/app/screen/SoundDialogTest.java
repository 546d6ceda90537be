/*
 * Checks the sound dialog reached from the main menu: the game starts silent when the sound prompt
 * is answered no. Number keys, arrows and taps on the volume bars change SoundPlayer.volume in
 * steps of 20. The music player starts, stops and takes its left volume to match. assertMusic
 * compares the shadow MediaPlayer's state and volume with the game's own.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import app.ui2.SoundPlayer;

import com.brivira.ajqx.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundDialogTest {

	@Test
	public void soundOffAtTheStartThenKeysAndTapsOnTheBarsSetTheVolumeAndTheMusicFollows() {
		GameHost host = GameHost.start();
		// BACK answers the sound prompt with no, so no player exists yet and sound is disabled.
		host.toMenu(KeyEvent.KEYCODE_BACK);
		assertNull(host.music());
		assertFalse(SoundPlayer.soundEnabled);

		// Two steps right on the carousel select the sound entry.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT).key(KeyEvent.KEYCODE_DPAD_RIGHT).key(KeyEvent.KEYCODE_DPAD_CENTER);
		SoundDialog dialog = (SoundDialog) host.top();
		// Key 6 raises the volume from 0 to 20 and starts the music, as RIGHT raises it to 40.
		host.key(KeyEvent.KEYCODE_6);
		assertMusic(host, 20, State.STARTED);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertMusic(host, 40, State.STARTED);
		// Key 4 and LEFT each lower it by 20: 40 → 20 → 0. At 0 the player is stopped, not
		// released.
		host.key(KeyEvent.KEYCODE_4).key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(0, SoundPlayer.volume);
		assertEquals(State.STOPPED, shadowOf(host.music()).getState());

		// The bars lie 40 px apart, and each tap lands 15 px into one. The bars at steps 4, 1 and
		// 3 give 100, 20 and 80.
		host.frames(1).tap(dialog.barX + 4 * 40 + 15, dialog.barY + 80);
		assertMusic(host, 100, State.STARTED);
		host.tap(dialog.barX + 40 + 15, dialog.barY + 80);
		assertMusic(host, 20, State.STARTED);
		host.tap(dialog.barX + 3 * 40 + 15, dialog.barY + 80);
		assertMusic(host, 80, State.STARTED);

		host.key(KeyEvent.KEYCODE_BACK);
		assertNull(host.top());
	}

	private static void assertMusic(GameHost host, int volume, State state) {
		assertEquals(volume, SoundPlayer.volume);
		ShadowMediaPlayer music = shadowOf(host.music());
		assertEquals(state, music.getState());
		// The player's volume is the game's volume over 100, e.g. 80 → 0.8.
		assertEquals(volume / 100f, music.getLeftVolume(), 0.001f);
	}
}
