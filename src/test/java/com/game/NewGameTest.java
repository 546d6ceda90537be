/*
 * Follows a new game from the main menu to GameStage. The name form rejects an empty name and an
 * all-digit name, each with a popup that UP dismisses, and accepts "Li" as
 * GameConfig.defaultRoleName. Each BACK during the intro then skips one phase, the scroll and then
 * the slide, until the game loads.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.game.GameStage;

import com.brivira.ajqx.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewGameTest {

	@Test
	public void nameFormChecksTheNameThenTheIntroIsSkippedPhaseByPhaseAndTheGameLoads() {
		GameHost host = GameHost.start();
		MainMenuStage menu = host.toMenu(KeyEvent.KEYCODE_MENU);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(menu.nameForm, host.top());

		// CENTRE on the form opens a native text box, which host.type fills.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// An empty name keeps the field empty and shows the error popup.
		host.type("").key(KeyEvent.KEYCODE_MENU);
		assertEquals("", menu.nameField.getValue());
		assertEquals("请输入正确的用户名称!", menu.nameForm.popupText);
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		assertNull(menu.nameForm.popupText);

		// The tap lands inside the name field, 100 px from its left edge, to reopen the text box.
		host.tap(menu.nameField.x + 100, menu.nameField.y + 5).type("123").key(KeyEvent.KEYCODE_MENU);
		assertEquals("用户名不能是数字!", menu.nameForm.popupText);
		host.key(KeyEvent.KEYCODE_DPAD_UP).key(KeyEvent.KEYCODE_DPAD_CENTER).type("Li").key(KeyEvent.KEYCODE_MENU);
		assertNull(host.top());
		// An accepted name closes the form and moves the menu to state 5.
		assertEquals(5, menu.state);
		assertEquals("Li", GameConfig.defaultRoleName);

		// The first BACK only moves to intro phase 1, and the scroll must start within 60 frames.
		// The second BACK starts the slide, and the game must load within 80 frames.
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(1, menu.introPhase);
		assertTrue(host.until(() -> menu.scrollStarted, 60));
		assertFalse(menu.slideStarted);
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(menu.slideStarted);
		assertTrue(host.until(() -> host.scene() instanceof GameStage, 80));
		assertEquals(GameStage.instance, host.scene());
	}
}
