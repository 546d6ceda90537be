/*
 * Checks how the main menu treats a saved game. Without a save, Continue (entry 1) opens a dialog
 * instead of loading. With a save, New Game (entry 0) asks first through a ListDialog, and one
 * choice keeps the menu while the other starts the game. After a restart, the menu opens on
 * Continue and loads the map stored in the record.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.game.GameStage;
import app.ui.ListDialog;
import app.ui2.SaveStore;

import com.brivira.ajqx.GameHost;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavedGameTest {

	@Test
	public void continueNeedsASaveNewGameAsksBeforeOverwritingItAndContinueLoadsIt() throws IOException {
		GameHost host = GameHost.start();
		MainMenuStage menu = host.toMenu(KeyEvent.KEYCODE_MENU);
		// No "scence" record exists yet, so Continue shows the dialog with titleIndex 5.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT).key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(5, host.top().titleIndex);
		host.key(KeyEvent.KEYCODE_BACK);
		assertNull(host.top());

		// The save is written only now, after the no-save case has been checked.
		saveScene(3);
		host.key(KeyEvent.KEYCODE_DPAD_LEFT).key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.top() instanceof ListDialog);
		// DOWN plus CENTRE takes the second choice, which closes the dialog and stays on the menu.
		host.key(KeyEvent.KEYCODE_DPAD_DOWN).key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertNull(host.top());
		assertEquals(menu, host.scene());
		// Opens the same dialog again and takes the first choice, which starts the game within 5
		// frames.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER).key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.until(() -> host.scene() instanceof GameStage, 5));

		GameHost again = GameHost.restart(host);
		// With a save present, the restarted menu starts on entry 1, and CENTRE loads map 3 from
		// the record within 20 frames.
		assertEquals(1, again.toMenu(KeyEvent.KEYCODE_MENU).menuIndex);
		again.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(again.until(() -> again.scene() instanceof GameStage, 5));
		assertTrue(again.until(() -> GameStage.instance.mapId == 3, 20));
	}

	/** The "scence" record as GameStage.saveGame writes it: the map id, the hero at 100,200. */
	private static void saveScene(int mapId) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(mapId);
		out.writeInt(100);
		out.writeInt(200);
		// Only the map id and position are checked. The remaining ints and booleans just complete
		// the record in the order it is read.
		out.writeInt(0);
		out.writeBoolean(true);
		out.writeInt(0);
		out.writeInt(0);
		out.writeBoolean(true);
		SaveStore.open();
		SaveStore.saveRecord("scence", bytes.toByteArray());
		SaveStore.close();
	}
}
