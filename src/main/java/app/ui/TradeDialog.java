package app.ui;

import app.game.GameStage;
import app.game.Item;
import app.game.Player;
import app.item.ItemSlot;
import app.ui2.ImageUtil;
import app.ui2.UiUtils;
import com.game.GameConfig;
import de.enough.polish.android.lcdui.Graphics;

/**
 * Lets the player pick a quantity, either to buy an Item (mode 1) or to sell from an ItemSlot
 * (mode 2). initLayout fixes the prices and all positions once, and both paint and onPointer use
 * them, so the drawn arrows and their touch areas line up. Arrow keys and arrow taps change count
 * within 1 to 100 when buying, or 1 to the slot's count when selling, wrapping at each end. Each
 * change updates totalPrice and totalText; commit then applies the trade to the hero's bag and
 * gold.
 */
public final class TradeDialog extends BasePanel {
	/**
	 * Largest count when buying; when selling, the slot's count is the limit instead.
	 */
	private static final int MAX_AMOUNT = 100;
	final String LABEL_AMOUNT = "数量：";
	final String LABEL_TOTAL = "合计：";
	final String SUFFIX_UNIT = "两";
	public int count;
	public int textX;
	public int textY;
	public Item item;
	int totalPrice;
	de.enough.polish.android.lcdui.Image arrowImage;
	ItemSlot slot;
	int mode;
	int rowX;
	int rowHeight;
	int arrowX;
	int arrowWidth;
	int unitPrice;
	int arrowHeight;
	int numberWidth;
	int amountLabelWidth;
	int totalLabelWidth;
	int totalTextWidth;
	int rightX;
	Player player;
	int arrowY;
	String totalText;
	String actionLabel;

	public TradeDialog() {
		this.unitPrice = 0;
		this.rowHeight = 0;
	}

	public TradeDialog(Item item) {
		super(GameConfig.tradeDialogWidth, GameConfig.tradeDialogHeight);
		this.unitPrice = 0;
		this.rowHeight = 0;
		this.mode = 1;
		this.parentPanel = null;
		this.item = item;
		this.initLayout();
	}

	public TradeDialog(BasePanel parent, ItemSlot slot) {
		super(GameConfig.tradeDialogWidth, GameConfig.tradeDialogHeight);
		this.unitPrice = 0;
		this.rowHeight = 0;
		this.slot = slot;
		this.mode = 2;
		this.parentPanel = parent;
		// The sold item is read from the slot, so the slot must hold an item.
		this.item = this.slot.item;
		this.initLayout();
	}

	private void initLayout() {
		this.count = 1;
		this.setButtons(8, 1);
		this.type = 0;
		if (this.mode == 1) {
			this.actionLabel = "购买";
		} else if (this.mode == 2) {
			this.actionLabel = "出售";
		}
		if (this.mode == 1) {
			// Buying charges price per item; selling pays sellPrice per item.
			this.unitPrice = this.item.price;
		} else {
			this.unitPrice = this.item.sellPrice;
		}
		this.totalText = new StringBuilder(String.valueOf(this.unitPrice)).append(SUFFIX_UNIT).toString();
		this.totalPrice = this.unitPrice;
		this.textX = this.panelX + 25;
		this.textY = this.panelY + 35;
		if (this.arrowImage == null) {
			this.arrowImage = ImageUtil.loadImage("ui_cjt3", true);
			// The arrow image holds two frames side by side, so arrowWidth is half its width;
			// frame 0 is drawn left of the number and frame 1 to its right.
			this.arrowWidth = this.arrowImage.getWidth() / 2;
			this.arrowHeight = this.arrowImage.getHeight();
		}
		this.player = GameStage.hero;
		this.arrowX = GameConfig.screenWidth / 2 + 2;
		// The number column is sized for "1000", so the row keeps its width as count changes.
		this.numberWidth = GameConfig.smallFont.stringWidth("1000");
		this.amountLabelWidth = GameConfig.smallFont.stringWidth(LABEL_AMOUNT);
		this.totalLabelWidth = GameConfig.smallFont.stringWidth(LABEL_TOTAL);
		this.totalTextWidth = GameConfig.smallFont.stringWidth(this.totalText);
		this.rightX = this.arrowX + this.arrowWidth + this.numberWidth;
		// The arrows sit on the third text line and are centered vertically on it when they are
		// shorter than the font.
		this.arrowY = this.textY + GameConfig.smallFontHeight * 2;
		if (this.arrowHeight < GameConfig.smallFontHeight)
			this.arrowY += GameConfig.smallFontHeight / 2 - this.arrowHeight / 2;
		// Centers the label, the number and both arrows on the screen. Example: a 40-pixel label,
		// 32-pixel number and 16-pixel arrows total 104, so rowX is half the screen width minus
		// 52.
		this.rowX = GameConfig.screenWidth / 2 - (this.amountLabelWidth + this.numberWidth + this.arrowWidth * 2) / 2;
		// Row height is the larger of the arrow height and the font height.
		this.rowHeight = this.arrowHeight;
		if (GameConfig.smallFontHeight > this.rowHeight)
			this.rowHeight = GameConfig.smallFontHeight;
	}

	private void commit() {
		// A pending tip absorbs the commit, so the first press only dismisses it.
		if (this.tipText != null) {
			this.tipText = null;
		} else if (this.mode == 1) {
			// Affordability is checked against the whole totalPrice before any item is added;
			// spent then adds price for each item that actually went in.
			if (this.player.coin >= this.totalPrice) {
				int bought = 0;
				int spent = 0;
				int result = 1;
				// Items are added one by one until the bag is full
				for (int i = 0; i < this.count; i++) {
					result = GameStage.hero.useItem(this.item, 1, 1);
					if (result > 0) {
						bought++;
						spent += this.item.price;
					}
					if (result == -2)
						break;
				}
				if (result == -1) {
					// Items added before the failed attempt are still paid for.
					this.player.addGold(-spent);
					this.showTip("购买失败!");
				} else if (result == -2) {
					if (spent > 0) {
						this.player.addGold(-spent);
						this.showTip("成功购买" + bought + "个" + this.item.name + ",包裹已满!");
					} else {
						this.showTip("包裹已满!");
					}
				} else {
					this.player.addGold(-spent);
					this.showTip("购买成功!");
				}
			} else {
				this.showTip("银两不足!");
			}
			this.close();
		} else if (this.mode == 2 && this.slot != null) {
			// Selling removes count from the slot, pays totalPrice, and closes the parent panel as
			// well as this one.
			ItemSlot.addCount(this.slot, -this.count);
			this.player.addGold(this.totalPrice);
			this.parentPanel.close();
			this.parentPanel = null;
			this.close();
			this.showTip("获得" + this.totalPrice + "银两!");
		}
	}

	@Override
	public final void onKey(int keyCode, int gameAction) {
		if (gameAction == 99) {
			this.commit();
		} else if (gameAction == 98) {
			if (this.tipText != null)
				this.tipText = null;
			this.close();
		} else {
			if (gameAction == 8) {
				this.commit();
			} else if (gameAction == 5) {
				this.count++;
				if (this.mode == 2) {
					// Example: selling from a slot of 3 at count 3, the next increase gives 4,
					// which wraps back to 1.
					if (this.count > this.slot.count)
						this.count = 1;
					this.totalPrice = this.item.sellPrice * this.count;
				} else {
					if (this.count > MAX_AMOUNT)
						this.count = 1;
					this.totalPrice = this.item.price * this.count;
				}
			} else if (gameAction == 2) {
				this.count--;
				if (this.mode == 2) {
					if (this.count <= 0)
						this.count = this.slot.count;
					this.totalPrice = this.item.sellPrice * this.count;
				} else {
					// Decreasing below 1 wraps to the top value: 100 when buying, the slot's count
					// when selling.
					if (this.count <= 0)
						this.count = MAX_AMOUNT;
					this.totalPrice = this.item.price * this.count;
				}
			}
			// Rebuilt after every action that is not confirm or cancel, so the displayed total
			// follows count.
			this.totalText = new StringBuilder(String.valueOf(this.totalPrice)).append(SUFFIX_UNIT).toString();
			this.totalTextWidth = GameConfig.smallFont.stringWidth(this.totalText);
		}
	}

	@Override
	public final void paint(Graphics graphics) {
		int y = this.textY;
		UiUtils.drawAkuangPanel(graphics, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
		graphics.setColor(1192744);
		// Rows are centered on the screen width rather than the panel: the action label, the item
		// name, the amount row and then the total.
		graphics.drawString(this.actionLabel, GameConfig.screenWidth / 2 - GameConfig.smallFont.stringWidth(this.actionLabel) / 2, y, 20);
		y += GameConfig.smallFontHeight;
		graphics.setColor(15730953);
		graphics.drawString(this.item.name, GameConfig.screenWidth / 2 - GameConfig.smallFont.stringWidth(this.item.name) / 2, y, 20);
		y += GameConfig.smallFontHeight;
		graphics.setColor(1192744);
		graphics.drawString(LABEL_AMOUNT, this.rowX, y + this.rowHeight / 2 - GameConfig.smallFontHeight / 2, 20);
		ImageUtil.drawClipped(graphics, this.arrowImage, this.rowX + this.amountLabelWidth, this.arrowY, 2, 1, 0, 0);
		// The count is centered inside the fixed number column between the two arrows.
		graphics.drawString(Integer.toString(this.count), this.rowX + this.amountLabelWidth + this.arrowWidth + this.numberWidth / 2 - GameConfig.smallFont.stringWidth(Integer.toString(this.count)) / 2, y + this.rowHeight / 2 - GameConfig.smallFontHeight / 2, 20);
		ImageUtil.drawClipped(graphics, this.arrowImage, this.rowX + this.amountLabelWidth + this.arrowWidth + this.numberWidth, this.arrowY, 2, 1, 1, 0);
		y += this.rowHeight + 5;
		int centerX = GameConfig.screenWidth / 2 - (this.totalLabelWidth + this.totalTextWidth) / 2;
		graphics.setColor(1192744);
		graphics.drawString(LABEL_TOTAL, centerX, y, 20);
		graphics.setColor(2167763);
		graphics.drawString(this.totalText, centerX + this.totalLabelWidth, y, 20);
		this.paintButtons(graphics, this.panelX + 20, this.panelY + this.panelHeight - 42 - 6, this.panelWidth - 40);
		this.drawTip(graphics);
	}

	@Override
	public final void onPointer(int touchX, int touchY) {
		if (this.tipText != null) {
			// A showing tip takes the touch and nothing else happens.
			this.tipText = null;
			return;
		}
		super.onPointer(touchX, touchY);
		if (this.pressState == 1) {
			// The first button commits through code 8; the second closes without trading.
			this.onKey(-1, 8);
		} else if (this.pressState == 2) {
			this.close();
		} else if (UiUtils.containsPoint(touchX, touchY, this.rowX + this.amountLabelWidth, this.arrowY, this.arrowWidth, this.arrowHeight)) {
			this.onKey(-1, 2);
		} else if (UiUtils.containsPoint(touchX, touchY, this.rowX + this.amountLabelWidth + this.arrowWidth + this.numberWidth, this.arrowY, this.arrowWidth, this.arrowHeight)) {
			this.onKey(-1, 5);
		}
	}
}
