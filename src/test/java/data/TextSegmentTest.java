/*
 * Checks how TextSegment.parse splits a bar-separated string of ds: text pieces and c: colour
 * pieces into a Vector of segments.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

public class TextSegmentTest {

	@Test
	public void aColourMarksOnlyTheNextTextPiece() {
		// Four ds: pieces give four segments and each c: piece adds none; its colour comes back
		// upper-cased on the following segment only, so the third segment is null again.
		Vector v = TextSegment.parse("ds:trtr完成|c:0x028508|ds:演武场|ds:内的|c:0xff0000|ds:教学|");
		assertEquals(4, v.size());
		TextSegment first = (TextSegment) v.elementAt(0);
		assertEquals("trtr完成", first.text);
		assertNull(first.color);
		assertEquals("演武场", ((TextSegment) v.elementAt(1)).text);
		assertEquals("0X028508", ((TextSegment) v.elementAt(1)).color);
		assertNull(((TextSegment) v.elementAt(2)).color);
		assertEquals("0XFF0000", ((TextSegment) v.elementAt(3)).color);
	}

	@Test
	public void aLastPieceWithoutBarAndEmptyTextAreKept() {
		Vector v = TextSegment.parse("ds:br更多|ds:");
		assertEquals(2, v.size());
		assertEquals("br更多", ((TextSegment) v.elementAt(0)).text);
		assertEquals("", ((TextSegment) v.elementAt(1)).text);
	}
}
