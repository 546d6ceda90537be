/*
 * Checks that ResourceLoader returns a shipped file's bytes and null for a name that does not
 * exist or is empty.
 */
package app.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.brivira.ajqx.JywActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceLoaderTest {

	@Test
	public void aShippedNameGivesItsBytesAndAMissingOneNull() {
		Robolectric.buildActivity(JywActivity.class).create();
		byte[] image = ResourceLoader.getInstance().loadBytes("UI_01");
		assertNotNull(image);
		// 0x89 is the first byte of the PNG signature, so the bytes are those of the image itself.
		assertEquals(0x89, image[0] & 0xff);
		assertNull(ResourceLoader.getInstance().loadBytes("no_such_file"));
		// An empty name is refused by open with null rather than an exception.
		assertNull(ResourceLoader.open(""));
	}
}
