/*
 * Drives the logo splash and the music through a GameHost held in a field that @After stops. One
 * test checks that the splash animates, that the menu music follows the activity's pause and
 * resume, and that the music is replaced when a game starts. The other checks that a tap on the
 * splash opens the main menu.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.brivira.ajqx.GameHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogoStageTest {

	private GameHost host;

	@After
	public void end() {
		host.stop();
	}

	@Test
	public void splashThenSoundOnOpensTheMenuWithMusicThatPausesAndResumesWithTheActivityAndMakesWayForTheGamesMusic() {
		host = GameHost.start();
		// The same pixel is sampled at the start and after ten logo frames. The two values must
		// differ and neither may be opaque black, which shows the splash is drawn and changes.
		int logo1 = host.pixel(300, 180);
		assertTrue(host.until(() -> LogoStage.frameCount > 10, 20));
		int logo2 = host.pixel(300, 180);
		assertTrue(logo1 != logo2 && logo1 != 0xFF000000 && logo2 != 0xFF000000);

		host.toMenu(KeyEvent.KEYCODE_MENU);
		assertEquals(State.STARTED, shadowOf(host.music()).getState());

		host.controller.pause();
		assertEquals(State.PAUSED, shadowOf(host.music()).getState());
		host.controller.resume();
		// One frame after resume is needed before the music is started again.
		host.frames(1);
		assertEquals(State.STARTED, shadowOf(host.music()).getState());

		MediaPlayer menuMusic = host.music();
		MainMenuStage.startNewGame();
		// A new game switches to another player within 300 frames, and the menu's player must
		// reach END rather than stay paused.
		assertTrue(host.until(() -> host.music() != menuMusic, 300));
		assertEquals("the menu's music is released", State.END, shadowOf(menuMusic).getState());
		assertEquals(State.STARTED, shadowOf(host.music()).getState());
	}

	@Test
	public void aTapOnTheStartButtonOpensTheMainMenu() {
		host = GameHost.start();
		// The menu is reached first, and then a fresh LogoStage is set by hand, so the tap is
		// tested on a known splash.
		host.toMenu(KeyEvent.KEYCODE_BACK);
		LogoStage logo = new LogoStage();
		host.canvas().setScene(logo);
		assertTrue(host.until(() -> host.scene() == logo, 10));
		// Taps 10 px in from the bottom-left corner of the screen.
		host.tap(10, GameConfig.screenHeight - 10);
		assertTrue(host.until(() -> host.scene() instanceof MainMenuStage, 10));
	}
}
