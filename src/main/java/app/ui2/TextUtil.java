package app.ui2;

import com.game.GameConfig;

import data.TextSegment;

import de.enough.polish.android.lcdui.Font;
import de.enough.polish.android.lcdui.Graphics;

import java.util.Vector;

public final class TextUtil {
	static String lastText;
	/**
	 * This parse cache is shared by drawWrapped, drawMarkup and countLines. It is re-parsed only
	 * when the text differs from lastText.
	 */
	static Vector segments;
	static byte[] buffer = new byte[512];
	static String encoding = "UTF-8";

	/**
	 * Null, "" and "|" give an empty Vector. A trailing bar adds no empty element, but "a||b"
	 * gives "a", "" and "b".
	 */
	public final static Vector splitBars(String text) {
		if (text == null || text.equals("") || text.equals("|")) {
			return new Vector();
		}

		Vector fenList = new Vector();
		int lastIndex = 0;
		int index = text.indexOf('|');
		if (index == -1) {
			fenList.addElement(text);
			return fenList;
		}
		int textLen = text.length();
		while (lastIndex < textLen) {
			fenList.addElement(text.substring(lastIndex, index));
			lastIndex = index + 1;
			index = text.indexOf('|', lastIndex);
			if (index == -1) {
				index = textLen;
			}
		}
		return fenList;
	}
	
	public final static void drawOutlined(Graphics g, String str, int x,
			int y, int outlineColor, int textColor, int anchor) {

		if (str == null || "".equals(str))
			return;

		// The four offset passes use outlineColor, and the centre pass runs last so that textColor
		// stays on top.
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
		int color = g.getColor();
		int numLines = 1;
		// The line height stays 0 until the first character is measured, so a leading "br" does
		// not move y.
		int tmpTy = 0;
		int tmpW = 0;

		TextSegment firtst = new TextSegment();
		if(segments == null || !text.equals(lastText)){
			segments = TextSegment.parse(text);
		}
		lastText = text;

		String tmpText;
		String segText;
		String tmpStr;
		int len2 = 0;
		int segCount = segments.size();

		TextSegment tmpTs;
		int tmpX = x;
		Font tmpFont = g.getFont();
		int tmpH = tmpFont.getHeight();

		for (int i = 0; i < segCount; i++) {			
			g.setColor(color);
			tmpTs = (TextSegment) segments.elementAt(i);

			tmpText = tmpTs.text;
			segText = tmpTs.color;
			if (segText != null) {
				// Hex digits are looked up as uppercase, two per byte. The first byte goes to the
				// top, so "FF8800" gives 0xFF880000.
				tmpW = bytesToInt(hexToBytes(segText));
				g.setColor(tmpW);
			}
			else
				g.setColor(color);
			
			if (tmpText.indexOf("br")==0) {
				tmpText = tmpText.substring(2, tmpText.length());
				numLines++;
				y = y + tmpTy;
				tmpX = x;
			}
				
			while (tmpText.length() > 0) {
				// The "tr" advance wraps only after it overshoots, and then it resets to x without
				// carrying the overshoot.
				if(tmpText.indexOf("tr")==0){
					tmpText = tmpText.substring(2, tmpText.length());
					tmpStr =  GameConfig.introLines[3];
					
					tmpW = tmpFont.stringWidth(tmpStr);
					
					tmpX += tmpW;
					if(tmpX > (x + width)) {
						numLines++;
						y = y + tmpTy;
						tmpX = x;
					}
					continue;
				}
				tmpStr = tmpText.substring(0, 1);

				if (tmpH > tmpTy)
					tmpTy = tmpH;

				tmpW = tmpFont.stringWidth(tmpStr);

				// Wrapping is per character, checked before drawing, so a word can split across
				// lines.
				if ((tmpX + tmpW) > (x + width)) {
					numLines++;
					y = y + tmpTy;
					tmpX = x;
				}

				len2 = tmpText.length();

				if (len2 > 0) {
					if (len2 == 1)
						tmpText = "";
					else
						tmpText = tmpText.substring(1);
				}

				g.drawString(tmpStr, tmpX, y, 20);

				tmpX += tmpW;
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
		int color = g.getColor();
		int numLines = 1;
		int tmpTy = 0;
		int tmpW = 0;
		String tmpStr = "";
		String segText;
		String tmpText = "";
		TextSegment firtst = new TextSegment();
		if(segments == null || !text.equals(lastText)){
			segments = TextSegment.parse(text);
		}
		lastText = text;

		int segCount = segments.size();
		TextSegment tmpTs;
		int tmpX = x;
		Font tmpFont = g.getFont();
		int tmpH = tmpFont.getHeight();
		for (int i = 0; i < segCount; i++) {	
			g.setColor(color);
			tmpTs = (TextSegment) segments.elementAt(i);

			tmpText = tmpTs.text;
			segText = tmpTs.color;
			if (segText != null) {
				tmpW = bytesToInt(hexToBytes(segText));
				g.setColor(tmpW);
			}
			else
				g.setColor(color);
			
			if (tmpText.indexOf("br")==0) {
				tmpText = tmpText.substring(2, tmpText.length());
				numLines++;
				y = y + tmpTy;
				tmpX = x;
			}
				
			while (tmpText.length() > 0) {
				if(tmpText.indexOf("tr")==0){
				
					tmpText = tmpText.substring(2, tmpText.length());
					tmpW = tmpFont.stringWidth(GameConfig.introLines[3]);
					tmpX += tmpW;
					if(tmpX > (x + width)) {
						y = y + tmpTy;
						numLines++;
						tmpX = x;
					}
	
				}else{
					tmpStr = tmpText.substring(0, 1);
	
					if (tmpH > tmpTy)
						tmpTy = tmpH;				
					
					tmpW = tmpFont.stringWidth(tmpStr);
		
					if ((tmpX + tmpW) > (x + width)) {
						numLines++;
						y = y + tmpTy;
						tmpX = x;
					}
	
					int lenSeg = tmpText.length();
					if (lenSeg > 0) {
						if (lenSeg == 1)
							tmpText = "";
						else
							tmpText = tmpText.substring(1);
					}
	
					// Each glyph uses outline 0 and the colour read on entry as its fill.
					drawOutlined(g,tmpStr, tmpX, y,0,color,20);
	
					tmpX += tmpW;
				}
			}
		}

		return numLines;
	}

	/**
	 * 计算行数
	 */
	public final static int countLines(String text, int width) {
		if(text == null)	return 0;
		int numTxtLines = 0;
		int tmpTy = 0;
		int tmpW = 0;
		int tmpX = 0;
		int tmpH = 0;
		String tmpText = "";

		// Lines are measured with GameConfig.smallFont and not with a graphics font. The count
		// therefore matches drawWrapped only when that is the font in use.
		Font tmpFont = GameConfig.smallFont;

		TextSegment firtst = new TextSegment();
		if(segments == null || !text.equals(lastText)){
			segments = TextSegment.parse(text);
		}
		lastText = text;

		numTxtLines = 1;
		int segCount = segments.size();
		tmpX = 0;
		tmpH = GameConfig.smallFontHeight;
		TextSegment ts;

		for (int i = 0; i < segCount; i++) {

			ts = (TextSegment) segments.elementAt(i);
			tmpText = ts.text;
			
			// A line break is stripped and counted wherever it stands, as in drawWrapped
			if (tmpText.indexOf("br")==0) {
				tmpText = tmpText.substring(2, tmpText.length());
				numTxtLines++;
				tmpX=0;
			}

			while (tmpText.length() > 0) {
				if(tmpText.indexOf("tr")==0){
					tmpText = tmpText.substring(2, tmpText.length());
					tmpW = tmpFont.stringWidth(GameConfig.introLines[3]);
					tmpX += tmpW;
					if(tmpX > (0 + width)) {
						numTxtLines++;
						tmpX = 0;
					}
					continue;
				}

				String temp_text = tmpText.substring(0, 1);

				if (tmpH > tmpTy)
					tmpTy = tmpH;

				tmpW = tmpFont.stringWidth(temp_text);

				if ((tmpX + tmpW) > (0 + width)) {
					numTxtLines++;
					tmpX = 0;
				}

				int lenSeg = tmpText.length();
				if (lenSeg > 0) {
					if (lenSeg == 1)
						tmpText = "";
					else
						tmpText = tmpText.substring(1);
				}

				tmpX += tmpW;
			}
		}

		return numTxtLines;
	}

	/**
	 * A trailing odd character is ignored, for example "ABC" gives one byte 0xAB.
	 */
	private static byte[] hexToBytes(String hexString) {
		byte[] result = new byte[hexString.length() / 2];
		char[] hexChars = hexString.toCharArray();
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) (((byte) "0123456789ABCDEF"
					.indexOf(hexChars[i * 2]) << 4)
					| (byte) "0123456789ABCDEF"
							.indexOf(hexChars[i * 2 + 1]));
		}
		return result;
	}

	private static int bytesToInt(byte[] i) {
		int tmp = 0;
		for (int j = 0; j < i.length; j++) {
			tmp += (i[j] & 0xFF) << 8 * (3 - j);
		}
		return tmp;
	}

	/**
	 * Empty pieces are kept, including a trailing one, so "a,b," gives "a", "b" and "".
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
		int index1 = 0;
		int responseIndex = 0;
		String token2;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == token) {
				token2 = text.substring(index1, i);
				response[responseIndex] = token2;
				responseIndex++;
				index1 = i + 1;
			}
		}
		token2 = text.substring(index1);
		response[responseIndex] = token2;

		return response;
	}

	/**
	 * Only the first occurrence is replaced. An empty oldStr matches at 0 and prepends newStr.
	 */
	public static String replace(String text, String oldStr, String newStr) {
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
