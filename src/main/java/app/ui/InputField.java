/*
 * Draws one labelled text row and hands editing to a full-screen TextBox. A key code of 8 in
 * handleKey, or a touch inside the row in handlePointer, calls openEditor, which copies value into
 * a new TextBox and makes it the current display. commandAction copies the text back only for the
 * command of type 4. For any command it restores the game canvas and calls owner.show(). drawField
 * also measures the row, so painting is what sets width.
 */
package app.ui;

import app.ui2.UiUtils;
import com.game.GameConfig;
import com.brivira.ajqx.GameMidlet;
import de.enough.polish.android.lcdui.Graphics;
import de.enough.polish.ui.TextBox;
import de.enough.polish.ui.Displayable;

public final class InputField implements de.enough.polish.ui.CommandListener {
	public boolean focused;
	public int x;
	public int y;
	private int width;
	public int labelColor;
	private TextBox inputItem;
	private int renderMode;
	/**
	 * Maximum length given to the TextBox: 100 unless shrinkMaxSize sets 4, which affects only
	 * editors opened after that call.
	 */
	private int maxSize;
	private String label;
	private String value;
	public int constraints;
	private BasePanel owner;
	public int lineHeight;
	public int fieldWidth;

	public InputField(BasePanel owner, String defaultValue, String fieldLabel) {
		this.renderMode = 0;
		this.maxSize = 100;
		this.label = fieldLabel;
		this.value = defaultValue;
		this.focused = false;
		this.constraints = 0;
		this.owner = owner;
		// Box width is the default value's width plus 20, but at least 80; a default 30 pixels
		// wide gives 50, which is raised to 80.
		this.fieldWidth = GameConfig.smallFont.stringWidth(defaultValue) + 20;
		if (this.fieldWidth < 80)
			this.fieldWidth = 80;
		this.lineHeight = GameConfig.smallFontHeight + 5;
	}

	private void drawField(Graphics graphics, int originX, int originY) {
		graphics.setColor(this.labelColor);
		// The label sits at originX; the box starts labelWidth to its right, three pixels past the
		// end of the label.
		graphics.drawString(this.label, originX, this.lineHeight + originY - 2, 36);
		int labelWidth = graphics.getFont().stringWidth(this.label) + 3;
		String displayValue = this.value;
		// Password constraint: show the value masked
		if (65536 == this.constraints) {
			StringBuffer masked = new StringBuffer();
			// One asterisk per character, so a five-character value shows five asterisks.
			for (int i = displayValue.length(); i > 0; i--)
				masked.append('*');
			displayValue = masked.toString();
		}
		graphics.setColor(16777215);
		if (this.focused) {
			graphics.setColor(16751616);
		}
		graphics.fillRect(labelWidth + originX, originY, this.fieldWidth, this.lineHeight);
		graphics.setColor(0);
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		// The text is clipped to a box two pixels narrower than the field, so long values stay
		// inside the border; the caller's clip is saved first and restored afterwards.
		int[] box = UiUtils.intersectRect(clipX, clipY, clipWidth, clipHeight,
				labelWidth + originX, originY, this.fieldWidth - 2, this.lineHeight);
		graphics.setClip(box[0], box[1], box[2], box[3]);
		if (displayValue != null) {
			graphics.drawString(displayValue, labelWidth + originX + 4, this.lineHeight + originY - 2, 36);
		}
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		graphics.drawRect(labelWidth + originX, originY, this.fieldWidth, this.lineHeight);
		// handlePointer's hit area uses this width, so it covers the area measured by the most
		// recent paint.
		this.width = this.fieldWidth + labelWidth;
	}

	private void openEditor() {
		this.focused = true;
		int cons = this.constraints;
		// The masked constraint reaches the editor only when GameConfig.optionFlag is set;
		// otherwise constraint 0 is used.
		if (cons == 65536 && !GameConfig.optionFlag)
			cons = 0;
		this.inputItem = new TextBox("输入", "", this.maxSize, cons);
		this.inputItem.text.setText(this.value);
		this.inputItem.addCommand(new de.enough.polish.ui.Command("确认", 4, 1));
		this.inputItem.addCommand(new de.enough.polish.ui.Command("返回", 2, 0));
		this.inputItem.setCommandListener(this);
		GameMidlet.display.setCurrent(this.inputItem);
	}

	public final void shrinkMaxSize() {
		this.maxSize = 4;
	}

	public final void paint(Graphics graphics) {
		switch (this.renderMode) {
			case 0:
				this.drawField(graphics, this.x, this.y);
				break;
			default:
				this.drawField(graphics, this.x, this.y);
		}
	}

	@Override
	public final void commandAction(de.enough.polish.ui.Command command, Displayable displayable) {
		if (command.getCommandType() == 4) {
			this.value = this.inputItem.getString();
		}
		GameMidlet.display.setCurrent(GameMidlet.gameCanvas);
		this.owner.show();
	}

	public final boolean handleKey(int keyCode) {
		boolean handled = false;
		if (keyCode == 8) {
			handled = true;
			this.openEditor();
			this.value = this.inputItem.getString();
		}
		return handled;
	}

	public final boolean handlePointer(int touchX, int touchY) {
		if (!UiUtils.containsPoint(touchX, touchY, this.x, this.y, this.width, this.lineHeight)) {
			return false;
		}
		this.openEditor();
		return true;
	}

	public final String getValue() {
		return this.value;
	}

	@Override
	public final String toString() {
		// FieldPanel finds fields by searching toString for this string, so changing it makes
		// FieldPanel ignore these fields.
		return "MyTextField";
	}
}
