/*
 * Checks two paths that run outside the game screen. A boot-completed broadcast must raise
 * SdkAgent's start counter by exactly one. Leaving a new game through the exit dialog must write
 * the "scence" save record before the activity finishes. Both tests read back static counters and
 * records that persist across tests in the same JVM, so they compare against values taken
 * beforehand.
 */
package com.brivira.ajqx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import app.game.GameStage;
import app.screen.ExitDialog;
import app.ui2.SaveStore;
import app.ui2.UiUtils;

import com.xiaoao.sdk.SdkAgent;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The app outside the game screen: the device's boot, and leaving from the game. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LifecycleTest {

	@Test
	public void theBootReceiverStartsTheAnalyticsWhenTheDeviceBoots() {
		// The counter is static and may already be raised by earlier tests, so only the increase
		// of one is checked.
		int starts = SdkAgent.getStartCount();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast is queued on the main looper, so the looper is idled to run the receiver
		// before the count is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(starts + 1, SdkAgent.getStartCount());
	}

	@Test
	public void leavingFromTheGameSavesItThenTheActivityFinishes() throws IOException {
		GameHost host = GameHost.newGame();
		// A new game has no save, so the record read at the end can only have been written by the
		// exit path.
		assertFalse(UiUtils.hasSavedScene());
		host.key(KeyEvent.KEYCODE_BACK);
		// BACK, then seven DOWN presses and two CENTRE presses must land on the ExitDialog, as the
		// next assertion checks; the count depends on the order of the in-game menu.
		for (int i = 0; i < 7; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER).key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.top() instanceof ExitDialog);
		// MENU on the dialog must leave the activity running. Only BACK finishes it, and that same
		// step writes the save.
		host.key(KeyEvent.KEYCODE_MENU);
		assertFalse(host.activity.isFinishing());
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(host.activity.isFinishing());
		SaveStore.open();
		// The store must be open to read a record. The record holds the map id (1 for a new game),
		// then the hero's x and y as ints.
		DataInputStream scene = new DataInputStream(new ByteArrayInputStream(SaveStore.readRecord("scence")));
		SaveStore.close();
		assertEquals(1, scene.readInt());
		assertEquals(GameStage.hero.getX(), scene.readInt());
		assertEquals(GameStage.hero.getY(), scene.readInt());
		host.stop();
	}
}
