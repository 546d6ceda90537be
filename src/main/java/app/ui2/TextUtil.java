/*
 * Splits and rewrites strings and lays out marked-up text on an lcdui Graphics. drawWrapped,
 * drawMarkup and countLines share one layout rule: text is parsed into TextSegment objects, walked
 * one character at a time, and wrapped before any character that would pass the right edge, with
 * "br" and "tr" as the markers. The three share the static lastText and segments, so consecutive
 * calls with the same text reuse the parsed segments.
 */
package app.ui2;

import com.game.GameConfig;

import data.TextSegment;

import de.enough.polish.android.lcdui.Font;
import de.enough.polish.android.lcdui.Graphics;

import java.util.Vector;

public final class TextUtil {
	/**
	 * Text whose parse is held in segments, compared with equals on each call to decide whether to
	 * parse again.
	 */
	static String lastText;
	static Vector segments;
	static byte[] buffer = new byte[512];
	static String encoding = "UTF-8";

	public final static Vector splitBars(String text) {
		// Null, empty and a lone bar all give an empty Vector.
		if (text == null || text.equals("") || text.equals("|")) {
			return new Vector();
		}

		Vector parts = new Vector();
		int lastIndex = 0;
		int index = text.indexOf('|');
		if (index == -1) {
			parts.addElement(text);
			return parts;
		}
		int textLen = text.length();
		// Takes each piece up to the next bar, with the end of the text standing in after the last
		// bar; "a||b" gives "a", "" and "b", while a trailing bar adds nothing, so "a|" gives only
		// "a".
		while (lastIndex < textLen) {
			parts.addElement(text.substring(lastIndex, index));
			lastIndex = index + 1;
			index = text.indexOf('|', lastIndex);
			if (index == -1) {
				index = textLen;
			}
		}
		return parts;
	}
	
	public final static void drawOutlined(Graphics g, String str, int x,
			int y, int outlineColor, int textColor, int anchor) {

		if (str == null || "".equals(str))
			return;

		// The four one-pixel offsets in the outline color form a border that the final draw covers
		// in the middle.
		g.setColor(outlineColor);
		g.drawString(str, x - 1, y, anchor);
		g.drawString(str, x + 1, y, anchor);
		g.drawString(str, x, y - 1, anchor);
		g.drawString(str, x, y + 1, anchor);

		g.setColor(textColor);
		g.drawString(str, x, y, anchor);
	}

	/**
	 * Draws marked-up text wrapped to the given width and returns the number of lines.
	 * A segment starting with "br" begins a new line; "tr" advances by the width
	 * of GameConfig.introLines[3]. A segment's color is given as a hex string.
	 */
	public final static int drawWrapped(Graphics g, String text, int x, int y,
			int width) {
		if (text == null)
		{
			return 0;
		}
		// The caller's color is the default for segments without a color of their own.
		int color = g.getColor();
		int numLines = 1;
		int lineHeight = 0;
		int charWidth = 0;

		if(segments == null || !text.equals(lastText)){
			segments = TextSegment.parse(text);
		}
		lastText = text;

		String segmentText;
		String colorHex;
		String piece;
		int lenSeg = 0;
		int segCount = segments.size();

		TextSegment segment;
		// cursorX is the pen position, and y moves down by lineHeight for each new line.
		int cursorX = x;
		Font font = g.getFont();
		int fontHeight = font.getHeight();

		for (int i = 0; i < segCount; i++) {			
			g.setColor(color);
			segment = (TextSegment) segments.elementAt(i);

			segmentText = segment.text;
			colorHex = segment.color;
			if (colorHex != null) {
				// Hex digits are paired into bytes, each looked up in an uppercase table, and
				// packed from the top byte down, so "00FF0000" gives 0x00FF0000.
				g.setColor(bytesToInt(hexToBytes(colorHex)));
			}
			else
				g.setColor(color);
			
			// A leading "br" is consumed once per segment and starts a new line at x.
			if (segmentText.indexOf("br")==0) {
				segmentText = segmentText.substring(2, segmentText.length());
				numLines++;
				// lineHeight is 0 until the first ordinary character sets it to the font height,
				// so a break before that leaves y in place while still counting the line.
				y = y + lineHeight;
				cursorX = x;
			}
				
			while (segmentText.length() > 0) {
				// A "tr" adds the width of GameConfig.introLines[3] and wraps only after the
				// advance has passed the right edge; nothing is drawn for it.
				if(segmentText.indexOf("tr")==0){
					segmentText = segmentText.substring(2, segmentText.length());
					piece =  GameConfig.introLines[3];
					
					charWidth = font.stringWidth(piece);
					
					cursorX += charWidth;
					if(cursorX > (x + width)) {
						numLines++;
						y = y + lineHeight;
						cursorX = x;
					}
					continue;
				}
				piece = segmentText.substring(0, 1);

				if (fontHeight > lineHeight)
					lineHeight = fontHeight;

				charWidth = font.stringWidth(piece);

				// Wraps before drawing: with x 10, width 100, cursorX 105 and a character 8 wide,
				// 113 passes 110, so the character goes to x 10 on the next line.
				if ((cursorX + charWidth) > (x + width)) {
					numLines++;
					y = y + lineHeight;
					cursorX = x;
				}

				lenSeg = segmentText.length();

				if (lenSeg > 0) {
					if (lenSeg == 1)
						segmentText = "";
					else
						segmentText = segmentText.substring(1);
				}

				// Anchor 20 is TOP | LEFT, so (cursorX, y) is the character's top-left corner.
				g.drawString(piece, cursorX, y, 20);

				cursorX += charWidth;
			}
		}
		return numLines;
	}
	
	/**
	 * Like drawWrapped, but every character is drawn with a black outline.
	 */
	public final static int drawMarkup(Graphics g, String text, int x, int y,
			int width) {
		if(text == null)
			return 0;
		// Same segment walk as drawWrapped; only the drawing call differs.
		int color = g.getColor();
		int numLines = 1;
		int lineHeight = 0;
		int charWidth = 0;
		String piece = "";
		String colorHex;
		String segmentText = "";
		if(segments == null || !text.equals(lastText)){
			segments = TextSegment.parse(text);
		}
		lastText = text;

		int segCount = segments.size();
		TextSegment segment;
		int cursorX = x;
		Font font = g.getFont();
		int fontHeight = font.getHeight();
		for (int i = 0; i < segCount; i++) {	
			g.setColor(color);
			segment = (TextSegment) segments.elementAt(i);

			segmentText = segment.text;
			colorHex = segment.color;
			if (colorHex != null) {
				g.setColor(bytesToInt(hexToBytes(colorHex)));
			}
			else
				g.setColor(color);
			
			if (segmentText.indexOf("br")==0) {
				segmentText = segmentText.substring(2, segmentText.length());
				numLines++;
				y = y + lineHeight;
				cursorX = x;
			}
				
			while (segmentText.length() > 0) {
				if(segmentText.indexOf("tr")==0){
				
					segmentText = segmentText.substring(2, segmentText.length());
					charWidth = font.stringWidth(GameConfig.introLines[3]);
					cursorX += charWidth;
					if(cursorX > (x + width)) {
						y = y + lineHeight;
						numLines++;
						cursorX = x;
					}
	
				}else{
					piece = segmentText.substring(0, 1);
	
					if (fontHeight > lineHeight)
						lineHeight = fontHeight;				
					
					charWidth = font.stringWidth(piece);
		
					if ((cursorX + charWidth) > (x + width)) {
						numLines++;
						y = y + lineHeight;
						cursorX = x;
					}
	
					int lenSeg = segmentText.length();
					if (lenSeg > 0) {
						if (lenSeg == 1)
							segmentText = "";
						else
							segmentText = segmentText.substring(1);
					}
	
					// Outline color 0 is black, and each character costs the five string draws of
					// drawOutlined.
					drawOutlined(g,piece, cursorX, y,0,color,20);
	
					cursorX += charWidth;
				}
			}
		}

		return numLines;
	}

	/**
	 * 计算行数
	 */
	public final static int countLines(String text, int width) {
		// Lays out from x 0 with the same rules as drawWrapped but draws nothing.
		if(text == null)	return 0;
		int numTxtLines = 0;
		int lineHeight = 0;
		int charWidth = 0;
		int cursorX = 0;
		int fontHeight = 0;
		String segmentText = "";

		// Widths come from GameConfig.smallFont, not from a Graphics, so the count matches a
		// drawing only when that font is the one in use.
		Font font = GameConfig.smallFont;

		if(segments == null || !text.equals(lastText)){
			segments = TextSegment.parse(text);
		}
		lastText = text;

		numTxtLines = 1;
		int segCount = segments.size();
		cursorX = 0;
		fontHeight = GameConfig.smallFontHeight;
		TextSegment segment;

		for (int i = 0; i < segCount; i++) {

			segment = (TextSegment) segments.elementAt(i);
			segmentText = segment.text;
			
			// A line break is stripped and counted wherever it stands, as in drawWrapped
			if (segmentText.indexOf("br")==0) {
				segmentText = segmentText.substring(2, segmentText.length());
				numTxtLines++;
				cursorX=0;
			}

			while (segmentText.length() > 0) {
				if(segmentText.indexOf("tr")==0){
					segmentText = segmentText.substring(2, segmentText.length());
					charWidth = font.stringWidth(GameConfig.introLines[3]);
					cursorX += charWidth;
					if(cursorX > (0 + width)) {
						numTxtLines++;
						cursorX = 0;
					}
					continue;
				}

				String piece = segmentText.substring(0, 1);

				if (fontHeight > lineHeight)
					lineHeight = fontHeight;

				charWidth = font.stringWidth(piece);

				if ((cursorX + charWidth) > (0 + width)) {
					numTxtLines++;
					cursorX = 0;
				}

				int lenSeg = segmentText.length();
				if (lenSeg > 0) {
					if (lenSeg == 1)
						segmentText = "";
					else
						segmentText = segmentText.substring(1);
				}

				cursorX += charWidth;
			}
		}

		return numTxtLines;
	}

	private static byte[] hexToBytes(String hexString) {
		// Two hex characters make one byte, and an odd trailing character is ignored, so "FFF"
		// gives one byte.
		byte[] result = new byte[hexString.length() / 2];
		char[] hexChars = hexString.toCharArray();
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) (("0123456789ABCDEF"
					.indexOf(hexChars[i * 2]) << 4)
					| "0123456789ABCDEF"
							.indexOf(hexChars[i * 2 + 1]));
		}
		return result;
	}

	private static int bytesToInt(byte[] bytes) {
		int value = 0;
		for (int j = 0; j < bytes.length; j++) {
			// Byte j lands at bits 8 * (3 - j), so up to four bytes fill the int from its top byte
			// down.
			value += (bytes[j] & 0xFF) << 8 * (3 - j);
		}
		return value;
	}

	/**
	 * Splits on every token and keeps empty pieces, so "a,b," on ',' gives "a", "b" and "", unlike
	 * splitBars, which drops a trailing empty piece; text with no token comes back as a
	 * one-element array.
	 */
	public final static String[] split(String text, char token) {
		int counter = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == token) {
				counter++;
			}
		}

		if (counter == 0) {
			String response[] = new String[1];
			response[0] = text;
			return response;
		}

		String response[] = new String[counter + 1];
		int start = 0;
		int responseIndex = 0;
		String piece;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == token) {
				piece = text.substring(start, i);
				response[responseIndex] = piece;
				responseIndex++;
				start = i + 1;
			}
		}
		piece = text.substring(start);
		response[responseIndex] = piece;

		return response;
	}

	public static String replace(String text, String oldStr, String newStr) {
		// Only the first occurrence is replaced, so "a-b-c" with "-" to "+" gives "a+b-c"; text
		// with no match is returned unchanged.
		int idx = text.indexOf(oldStr);
		if (idx != -1)
			text = new StringBuffer()
					.append(text.substring(0, idx))
					.append(newStr)
					.append(
							text.substring(idx + oldStr.length(), text
									.length())).toString();
		return text;
	}

}
