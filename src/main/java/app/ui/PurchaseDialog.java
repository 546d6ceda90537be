package app.ui;

import app.event.Event;
import app.game.GameStage;
import app.game.Item;
import app.game.PacketSender;
import app.ui2.TextUtil;
import app.ui2.UiUtils;
import com.game.GameConfig;
import com.game.MainMenuStage;
import com.brivira.ajqx.GameMidlet;
import com.brivira.ajqx.PurchaseManager;
import de.enough.polish.android.lcdui.Graphics;

import java.util.Vector;

/**
 * Shows a titled message in a scrollable box with confirm and cancel, and on confirm performs the
 * step chosen by action. For actions 10, 11 and 17, layoutText wraps the message into lines in
 * advance. For other actions, paint measures the text with TextUtil the first time it runs. Scroll
 * state lives in ScrollBar.offset: the key, tap and drag handlers change it and copy it into
 * scrollPos, the y at which the first text line is drawn. returnToMenu and sendRequested are
 * static, so every instance shares them.
 */
public final class PurchaseDialog extends BasePanel {
	public static boolean returnToMenu;
	public static boolean sendRequested;
	private static final int BODY_W_OFFSET = 50;
	public boolean closeOnTap;
	public int action;
	public int kind = 0;
	String message = "";
	StringBuffer text = new StringBuffer();
	int textWidth = 0;
	boolean busy;
	Item item;
	de.enough.polish.android.lcdui.Font font;
	Vector lines;
	int scrollPos;
	int contentHeight;
	int lineHeight;
	ScrollBar scrollBar;
	int boxHeight;
	int lineCount;
	int textX;

	public PurchaseDialog() {
	}

	/**
	 * Item form: action 13, so confirming calls useItem with this item. The box leaves 42 + 18
	 * pixels below the text, and it has to be set before layoutText runs.
	 */
	public PurchaseDialog(String title, String content, Item item) {
		super(GameConfig.panelWidth, GameConfig.panelHeight);
		this.setButtons(-1, 1);
		this.message = content;
		this.text.append(content);
		this.title = title;
		this.action = 13;
		this.parentPanel = null;
		this.scrollPos = this.contentY;
		this.boxHeight = this.panelY + this.panelHeight - this.contentY - 42 - 18;
		this.item = item;
		this.layoutText();
	}

	public PurchaseDialog(BasePanel parent, int cmd, String title, String content) {
		super(GameConfig.panelWidth, GameConfig.panelHeight);
		this.setButtons(-1, 1);
		this.message = content;
		this.text.append(content);
		this.title = title;
		this.action = cmd;
		this.parentPanel = parent;
		this.scrollPos = this.contentY;
		// Gives the same height as the first form, written relative to panelY.
		this.boxHeight = this.panelHeight - (this.contentY - this.panelY) - 42 - 18;
		this.layoutText();
	}

	public PurchaseDialog(int cmd, String title, String content, int width, int height) {
		super(width, height);
		this.setButtons(-1, 1);
		this.message = content;
		this.text.append(content);
		this.title = title;
		this.action = cmd;
		this.parentPanel = null;
		this.scrollPos = this.contentY;
		// Uses the given height and leaves 42 + 6 pixels below the text instead of 42 + 18.
		this.boxHeight = this.panelY + height - this.contentY - 42 - 6;
		this.layoutText();
	}

	private void layoutText() {
		// Wraps at the panel width less 50. If the lines are taller than the box, the width
		// shrinks by another 28 to clear the scroll bar, which paint places 28 pixels in from the
		// right edge. Example: a 300-pixel panel wraps at 250, or at 222 when the text overflows.
		this.textWidth = this.panelWidth - BODY_W_OFFSET;
		if (this.action == 10 || this.action == 11 || this.action == 17) {
			this.lines = UiUtils.wrapText(this.message, this.textWidth);
			this.contentHeight = this.lines.size() * GameConfig.smallFont.getHeight();
			if (this.contentHeight > this.boxHeight) {
				this.textWidth = this.textWidth - 8 - 20;
				this.lines = UiUtils.wrapText(this.message, this.textWidth);
				this.contentHeight = this.lines.size() * GameConfig.smallFont.getHeight();
			}
		}
	}

	@Override
	public final void onKeyReleased() {
	}

	private void onConfirm() {
		// With touch controls the right button must be shown, otherwise the left one
		if (!GameMidlet.getInstance().gameCanvas.forceFullScreen || this.rightButtonFrame != -1) {
			if (GameMidlet.getInstance().gameCanvas.forceFullScreen || this.leftButtonFrame != -1) {
				// kind and busy record the outcome: 14 and true on confirm, 15 and false on
				// cancel.
				this.kind = 14;
				this.busy = true;
				if (this.action == 16) {
					GameStage.instance.onSoftKey(0);
				} else if (this.action == 17) {
					sendRequested = true;
					this.closeAndReport();
				} else if (this.action == 3) {
					PurchaseManager.current.buyProduct("doubleH");
				} else if (this.action == 4) {
					PurchaseManager.current.buyProduct("sj_level");
				} else if (this.action == 5) {
					PurchaseManager.current.buyProduct("cash");
				} else if (this.action == 6) {
					PurchaseManager.current.buyProduct("kuchong");
				} else if (this.action == 13) {
					// useItem returns -1 or -2 for the two failures shown here; any other value is
					// treated as success.
					int result = GameStage.hero.useItem(this.item, this.item.quantity, 1);
					if (result == -1) {
						showTip("购买失败!");
					} else if (result == -2) {
						showTip("包裹已满!");
					} else {
						showTip("购买成功!");
					}
				} else if (returnToMenu) {
					if (UiUtils.hasValidCombination()) {
						GameStage.hero.revive();
					} else {
						MainMenuStage menu = new MainMenuStage();
						GameMidlet.gameCanvas.setScene(menu);
					}
				}
				// Every confirmed action ends by closing the dialog, including action 17, which
				// has already closed in closeAndReport.
				this.close();
			}
		}
	}

	/**
	 * Closes the dialog, then sends an Event of type 2048 through PacketSender; the caller sets
	 * sendRequested beforehand to record whether the dialog was confirmed.
	 */
	private void closeAndReport() {
		this.close();
		Event statusEvent = new Event();
		statusEvent.setType(2048);
		PacketSender.dispatch(statusEvent);
	}

	private void onCancel() {
		// With touch controls the left button must be shown, otherwise the right one
		if (GameMidlet.getInstance().gameCanvas.forceFullScreen || this.rightButtonFrame != -1) {
			if (!GameMidlet.getInstance().gameCanvas.forceFullScreen || this.leftButtonFrame != -1) {
				this.busy = false;
				this.kind = 15;
				// The dialog closes before any follow-up. returnToMenu is cleared before the scene
				// switch, so the flag does not carry into later dialogs.
				this.close();
				if (this.action == 16) {
					GameStage.instance.onSoftKey(98);
				}
				if (this.action == 17) {
					sendRequested = false;
					this.closeAndReport();
				}
				if (returnToMenu) {
					returnToMenu = false;
					MainMenuStage menu = new MainMenuStage((byte) 0);
					GameMidlet.getInstance().gameCanvas.setScene(menu);
				}
			}
		}
	}

	@Override
	public final void onKey(int keyCode, int gameAction) {
		if (gameAction == 99) {
			this.onConfirm();
		} else if (gameAction == 98) {
			this.onCancel();
		} else if (gameAction == 8) {
			if (this.closeOnTap)
				this.close();
		} else if (gameAction == 1 && this.scrollBar != null && this.scrollBar.scrollIndex > 0) {
			this.scrollBar.offset = this.scrollBar.offset + this.scrollBar.itemSize;
			this.scrollBar.setOffset(this.scrollBar.offset);
			this.scrollPos = this.scrollBar.offset;
		} else if (gameAction == 6 && this.scrollBar != null && this.scrollBar.scrollIndex < this.scrollBar.pageCount) {
			this.scrollBar.offset = this.scrollBar.offset - this.scrollBar.itemSize;
			this.scrollBar.setOffset(this.scrollBar.offset);
			this.scrollPos = this.scrollBar.offset;
		}
	}

	@Override
	public final void paint(Graphics graphics) {
		super.paint(graphics);
		// The font is captured on the first paint, so lineHeight and textX are zero before that;
		// the scroll bar is built after this step, so it receives the real lineHeight.
		if (this.font == null) {
			this.font = graphics.getFont();
			this.lineHeight = this.font.getHeight();
			this.textX = this.panelX + 25;
		}
		graphics.setColor(1192744);
		if (this.action == 10 || this.action == 11 || this.action == 17) {
			// The clip keeps drawing inside the text box, hiding lines scrolled above or below it.
			graphics.setClip(this.panelX, this.contentY, this.panelWidth, this.boxHeight);
			if (this.scrollBar == null)
				this.scrollBar = new ScrollBar(this.panelX + this.panelWidth - 20 - 8, this.contentY, this.contentHeight, this.boxHeight, this.lineHeight, this.scrollPos, this);
			if (this.scrollBar.pageCount > 0)
				this.scrollBar.paint(graphics);
			// Pre-wrapped lines are drawn downward from scrollPos, one lineHeight apart.
			int y = this.scrollPos;
			for (int i = 0; i < this.lines.size(); i++) {
				graphics.drawString((String) this.lines.elementAt(i), this.textX, y, 20);
				y += this.lineHeight;
			}
		} else {
			// A lineCount of 0 means the text is not measured yet, so this runs once unless the
			// text counts as zero lines; it repeats layoutText's 28-pixel narrowing when the text
			// overflows.
			if (this.lineCount == 0) {
				this.lineCount = TextUtil.countLines(this.text.toString(), this.textWidth);
				this.contentHeight = this.lineCount * this.lineHeight;
				if (this.contentHeight > this.boxHeight) {
					this.textWidth = this.textWidth - 8 - 20;
					this.lineCount = TextUtil.countLines(this.text.toString(), this.textWidth);
					this.contentHeight = this.lineCount * this.lineHeight;
				}
			}
			graphics.setClip(this.panelX, this.contentY, this.panelWidth, this.boxHeight);
			// The scroll bar is created once, from the sizes known at the first paint.
			if (this.scrollBar == null)
				this.scrollBar = new ScrollBar(this.panelX + this.panelWidth - 20 - 8, this.contentY, this.contentHeight, this.boxHeight, this.lineHeight, this.scrollPos, this);
			if (this.scrollBar.pageCount > 0) {
				this.scrollBar.paint(graphics);
				graphics.setColor(1192744);
				TextUtil.drawWrapped(graphics, this.text.toString(), this.textX, this.scrollPos, this.textWidth);
			} else if (this.action == 16) {
				if (this.lineCount == 1) {
					TextUtil.drawWrapped(graphics, this.text.toString(), this.textX, this.scrollPos, this.textWidth);
				} else {
					TextUtil.drawWrapped(graphics, this.text.toString(), this.textX, this.scrollPos, this.textWidth);
				}
			} else {
				TextUtil.drawWrapped(graphics, this.text.toString(), this.textX, this.scrollPos, this.textWidth);
			}
		}
		// Before returning, resets the clip to a panel-sized rectangle at the origin.
		graphics.setClip(0, 0, this.panelWidth, this.panelHeight);
	}

	@Override
	public final void onPointer(int touchX, int touchY) {
		super.onPointer(touchX, touchY);
		// After super.onPointer, a pressState of 1 confirms and 2 cancels.
		if (this.pressState == 1) {
			this.onConfirm();
		} else if (this.pressState == 2) {
			this.onCancel();
		} else {
			if (this.scrollBar != null) {
				// Regions 1 and 2 move offset by one item, and region 3 closes the dialog when
				// closeOnTap is set; scrollPos follows offset only when the bar has pages.
				int region = this.scrollBar.pointerRegion(touchX, touchY);
				if (region == 1) {
					this.scrollBar.offset = this.scrollBar.offset + this.scrollBar.itemSize;
				} else if (region == 2) {
					this.scrollBar.offset = this.scrollBar.offset - this.scrollBar.itemSize;
				} else if (this.closeOnTap && region == 3) {
					this.close();
				}
				if (this.scrollBar.pageCount > 0) {
					this.scrollPos = this.scrollBar.offset;
				}
			}
			// With closeOnTap set, any touch outside the two buttons closes the dialog, whatever
			// region it hit.
			if (this.closeOnTap)
				this.close();
		}
	}

	@Override
	public final void onPointerReleased() {
	}

	@Override
	public final void setPosition(int x, int y) {
		super.setPosition(x, y);
		// Moving the panel puts the text back at the top of the new content area, dropping any
		// scroll.
		this.scrollPos = this.contentY;
	}

	@Override
	public final void onPointerDragged(int x, int y) {
		if (this.scrollBar != null && this.scrollBar.pageCount > 0) {
			ScrollBar scrollBar = this.scrollBar;
			// A stepSize of 0 is excluded because the drag distance is divided by it below.
			if (scrollBar.pageCount > 0 && scrollBar.stepSize != 0) {
				// A lastPointerY of 0 means there is no earlier drag point, so the first event
				// only records y and scrolls nothing.
				if (scrollBar.lastPointerY == 0) {
					scrollBar.lastPointerY = y;
				}

				if (UiUtils.containsPoint(x, y, scrollBar.originX, scrollBar.originY, scrollBar.width, scrollBar.height)) {
					// Dragging on the thumb scrolls by whole steps, rounded up
					if (y > scrollBar.thumbTop && y <= scrollBar.thumbTop + scrollBar.thumbHeight) {
						int delta;
						// Example: with stepSize 5, a 12-pixel drag down gives 12 % 5 = 2, so
						// delta is 3 and offset falls by 3 items; dragging down lowers offset and
						// dragging up raises it.
						if (y > scrollBar.lastPointerY) {
							if ((y - scrollBar.lastPointerY) % scrollBar.stepSize == 0)
								delta = (y - scrollBar.lastPointerY) / scrollBar.stepSize;
							else
								delta = (y - scrollBar.lastPointerY) / scrollBar.stepSize + 1;

							scrollBar.offset = scrollBar.offset - delta * scrollBar.itemSize;
						} else if (y < scrollBar.lastPointerY) {
							if ((scrollBar.lastPointerY - y) % scrollBar.stepSize == 0)
								delta = (scrollBar.lastPointerY - y) / scrollBar.stepSize;
							else
								delta = (scrollBar.lastPointerY - y) / scrollBar.stepSize + 1;

							scrollBar.offset = scrollBar.offset + delta * scrollBar.itemSize;
						}
					}

					scrollBar.setOffset(scrollBar.offset);
				}

				// Updated on every drag event, even outside the bar, so each step is measured from
				// the previous event.
				scrollBar.lastPointerY = y;
			}

			this.scrollPos = this.scrollBar.offset;
		}
	}
}
