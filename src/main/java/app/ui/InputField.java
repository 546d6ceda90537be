package app.ui;

import app.ui2.UiUtils;
import com.game.GameConfig;
import com.brivira.ajqx.GameMidlet;
import de.enough.polish.android.c.f_2;
import de.enough.polish.b.ag;
import de.enough.polish.b.q;

public final class InputField implements de.enough.polish.b.l {
	public boolean focused;
	public int x;
	public int y;
	private int width;
	public int height;
	private ag inputItem;
	private int renderMode;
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
		this.fieldWidth = GameConfig.smallFont.a(defaultValue) + 20;
		if (this.fieldWidth < 80)
			this.fieldWidth = 80;
		this.lineHeight = GameConfig.smallFontHeight + 5;
	}

	private void drawField(f_2 graphics, int originX, int originY) {
		graphics.a(this.height);
		graphics.a(this.label, originX, this.lineHeight + originY - 2, 36);
		int labelWidth = graphics.b().a(this.label) + 3;
		String displayValue = this.value;
		// Password constraint: show the value masked
		if (65536 == this.constraints) {
			StringBuffer masked = new StringBuffer();
			for (int i = displayValue.length(); i > 0; i--)
				masked.append('*');
			displayValue = masked.toString();
		}
		graphics.a(16777215);
		if (this.focused) {
			graphics.a(16751616);
		}
		graphics.d(labelWidth + originX, originY, this.fieldWidth, this.lineHeight);
		graphics.a(0);
		int attr1 = graphics.d();
		int attr2 = graphics.e();
		int attr3 = graphics.f();
		int attr4 = graphics.g();
		int[] box = UiUtils.intersectRect(attr1, attr2, attr3, attr4,
				labelWidth + originX, originY, this.fieldWidth - 2, this.lineHeight);
		graphics.b(box[0], box[1], box[2], box[3]);
		if (displayValue != null) {
			graphics.a(displayValue, labelWidth + originX + 4, this.lineHeight + originY - 2, 36);
		}
		graphics.b(attr1, attr2, attr3, attr4);
		graphics.e(labelWidth + originX, originY, this.fieldWidth, this.lineHeight);
		this.width = this.fieldWidth + labelWidth;
	}

	private void openEditor() {
		this.focused = true;
		int cons = this.constraints;
		if (cons == 65536 && !GameConfig.optionFlag)
			cons = 0;
		this.inputItem = new ag("输入", "", this.maxSize, cons);
		this.inputItem.b.setText(this.value);
		this.inputItem.a(new de.enough.polish.b.k("确认", 4, 1));
		this.inputItem.a(new de.enough.polish.b.k("返回", 2, 0));
		this.inputItem.a(this);
		GameMidlet.polishMidlet.a(this.inputItem);
	}

	public final void shrinkMaxSize() {
		this.maxSize = 4;
	}

	public final void paint(f_2 graphics) {
		switch (this.renderMode) {
			case 0:
				this.drawField(graphics, this.x, this.y);
				break;
			default:
				this.drawField(graphics, this.x, this.y);
		}
	}

	@Override
	public final void a(de.enough.polish.b.k command, q displayable) {
		if (command.b() == 4) {
			this.value = this.inputItem.b();
		}
		GameMidlet.polishMidlet.a(GameMidlet.gameCanvas);
		this.owner.show();
	}

	public final boolean handleKey(int keyCode) {
		boolean handled = false;
		if (keyCode == 8) {
			handled = true;
			this.openEditor();
			this.value = this.inputItem.b();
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
		return "MyTextField";
	}
}
