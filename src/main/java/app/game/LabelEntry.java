/*
 * Text label paired with a count that starts at one.
 */
package app.game;

public final class LabelEntry {
	public String text;
	public int count;

	public LabelEntry() {
		text = "";
		count = 1;
	}
}
