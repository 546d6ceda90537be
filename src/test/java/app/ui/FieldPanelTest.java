/*
 * Checks that the edit key opens the text editor of the focused field only: the typed text reaches
 * the first field and leaves the second with its initial value.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import com.brivira.ajqx.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FieldPanelTest {

	@Test
	public void theEditKeyOpensTheEditorOfTheFocusedFieldAlone() {
		GameHost host = GameHost.start();
		// The panel is built over the main menu stage that toMenu returns, once the sound prompt
		// is answered no.
		FieldPanel form = new FieldPanel(host.toMenu(KeyEvent.KEYCODE_BACK), "");
		InputField first = new InputField(form, "a", "A:");
		InputField second = new InputField(form, "b", "B:");
		form.addField(first);
		form.addField(second);
		form.show();
		// The first field has focus on show, so fire edits it. type() fills the platform text box
		// and confirms it.
		host.frames(1).key(KeyEvent.KEYCODE_DPAD_CENTER).type("c");
		assertEquals("c", first.getValue());
		assertEquals("b", second.getValue());
	}
}
