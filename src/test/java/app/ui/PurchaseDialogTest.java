/*
 * Opens the about and help texts from the main menu's carousel and closes each with BACK. A
 * doubled help text then checks scrolling: by keys one line per step, and by dragging the scroll
 * bar's thumb both ways.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.brivira.ajqx.GameHost;
import com.game.GameConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseDialogTest {

	@Test
	public void helpAndAboutShowTheirTextsScrollByKeysAndDragAndBackClosesThem() {
		GameHost host = GameHost.start();
		host.toMenu(KeyEvent.KEYCODE_MENU);
		// Three steps left from the first item select the about entry.
		host.key(KeyEvent.KEYCODE_DPAD_LEFT).key(KeyEvent.KEYCODE_DPAD_LEFT).key(KeyEvent.KEYCODE_DPAD_LEFT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(1);
		PurchaseDialog about = (PurchaseDialog) host.top();
		assertEquals(GameConfig.creditsText, about.message);
		// The credits text wraps to five lines.
		assertEquals(5, about.lines.size());
		host.key(KeyEvent.KEYCODE_BACK);
		assertNull(host.top());
		// The carousel stays on the about entry, so one more step left selects help.
		host.key(KeyEvent.KEYCODE_DPAD_LEFT).key(KeyEvent.KEYCODE_DPAD_CENTER).frames(1);
		PurchaseDialog help = (PurchaseDialog) host.top();
		assertTrue(help.message.startsWith("[触摸屏]:") && help.lines.size() > 10);
		host.key(KeyEvent.KEYCODE_BACK);
		assertNull(host.top());

		// The help text just fits its box with the fonts here, so a help twice as long scrolls.
		PurchaseDialog longHelp = new PurchaseDialog(null, 11, "", help.message + "\n" + help.message);
		longHelp.show();
		host.frames(1);
		int top = longHelp.scrollPos;
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		// At the top, UP does not move the text. Each DOWN lowers scrollPos by one lineHeight, and
		// each UP raises it back by one.
		assertEquals(top, longHelp.scrollPos);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN).key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(top - 2 * longHelp.lineHeight, longHelp.scrollPos);
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(top - longHelp.lineHeight, longHelp.scrollPos);

		ScrollBar bar = longHelp.scrollBar;
		int x = bar.originX + 5;
		int y = bar.thumbTop + bar.thumbHeight / 2;
		// pointerRegion gives 4 inside the thumb and 2 just below it.
		assertEquals("a press on the thumb", 4, bar.pointerRegion(x, y));
		assertEquals("a press below it", 2, bar.pointerRegion(x, bar.thumbTop + bar.thumbHeight));
		// A drag over 4 bar steps in 4 moves scrolls further than the single line reached by keys.
		host.drag(x, y, x, y + 4 * bar.stepSize);
		int dragged = longHelp.scrollPos;
		assertTrue(dragged < top - longHelp.lineHeight);
		// The drag starts from the thumb's new middle and runs 2 steps up, moving the text back
		// toward the top.
		host.drag(x, bar.thumbTop + bar.thumbHeight / 2, x, bar.thumbTop + bar.thumbHeight / 2 - 2 * bar.stepSize);
		assertTrue(longHelp.scrollPos > dragged);

		host.key(KeyEvent.KEYCODE_BACK);
		assertNull(host.top());
	}
}
