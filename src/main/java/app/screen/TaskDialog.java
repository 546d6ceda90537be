/*
 * Panel of 360 by 200 pixels that announces a new task. It shows a heading, a title centred on the
 * screen, a one-pixel rule and a wrapped body, taken from the page text of the game stage's data
 * store. Action 98 or a pointer release reported as pressState 2 closes it.
 */
package app.screen;

import app.game.GameStage;
import app.ui.BasePanel;
import app.ui2.TextUtil;

import com.game.GameConfig;

import de.enough.polish.android.lcdui.Graphics;

public final class TaskDialog extends BasePanel {
	int textX;
	int textY;
	public int mode;
	String[] lines;

	public TaskDialog() {
		
	}

	public TaskDialog(byte mode) {
		super(360, 200);
		// Text starts 25 pixels right of the panel's left edge and 53 pixels below its top.
		this.textX = this.panelX + 25;
		this.textY = this.panelY + 35 + 18;
		this.mode = 1;
		switch(this.mode) {
			case 1:
				{
					this.setButtons(-1, 7);
					// The text is fetched once, when the panel is built. Entry 0 is drawn as the
					// title and entry 1 as the wrapped body.
					lines = GameStage.instance.dataStore.getPageText();
					break;
				}
		}
	}

	@Override
	public final void onKey(int keyCode, int gameAction) {
		if(gameAction == 98) {
			this.close();
		}
	}

	@Override
	public final void paint(Graphics graphics) {
		super.paint(graphics);
		switch(this.mode) {
			case 1:
				{
					// With fewer than two entries, only the base panel is drawn, which avoids
					// indexing past the array.
					if(lines == null || lines.length < 2) {
						break;
					}

					graphics.setColor(1192744);
					graphics.drawString("新的任务:", this.textX, this.textY, 20);
					graphics.setColor(15730953);
					graphics.drawString(lines[0], GameConfig.screenWidth / 2 - GameConfig.smallFont.stringWidth(lines[0]) / 2, this.textY, 20);
					graphics.setColor(0);
					// The rule sits 2 pixels below the title row and the body starts 6 below it.
					// With smallFontHeight 12 these are textY + 14 and textY + 18.
					graphics.fillRect(this.textX, this.textY + GameConfig.smallFontHeight + 2, this.panelWidth - 50, 1);
					graphics.setColor(1192744);
					TextUtil.drawWrapped(graphics, lines[1], this.textX, this.textY + GameConfig.smallFontHeight + 6, this.panelWidth - 50);
					break;
				}
		}
	}

	@Override
	public final void onPointer(int x, int y) {
		super.onPointer(x, y);
		if(this.pressState != 1 && this.pressState == 2) {
			this.close();
		}
	}
}
