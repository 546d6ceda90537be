/*
 * Volume panel that shows the level as five bars of rising height, each worth 20, plus a hint
 * line. Keys step the volume by 20. A tap on a bar sets the level, and the base class pointer
 * handling reports a close through pressState. paint works out the bar and button positions once,
 * on its first call, and onPointer hit-tests with the same geometry. Any input that leaves the
 * volume above zero calls playStageMusic.
 */
package app.screen;

import app.ui.BasePanel;
import app.ui2.SoundPlayer;
import app.ui2.TextUtil;
import app.ui2.UiUtils;

import com.game.GameConfig;

import de.enough.polish.android.lcdui.Font;
import de.enough.polish.android.lcdui.Graphics;

public final class SoundDialog extends BasePanel {
	public SoundDialog() {
		super(GameConfig.panelWidth, GameConfig.panelHeight);
		hintText = "(关闭声音可以提高游戏速度)";
		titleIndex = 2;
		soundOn = SoundPlayer.soundEnabled;
		this.setButtons(-1, 1);
	}

	@Override
	public final void onKey(int keyCode, int gameAction) {
		if(gameAction == 98) {
			this.close();
		}
		else {
			// Action 2 or key 52 lowers volume by 20. Action 5 or key 54 raises it.
			if(gameAction == 2 || keyCode == 52) {
				SoundPlayer.adjustVolume(-20);
			}
			else if(gameAction == 5 || keyCode == 54) {
				SoundPlayer.adjustVolume(20);
			}

			// This also runs for keys that change nothing, so any key press other than 98 restarts
			// the stage music while the volume is above zero.
			if(SoundPlayer.volume > 0) {
				SoundPlayer.playStageMusic();
			}
		}
	}

	@Override
	public final void paint(Graphics graphics) {
		super.paint(graphics);
		if(font == null) {
			font = graphics.getFont();
			panelFontHeight = font.getHeight();
		}

		// barX doubles as a not-yet-computed flag. The offsets centre the bars: five bars 40 apart
		// and 30 wide span 190 pixels (half is 95). The tallest bar, 84 pixels high, ends at the
		// panel centre, and every bar shares that bottom edge.
		if(barX == 0) {
			barX = GameConfig.panelX + GameConfig.panelWidth / 2 - 95;
			barY = GameConfig.panelY + GameConfig.panelHeight / 2 - 84;
		}

		// Integer division gives the number of lit bars. For example, volume 60 lights bars 0 to
		// 2.
		int filled = SoundPlayer.volume / 20;
		graphics.setColor(16777215);
		int bar;
		for(bar = 0; bar < 5; ++bar) {
			if(bar < filled) {
				graphics.setColor(8091720);
			}
			else {
				graphics.setColor(16777215);
			}

			// Bar b is 24 + 15b pixels tall and starts (4 - b) * 15 below barY, so every bar ends
			// at barY + 84.
			graphics.fillRect(barX + bar * 40, barY + (4 - bar) * 15, 30, bar * 15 + 24);
		}

		graphics.setColor(1192744);
		int textY = GameConfig.screenHeight / 2 + panelFontHeight;
		int maxWidth = GameConfig.panelWidth - 40;
		// The hint is rebuilt on every paint, wrapped in the markup that drawWrapped reads.
		hintBuffer = new StringBuffer("ds:" + hintText + "|");
		int hintWidth = font.stringWidth(hintText);
		// A hint narrower than panelWidth - 40 is centred at its own width. A wider one is wrapped
		// inside that limit.
		if(hintWidth <= maxWidth) {
			maxWidth = hintWidth;
		}

		TextUtil.drawWrapped(graphics, hintBuffer.toString(), GameConfig.panelX + GameConfig.panelWidth / 2 - maxWidth / 2, textY, maxWidth);
		graphics.setColor(16777215);
		if(yesX == 0) {
			yesX = GameConfig.panelX + 20;
			noX = GameConfig.panelX + GameConfig.panelWidth - font.stringWidth("否") - 20;
			buttonY = GameConfig.panelY + GameConfig.panelHeight - panelFontHeight;
		}
	}

	@Override
	public final void onRelease() {
		super.onRelease();
		font = null;
	}

	@Override
	public final void onPointer(int x, int y) {
		super.onPointer(x, y);
		// After base handling, pressState 2 closes like action 98.
		if(pressState == 2) {
			this.onKey(-1, 98);
		}
		else {
			int bar;
			for(bar = 0; true; ++bar) {
				if(bar < 5) {
					if(UiUtils.containsPoint(x, y, barX + bar * 40, barY + (5 - 1 - bar) * 15, 30, bar * 15 + 24)) {
						int level = (bar + 1) * 20;
						// Tapping a lit bar lowers the volume to that bar's lower edge, bar * 20.
						// From volume 100, tapping bar 1 asks for a change of -(5 - 1) * 20 = -80,
						// leaving 20. Tapping bar 0 this way mutes. An unlit bar raises the volume
						// to its top, (bar + 1) * 20.
						if(SoundPlayer.volume >= level) {
							SoundPlayer.adjustVolume(-((SoundPlayer.volume / 20 - bar) * 20));
						}
						else {
							SoundPlayer.setVolume(level);
						}

						break;
					}

					continue;
				}

				break;
			}
		}

		// This check runs even after a close, because the close path falls through to it.
		if(SoundPlayer.volume > 0) {
			SoundPlayer.playStageMusic();
		}
	}

	Font font;
	int barX;
	int barY;
	int yesX;
	int noX;
	int buttonY;
	boolean soundOn;
	String hintText;
	StringBuffer hintBuffer;
}
