/*
 * Modal list dialog: a wrapped message above a column of selectable rows, laid out once in init
 * and centred on the screen. Selection moves with keys or taps. Confirming closes the dialog, runs
 * the action chosen at construction when the first row is selected, and always dispatches an
 * event. Mode 1 draws plain highlighted text rows, and mode 2 draws image buttons with arrows
 * beside the selected one.
 */
package app.ui;

import app.event.Event;
import app.game.PacketSender;
import app.game.GameStage;
import app.item.ItemSlot;
import app.screen.ExitDialog;
import app.ui2.ImageUtil;
import app.ui2.TextUtil;
import app.ui2.UiUtils;
import com.game.GameConfig;
import com.game.MainMenuStage;
import com.game.ScreenManager;
import de.enough.polish.android.lcdui.Graphics;
import de.enough.polish.android.lcdui.Image;

public final class ListDialog extends BasePanel
{
    /**
     * Static, so every ListDialog shares it and each init resets it to 0; a new dialog always
     * starts on the first row.
     */
    public static int selectedIndex = 0;
    int itemWidth;
    int itemHeight;
    int itemX;
    int itemY;
    int contentWidth;
    int contentX;
    int contentY;
    /**
     * Set only by the four-argument constructor; onConfirm acts on it only when row 0 is
     * confirmed, and the other constructors leave it 0, which matches no branch.
     */
    int action;
    /**
     * 1 from the two-argument constructor, 2 from the four-argument one, and 0 from the
     * no-argument one, which runs no init.
     */
    int mode;
    int textFullWidth;
    String text;
    String[] items;
    public int totalHeight;
    int itemCount;
    int lineCount;
    /**
     * Starts at 0, so the first tap on row 0 already confirms.
     */
    int lastSelected;
    public ActionListener listener;
    PurchaseDialog dialog;
    Image panelFrame;
    int frameSlice;
    int panelFrameHeight;
    Image itemImage;
    int itemImageWidth;
    int itemImageHeight;
    Image arrowImage;
    int arrowWidth;
    int arrowHeight;

    public ListDialog() {}

    public ListDialog(final String text, final String[] items) {
        this.mode = 1;
        this.init(text, items, GameConfig.listDialogWidth);
    }

    public ListDialog(final String text, final String[] items, final int panelWidth, final int action) {
        this.parentPanel = null;
        this.action = action;
        this.mode = 2;
        this.init(text, items, panelWidth);
    }

    private void init(final String text, final String[] items, final int panelWidth) {
        ListDialog.selectedIndex = 0;
        this.text = text;
        this.textFullWidth = GameConfig.smallFont.stringWidth(this.text);
        if (panelFrame == null) {
            panelFrame = ImageUtil.loadImage("ui_akuang2", true);
            frameSlice = panelFrame.getWidth() / 4;
            panelFrameHeight = panelFrame.getHeight();
        }
        if (itemImage == null) {
            itemImage = ImageUtil.loadImage("ui_bxz", true);
            itemImageWidth = itemImage.getWidth() / 2;
            itemImageHeight = itemImage.getHeight();
        }
        if (arrowImage == null) {
            arrowImage = ImageUtil.loadImage("ui_ajt", true);
            arrowWidth = arrowImage.getWidth();
            arrowHeight = arrowImage.getHeight();
        }
        this.panelWidth = panelWidth;
        this.panelX = GameConfig.screenWidth / 2 - this.panelWidth / 2;
        // Leaves a 25 px margin on each side for the text; mode 1 rows use the same width, while
        // mode 2 rows take the size of one frame of the item image.
        this.contentWidth = this.panelWidth - 50;
        this.itemWidth = this.itemImageWidth;
        this.itemHeight = this.itemImageHeight;
        if (this.mode == 1) {
            this.itemWidth = this.panelWidth - 50;
            this.itemHeight = GameConfig.smallFontHeight + 2;
        }
        this.contentX = this.panelX + 25;
        // Text that fits is centred on the screen instead of starting at the margin. A panel 200
        // wide gives contentWidth 150; a 180 px text passes 180 - 50 = 130 ≤ 150 and starts at
        // screenWidth/2 - 90.
        if (this.textFullWidth - 50 > this.contentWidth) {
            // The text gets a prefix and a trailing "|" only if it does not already contain "ds:",
            // so a reused string is not wrapped twice.
            if (this.text.indexOf("ds:") == -1) {
                this.text = "ds:trtr" + this.text + "|";
            }
        }
        else {
            if (this.text.indexOf("ds:") == -1) {
                this.text = "ds:" + this.text + "|";
            }
            this.contentX = GameConfig.screenWidth / 2 - this.textFullWidth / 2;
        }
        this.lineCount = TextUtil.countLines(this.text, this.contentWidth);
        // Text lines, plus one item row of itemHeight+12 per item, plus 75 px of padding. With 3
        // lines, font height 16, two items and itemHeight 30: 48 + 84 + 75 = 207.
        this.totalHeight = this.lineCount * GameConfig.smallFontHeight + (this.itemHeight + 12) * items.length + 70 + 5;
        this.panelY = GameConfig.screenHeight / 2 - this.totalHeight / 2;
        this.contentY = this.panelY + 35;
        this.itemX = this.panelX + this.panelWidth / 2 - this.itemImageWidth / 2;
        if (this.mode == 1) {
            this.itemX = this.panelX + this.panelWidth / 2 - this.itemWidth / 2;
        }
        // Rows start 5 px below the last text line, and that text starts 35 px below the panel
        // top; each later row sits itemHeight + 12 lower.
        this.itemY = this.panelY + 35 + this.lineCount * GameConfig.smallFontHeight + 5;
        this.panelHeight = this.totalHeight;
        this.items = items;
        this.itemCount = this.items.length;
    }

    /**
     * Closes first, then runs the action only for row 0; any other row just closes. The event at
     * the end is dispatched on every path.
     */
    private void onConfirm() {
        this.close();
        if (ListDialog.selectedIndex == 0) {
            if (this.action == 1) {
                MainMenuStage.startNewGame();
            }
            else if (this.action == 2) {
            	GameStage.instance.saveGame();
            	BasePanel.showTip("存档成功!");
            }
            else if (this.action == 7) {
                GameStage.hero.useItem(ItemSlot.loadItem("2301"), 1, 1);
                GameStage.hero.useItem(ItemSlot.loadItem("2401"), 1, 1);
                BasePanel.showTip("成功购买补给道具!");
            }
            else if (this.action == 6) {
                (this.dialog = new PurchaseDialog(null, 6, "", UiUtils.shopPurchaseText())).titleIndex = 8;
                this.dialog.setButtons(0, 1);
                this.dialog.show();
            }
            else if (this.action == 8) {
                ScreenManager.pushScreen(new ExitDialog(6));
            }
            else if (this.action == 18 && this.listener != null) {
                this.listener.onAction(ListDialog.selectedIndex);
            }
        }
        final Event event = new Event();
        event.setType(262144);
        PacketSender.dispatch(event);
    }

    @Override
    public final void onKeyReleased() {
    }

    @Override
    public final void onKey(final int keyCode, final int gameAction) {
        // Moves the selection with wrap-around: with 3 rows, gameAction 1 from row 0 goes to row 2
        // and gameAction 6 from row 2 goes back to row 0; gameAction 8 confirms.
        switch (gameAction) {
            case 1: {
                ListDialog.selectedIndex--;
                if (ListDialog.selectedIndex < 0) {
                    ListDialog.selectedIndex = this.itemCount - 1;
                    break;
                }
                break;
            }
            case 6: {
                ListDialog.selectedIndex++;
                if (ListDialog.selectedIndex > this.itemCount - 1) {
                    ListDialog.selectedIndex = 0;
                    break;
                }
                break;
            }
            case 8: {
                this.onConfirm();
                break;
            }
        }
    }

    @Override
    public final void paint(final Graphics g) {
        UiUtils.drawFramedPanel(g, this.panelFrame, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
        g.setColor(1192744);
        if (this.mode == 1) {
            g.setColor(1192744);
            TextUtil.drawWrapped(g, this.text, this.contentX, this.contentY, this.contentWidth);
        }
        else if (this.mode == 2) {
            g.setColor(15730953);
            TextUtil.drawWrapped(g, this.text, this.contentX, this.contentY, this.contentWidth);
        }
        if (this.items == null || this.items.length == 0) {
            return;
        }
        g.setColor(16777215);
        for (int i = 0; i < this.items.length; ++i) {
            // Mode 1 marks the selected row with a filled rectangle and draws its label in a
            // different colour; other labels keep the normal text colour.
            if (this.mode == 1) {
                g.setColor(1192744);
                if (ListDialog.selectedIndex == i) {
                    g.setColor(4402459);
                    g.fillRect(this.itemX, this.itemY + (this.itemHeight + 12) * i - 1, this.itemWidth, this.itemHeight);
                    g.setColor(15073048);
                }
            }
            else if (this.mode == 2) {
                // The item image holds two frames side by side: frame 0 goes under every row, and
                // frame 1 is drawn over it for the selected row with an arrow on each side. The
                // right arrow uses drawRegion transform 2, the MIDP mirror, with anchor 20,
                // top-left.
                ImageUtil.drawClipped(g, this.itemImage, this.itemX, this.itemY + (this.itemHeight + 12) * i, 2, 1, 0, 0);
                if (ListDialog.selectedIndex == i) {
                    ImageUtil.drawClipped(g, this.itemImage, this.itemX, this.itemY + (this.itemHeight + 12) * i, 2, 1, 1, 0);
                    g.drawImage(this.arrowImage, this.itemX - this.arrowWidth - 3, this.itemY + (this.itemHeight + 12) * i + this.itemImageHeight / 2 - this.arrowHeight / 2);
                    g.drawRegion(this.arrowImage, 0, 0, this.arrowWidth, this.arrowHeight, 2, this.itemX + this.itemImageWidth + 3, this.itemY + (this.itemHeight + 12) * i + this.itemImageHeight / 2 - this.arrowHeight / 2, 20);
                }
            }
            g.drawString(this.items[i], this.itemX + this.itemWidth / 2 - GameConfig.smallFont.stringWidth(this.items[i]) / 2, this.itemY + (this.itemHeight + 12) * i + (this.itemHeight / 2 - GameConfig.smallFontHeight / 2), 20);
        }
    }

    @Override
    public final void onPointer(final int x, final int y) {
        // Rows are itemHeight tall with 12 px gaps between them, so a tap falls inside at most one
        // row.
        for (int i = 0; i < this.itemCount; ++i) {
            if (UiUtils.containsPoint(x, y, this.itemX, this.itemY + (this.itemHeight + 12) * i, this.itemWidth, this.itemHeight)) {
                ListDialog.selectedIndex = i;
                // a second tap on the already selected item confirms it
                if (i == this.lastSelected) {
                    this.onConfirm();
                }
                this.lastSelected = ListDialog.selectedIndex;
            }
        }
    }

    @Override
    public final void onPointerReleased() {
    }
}
