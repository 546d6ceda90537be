/*
 * Walks the main menu's seven-entry carousel, indices 0 to 6, with keys and taps. It checks the
 * wrap-around and the scroll offset, and that selecting an entry is separate from opening it. It
 * also checks the entries that open the view intent, including the exit dialog, which also
 * finishes the activity.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import app.screen.ExitDialog;

import com.brivira.ajqx.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuStageTest {

	@Test
	public void carouselMovesWrapsAndOpensEntriesThenMoreGamesAndExitMoreOpenTheAddress() {
		GameHost host = GameHost.start();
		MainMenuStage menu = host.toMenu(KeyEvent.KEYCODE_MENU);
		assertEquals(0, menu.menuIndex);

		// LEFT from 0 wraps to 6, and the scroll starts one slot left of menuX. The next LEFT, to
		// 5, settles it back at menuX.
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(6, menu.menuIndex);
		assertEquals(menu.menuX - menu.slotStep, menu.menuScrollX);
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(5, menu.menuIndex);
		assertEquals(menu.menuX, menu.menuScrollX);
		// Two RIGHT presses go 5, 6, then wrap to 0.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT).key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(0, menu.menuIndex);
		assertEquals(menu.menuX, menu.menuScrollX);
		host.tap(menu.arrowRightX + 10, menu.arrowY + 5);
		assertEquals(1, menu.menuIndex);
		host.tap(menu.arrowLeftX + 5, menu.arrowY + 5);
		assertEquals(0, menu.menuIndex);

		// A tap on a slot only selects it and opens nothing. CENTRE then opens a dialog whose
		// titleIndex equals the entry, here 3.
		host.tap(slotX(menu, 3), menu.menuY + 10);
		assertEquals(3, menu.menuIndex);
		assertNull(host.top());
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(3, host.top().titleIndex);
		host.key(KeyEvent.KEYCODE_BACK);
		assertNull(host.top());
		// MENU opens the selected entry the same way CENTRE does, here entry 4.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT).key(KeyEvent.KEYCODE_MENU);
		assertEquals(4, host.top().titleIndex);
		host.key(KeyEvent.KEYCODE_BACK);

		// The first tap on slot 5 selects it without starting anything. The second tap on the same
		// slot opens the intent.
		host.tap(slotX(menu, 5), menu.menuY + 10);
		assertEquals(5, menu.menuIndex);
		assertNull(shadowOf(host.activity).getNextStartedActivity());
		host.tap(slotX(menu, 5), menu.menuY + 10);
		assertAddressOpened(host);

		// Entry 6 opens the ExitDialog, and two MENU presses there start the intent and finish the
		// activity.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT).key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.top() instanceof ExitDialog);
		host.key(KeyEvent.KEYCODE_MENU).key(KeyEvent.KEYCODE_MENU);
		assertAddressOpened(host);
		assertTrue(host.activity.isFinishing());
	}

	private static int slotX(MainMenuStage menu, int index) {
		// Gives the centre of a slot: for index 3, menuScrollX plus 3.5 slot steps.
		return menu.menuScrollX + menu.slotStep * index + menu.slotStep / 2;
	}

	private static void assertAddressOpened(GameHost host) {
		// getNextStartedActivity removes the intent it returns, so each check sees only the
		// launches since the previous one.
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://mm.10086.cn/", intent.getDataString());
	}
}
