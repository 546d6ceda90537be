/*
 * Lays out InputField rows in a 320x160 dialog and passes keys and touches to them. addField
 * stacks each text field below the last one. focusIndex records which field is focused, and
 * setFieldEditable keeps each field's focused flag in step with it. While popupText is showing,
 * any key or touch only dismisses it. Otherwise the two bottom buttons, or gameAction codes 99 and
 * 98, are reported through listener before the fields get the input.
 */
package app.ui;

import app.ui2.UiUtils;
import com.game.ScreenManager;
import de.enough.polish.android.lcdui.Graphics;

import java.util.Vector;

public final class FieldPanel extends BasePanel {
	private static final int MARGIN = 20;
	private static final int TOP_OFFSET = 18;
	private static final int FIELD_GAP = 28;
	private static final int BTN_W = 86;
	private static final int BTN_H = 42;
	private static final int DIALOG_W = 320;
	private static final int DIALOG_H = 160;

	public String popupText;
	public Vector fields = new Vector();
	public String formTitle;
	public ScreenManager scene;
	public int nextFieldY;
	/**
	 * Index in fields of the focused field; it stays -1 until addField gives focus to a text
	 * field.
	 */
	private int focusIndex = -1;
	public SelectListener listener;

	public FieldPanel() {
	}

	public FieldPanel(ScreenManager scene, String title) {
		super(DIALOG_W, DIALOG_H);
		this.formTitle = title;
		this.scene = scene;
		// The first field's top sits 46 pixels below the panel top (18 + 28); addField then moves
		// nextFieldY down by each field's lineHeight.
		this.nextFieldY = this.panelY + TOP_OFFSET + FIELD_GAP;
	}

	/**
	 * Returns 1 when index is in range and the element carries the text-field marker, and -1
	 * otherwise; callers test the result with > 0.
	 */
	private int setFieldEditable(int index, boolean editable) {
		if (index > this.fields.size() - 1 || index < 0)
			return -1;
		Object field = this.fields.elementAt(index);
		// Text fields are recognised by their toString marker
		if (field.toString().indexOf("MyTextField") >= 0) {
			((InputField) field).focused = editable;
			return 1;
		}
		return -1;
	}

	@Override
	public final void onKeyReleased() {
	}

	@Override
	public final void onKey(int keyCode, int gameAction) {
		if (this.popupText != null) {
			this.popupText = null;
			return;
		}
		if (gameAction == 99) {
			if (this.listener != null)
				this.listener.onSelect(gameAction);
		} else if (gameAction == 98) {
			close();
			this.listener.onSelect(gameAction);
			return;
		}
		if (gameAction == 8) {
			for (int i = 0; i < this.fields.size(); i++) {
				InputField field = (InputField) this.fields.elementAt(i);
				// A field is offered the key only when it already holds focus.
				boolean consumed = i == this.focusIndex && field.handleKey(gameAction);
				if (consumed && this.focusIndex != i) {
					setFieldEditable(this.focusIndex, false);
					this.focusIndex = i;
				}
			}
		}
	}

	@Override
	public final void paint(Graphics graphics) {
		graphics.getFont();
		super.paint(graphics);
		if (this.fields.size() > 0) {
			for (int i = 0; i < this.fields.size(); i++) {
				Object element = this.fields.elementAt(i);
				if (element.toString().indexOf("MyTextField") >= 0) {
					InputField field = (InputField) element;
					field.paint(graphics);
				}
			}
		}
		if (this.popupText != null)
			UiUtils.drawMessageBox(graphics, this.popupText);
	}

	@Override
	public final void onPointerReleased() {
	}

	/**
	 * Components without the marker are not stored, but the focus step below still runs for them.
	 * Example: the first text field goes to index 0, setFieldEditable(0, true) returns 1, and
	 * focus becomes 0; a later field that arrives already focused takes focus from the current
	 * one.
	 */
	public final void addField(Object fieldComponent) {
		if (fieldComponent == null)
			return;
		boolean focused = false;
		if (fieldComponent.toString().indexOf("MyTextField") >= 0) {
			this.fields.addElement(fieldComponent);
			InputField field = (InputField) fieldComponent;
			// Fields are indented 40 pixels (twice MARGIN) from the panel's left edge.
			field.x = this.panelX + MARGIN * 2;
			field.y = this.nextFieldY;
			this.nextFieldY = this.nextFieldY + field.lineHeight;
			focused = field.focused;
		}
		if (this.focusIndex < 0) {
			int lastIndex = this.fields.size() - 1;
			if (setFieldEditable(lastIndex, true) > 0)
				this.focusIndex = lastIndex;
		} else if (focused) {
			setFieldEditable(this.focusIndex, false);
			this.focusIndex = this.fields.size() - 1;
		}
	}

	@Override
	public final void onPointer(int touchX, int touchY) {
		if (this.popupText != null) {
			this.popupText = null;
			return;
		}
		boolean eventHandled;
		// The confirm button is 86x42 at the bottom-left, 20 pixels in and 6 pixels above the
		// bottom; if listener is null, the touch falls through to the fields.
		eventHandled = UiUtils.containsPoint(touchX, touchY,
				this.panelX + MARGIN, this.panelY + this.panelHeight - 6 - BTN_H,
				BTN_W, BTN_H);
		if (eventHandled) {
			if (this.listener != null) {
				this.listener.onSelect(99);
				return;
			}
		} else {
			// The cancel button mirrors it at the bottom-right, and the panel closes before
			// listener receives 98.
			eventHandled = UiUtils.containsPoint(touchX, touchY,
					this.panelX + this.panelWidth - MARGIN - BTN_W,
					this.panelY + this.panelHeight - 6 - BTN_H, BTN_W, BTN_H);
			if (eventHandled) {
				close();
				this.listener.onSelect(98);
				return;
			}
		}
		for (int i = 0; i < this.fields.size(); i++) {
			InputField field = (InputField) this.fields.elementAt(i);
			eventHandled = field.handlePointer(touchX, touchY);
			if (eventHandled && this.focusIndex != i) {
				setFieldEditable(this.focusIndex, false);
				this.focusIndex = i;
			}
		}
	}
}
