/*
 * Drives the exit dialog from the main menu. The first stage asks its question, and a tap at the
 * lower right closes it. Its second stage, reached by a tap at the lower left, swaps the button
 * labels. Back then finishes the Activity without starting any other.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.brivira.ajqx.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExitDialogTest {

	@Test
	public void exitAsksToQuitThenItsSecondStageExitFinishesTheActivity() {
		GameHost host = GameHost.start();
		host.toMenu(KeyEvent.KEYCODE_MENU);
		// From the carousel's first item, one step left selects the exit entry.
		host.key(KeyEvent.KEYCODE_DPAD_LEFT).key(KeyEvent.KEYCODE_DPAD_CENTER);
		ExitDialog exit = (ExitDialog) host.top();
		assertEquals("确定退出?", exit.message);
		// A tap near the right edge at y 470 dismisses the dialog, leaving no panel on top.
		host.tap(840, 470);
		assertNull(host.top());

		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		exit = (ExitDialog) host.top();
		// A tap near the left edge moves the dialog to state 1 rather than closing it, and the
		// labels change with it.
		host.tap(10, 470);
		assertEquals(1, exit.state);
		assertEquals("更多", exit.yesLabel);
		assertEquals("退出", exit.noLabel);
		assertFalse(host.activity.isFinishing());
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(host.activity.isFinishing());
		// Finishing must not launch another Activity.
		assertNull(shadowOf(host.activity).getNextStartedActivity());
	}
}
