/*
 * Splits marked-up text into segments in one pass, carrying a pending colour from a c: piece to
 * the next ds: piece.
 */
package data;

import java.util.Vector;

/**
 * One piece of marked-up text. The markup is a row of '|'-terminated pieces: "ds:" gives text to
 * show, "c:" the hex colour of the next text piece only.
 */
public final class TextSegment {

	public String text = "";

	/**
	 * Upper-case hex with its "0X" prefix, or null for the default colour.
	 */
	public String color;

	public static Vector parse(String markup) {
		Vector segments = new Vector();
		String color = null;
		int start = 0;
		while (start < markup.length()) {
			int end = markup.indexOf('|', start);
			if (end < 0) {
				end = markup.length();
			}
			String piece = markup.substring(start, end);
			// Example: c:0xff0000|ds:Red|ds:Plain gives Red with 0XFF0000 and Plain with null.
			// Pieces with other prefixes are skipped, and a last piece without a | is still read.
			if (piece.startsWith("c:")) {
				color = piece.substring(2).trim().toUpperCase();
			} else if (piece.startsWith("ds:")) {
				TextSegment segment = new TextSegment();
				segment.text = piece.substring(3);
				segment.color = color;
				color = null;
				segments.addElement(segment);
			}
			start = end + 1;
		}
		return segments;
	}
}
