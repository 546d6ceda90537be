/*
 * A full-screen modal panel whose behaviour depends on the mode passed to the constructor. Mode 2
 * asks about sound and then opens the main menu. Mode 6 is a two-step exit prompt whose second
 * step ends the game. Modes 3, 4 and 7 just close, and mode 1 closes on action 98 after reshowing
 * any parent panel. Keys and touch share one path, because onPointer turns taps on the two bottom
 * corners into onKey calls with action 99 or 98. paint draws according to mode: mode 0 draws the
 * splash and mode 1 switches the canvas to a game stage.
 */
package app.screen;

import app.game.Effects;
import app.game.GameStage;
import app.ui.BasePanel;
import app.ui2.ImageUtil;
import app.ui2.SoundPlayer;
import app.ui2.TextUtil;
import app.ui2.UiUtils;

import com.game.GameCanvasBase;
import com.game.GameConfig;
import com.game.LogoStage;
import com.game.MainMenuStage;
import com.brivira.ajqx.GameMidlet;

import de.enough.polish.android.lcdui.Font;
import de.enough.polish.android.lcdui.Graphics;
import de.enough.polish.android.lcdui.Image;

public final class ExitDialog extends BasePanel {
	public ExitDialog(int mode) {
		super(GameConfig.screenWidth, GameConfig.screenHeight);
		this.mode = -1;
		message = "确定退出?";
		parentPanel = null;
		this.mode = mode;
		if(painter == null) {
			painter = new Effects();
		}

		// Only mode 6 draws iconImage, so only that mode loads it, caching its size so paint can
		// centre it without asking again.
		if(mode == 6) {
			iconImage = ImageUtil.loadImage("ui_exit");
			iconWidth = iconImage.getWidth();
			iconHeight = iconImage.getHeight();
		}
		else if(mode == 3 || mode == 4) {
			initCache();
		}

		yesLabel = "是";
		noLabel = "否";
		// The label texts swap places under forceFullScreen, and onPointer swaps the corner
		// actions in the same case, so the text "是" always sits over the corner that sends action
		// 99.
		if(GameCanvasBase.forceFullScreen) {
			yesLabel = "否";
			noLabel = "是";
		}
	}

	@Override
	public final void onPointerReleased() {
	}

	@Override
	public final void onKeyReleased() {
	}

	@Override
	public final void onPointerDragged(int x, int y) {
	}

	@Override
	public final void onKey(int keyCode, int gameAction) {
		switch(mode) {
			case 1:
				{
					// Mode 1 reacts only to action 98. Both branches pop and release the dialog,
					// but the parent is shown first so it is on screen once this one is gone.
					if(gameAction == 98) {
						if(parentPanel != null) {
							parentPanel.show();
							BasePanel.getTopScreen().popScreen(this);
							this.onRelease();
						}
						else {
							BasePanel.getTopScreen().popScreen(this);
							this.onRelease();
						}
					}

					break;
				}
			case 2:
				{
					// Action 99 turns sound on at volume 100 and action 98 mutes it. Both then open
					// the main menu.
					if(gameAction == 99) {
						SoundPlayer.volume = 100;
						SoundPlayer.setEnabled(true);
						SoundPlayer.playStageMusic();
						this.close();
						MainMenuStage menu = new MainMenuStage(((byte)0));
						GameMidlet.getInstance();
						GameMidlet.gameCanvas.setScene(menu);
					}
					else if(gameAction == 98) {
						SoundPlayer.volume = 0;
						SoundPlayer.setEnabled(false);
						this.close();
						MainMenuStage menu = new MainMenuStage(((byte)0));
						GameMidlet.getInstance();
						GameMidlet.gameCanvas.setScene(menu);
					}

					break;
				}
			case 3:
			case 4:
				{
					if(gameAction == 99 || gameAction == 98) {
						this.close();
					}

					break;
				}
			case 6:
				{
					if(gameAction == 99) {
						// On the first confirm (state 0), mode 6 does not exit. It moves to a
						// second page, with a markup message that paint wraps and new labels,
						// swapped again under forceFullScreen. A confirm on that page opens a web
						// page and destroys the game.
						if(state == 0) {
							state = 1;
							message = "ds:br更多精彩游戏|ds:br尽在游戏频道|";
							yesLabel = "更多";
							noLabel = "退出";
							if(GameCanvasBase.forceFullScreen) {
								yesLabel = "退出";
								noLabel = "更多";
							}
						}
						else {
							UiUtils.openUrl("http://mm.10086.cn/");
							GameMidlet.getInstance();
							GameMidlet.destroyGame();
						}
					}
					else if(gameAction == 98) {
						this.close();
						// Action 98 only dismisses the prompt on the first page. On the second
						// page it also destroys the game, so both buttons end the game there.
						if(state == 1) {
							GameMidlet.getInstance();
							GameMidlet.destroyGame();
						}
					}

					break;
				}
			case 7:
				{
					// Actions 8, 99 and 98 close the dialog. Any other action is ignored.
					if(gameAction != 8 && gameAction != 99) {
						if(gameAction == 98) {
							this.close();
						}

						break;
					}

					this.close();
					break;
				}
			default:
				{
					break;
				}
		}
	}

	@Override
	public final void onPointer(int x, int y) {
		// Each hit box is an 86 by 42 pixel corner on the bottom edge, with the left one checked
		// first. The key code is passed as -1 because onKey only looks at the action.
		if(UiUtils.containsPoint(x, y, 0, GameConfig.screenHeight - 42, 86, 42)) {
			if(GameCanvasBase.forceFullScreen) {
				this.onKey(-1, 98);
			}
			else {
				this.onKey(-1, 99);
			}
		}
		else if(UiUtils.containsPoint(x, y, GameConfig.screenWidth - 86, GameConfig.screenHeight - 42, 86, 42)) {
			if(GameCanvasBase.forceFullScreen) {
				this.onKey(-1, 99);
			}
			else {
				this.onKey(-1, 98);
			}
		}
	}

	@Override
	public final void paint(Graphics graphics) {
		// The font comes from the first Graphics seen and is kept, so later stringWidth calls and
		// the bottom-row label position reuse the same metrics.
		if(font == null) {
			font = graphics.getFont();
			fontHeight = font.getHeight();
		}

		switch(mode) {
			case 0:
				{
					LogoStage.drawSplash(graphics);
					break;
				}
			case 1:
				{
					GameStage stage = new GameStage();
					stage.setNewGame(false);
					GameMidlet.getInstance();
					GameMidlet.gameCanvas.setScene(stage);
					break;
				}
			case 2:
				{
					if(font == null) {
						font = graphics.getFont();
						fontHeight = font.getHeight();
					}

					graphics.setColor(0);
					graphics.fillRect(0, 0, panelWidth, panelHeight);
					graphics.setColor(16777215);
					Effects.drawSnowfall(graphics);
					int textY = panelHeight;
					// The combined title and message block is centred vertically and the text sits
					// at its lower edge. For example, with panelHeight 320, titleHeight2 20 and
					// messageHeight 30, this gives 160 - 25 + 30 = 165.
					textY = textY / 2 - (titleHeight2 + messageHeight) / 2 + messageHeight;
					graphics.setColor(16777215);
					// The anchor 20 is the lcdui TOP plus LEFT (16 + 4), so x is the left edge,
					// found by subtracting half the string width from the centre.
					graphics.drawString("打开声音？", panelWidth / 2 - font.stringWidth("打开声音？") / 2, textY, 20);
					graphics.drawString(yesLabel, 0, panelHeight - fontHeight, 20);
					graphics.drawString(noLabel, GameConfig.screenWidth - font.stringWidth("否"), panelHeight - fontHeight, 20);
					break;
				}
			case 6:
				{
					graphics.setColor(0);
					graphics.fillRect(0, 0, panelWidth, panelHeight);
					graphics.setColor(16777215);
					graphics.drawImage(iconImage, panelWidth / 2 - iconWidth / 2, panelHeight / 2 - iconHeight / 2);
					// State 0 draws the message as one centred line. State 1 wraps the markup
					// message into a column whose width is measured once from one of its lines.
					if(state == 0) {
						graphics.drawString(message, panelWidth / 2 - font.stringWidth(message) / 2, panelHeight / 2 - fontHeight / 2, 20);
					}
					else if(state == 1) {
						if(textWidth == 0) {
							textWidth = font.stringWidth("更多精彩游戏");
						}

						// The wrapped block starts one and a half font heights above the screen
						// centre. With screenHeight 320 and fontHeight 16, that is y = 160 - 24 =
						// 136.
						TextUtil.drawWrapped(graphics, message, GameConfig.screenWidth / 2 - textWidth / 2, GameConfig.screenHeight / 2 - fontHeight * 3 / 2, textWidth);
					}

					graphics.drawString(yesLabel, 0, panelHeight - fontHeight, 20);
					graphics.drawString(noLabel, panelWidth - font.stringWidth(noLabel), panelHeight - fontHeight, 20);
					break;
				}
			default:
				{
					break;
				}
		}
	}

	@Override
	public final void onRelease() {
		super.onRelease();
		// Dropping the image and message lets them be reclaimed while the panel object may still
		// be referenced.
		iconImage = null;
		message = null;
	}

	/**
	 * Only mode 6 uses state: 0 is the first confirm page and 1 is the second page.
	 */
	int state;
	int fontHeight;
	Font font;
	int textWidth;
	int messageHeight;
	int titleHeight2;
	private int mode;
	String message;
	Effects painter;
	private Image iconImage;
	int iconWidth;
	int iconHeight;
	String yesLabel;
	String noLabel;
}
