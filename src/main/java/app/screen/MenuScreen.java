/*
 * Runs the in-game menu panel: setupPage loads images on first use and lays out whichever page
 * currentPage names, and paint draws the tab bar, then the stats in paint itself, drawBag, the
 * task text, drawMap or drawShopList, then the parent's tip. Keys arrive as game actions in onKey,
 * and onPointer turns tab taps into page switches and most other taps into the same onKey codes.
 * Both inputs therefore share the selection state (selectedSlot, selectedIndex, shopIndex) and the
 * item tip built from selectedItem. Every change of currentPage is followed by setupPage before
 * the next paint, because drawing reads fields that only setupPage sets. On the map page onUpdate
 * recomputes the scroll arrows and replays lastKey until onKeyReleased or onPointerReleased clears
 * it.
 */
package app.screen;

import app.game.EquipItem;
import app.game.GameData;
import app.game.GameStage;
import app.game.Item;
import app.game.MapObject2;
import app.game.Player;

import app.item.ItemSlot;
import app.item.PotionItem;
import app.item.ToolItem;

import app.ui.ActionListener;
import app.ui.BasePanel;
import app.ui.ItemActionMenu;
import app.ui.ListDialog;
import app.ui.ScrollBar;

import app.ui2.ImageUtil;
import app.ui2.TextUtil;
import app.ui2.UiUtils;

import com.game.GameConfig;

import de.enough.polish.android.lcdui.Image;

import java.util.Vector;

/**
 * Menu panel with five tabbed pages plus a tabless extra shop page. The field currentPage holds
 * the page shown: 0 stats, 1 equipment and bag, 2 task, 3 map, 4 shop, 5 extra shop. subPage is the
 * highlighted tab. While inPageSelect is true, keys move between tabs instead of acting inside the
 * page.
 */
public final class MenuScreen extends BasePanel implements ActionListener {
    /**
     * Top of the stats row on page 0, equal to the bottom of the experience bar (contentY + 4 *
     * hpIconStep + 48); buffIconY and statsBoxY are placed from it.
     */
    int statsRowY;
    int statsBoxY;
    Image tabNormal;
    int frame3Height;
    Image coinBar;
    int coinBarWidth;
    int coinBarHeight;
    int taskTextHeight;
    String[] taskText;
    /**
     * Running cell counter for drawBag's grid loop, reset to 0 on each paint; cells at or past
     * hero.maxItems are drawn locked, and cells below inventory.size() get an icon and a count.
     */
    int slotIndex;
    Image bagFrame;
    Image headerImage;
    Image itemIcons;
    int slotWidth;
    int slotHeight;
    int headerWidth;
    int headerHeight;
    int itemIconWidth;
    int itemIconHeight;
    int coinX;
    int coinY;
    int bottomPanelHeight;
    int gridX;
    int gridY;
    int listX;
    int statTextY;
    int innerWidth;
    int statBoxHeight;
    int buffIconY;
    /**
     * Item action menu opened most recently from the bag, an equipment slot or the shop; each
     * confirm that opens a menu replaces it.
     */
    ItemActionMenu itemDialog;
    Image tabArrowImage;
    int tabArrowWidth;
    int tabArrowHeight;
    Image hpBar;
    int hpBarHalf;
    int hpBarHeight;
    Image barFillImage;
    int barFillWidth;
    int barFillHeight;
    Image buffImage;
    int buffWidth;
    int buffHeight;
    Image frameImage3;
    int frame3Width;
    Image tabSelected;
    Image mapArrowImage;
    int markerWidth;
    int markerHeight;
    int mapArrowWidth;
    int mapArrowHeight;
    int mapTotalWidth;
    int mapTotalHeight;
    int viewWidth;
    int viewHeight;
    int cellHeight;
    int cellWidth;
    boolean showLeftArrow;
    boolean showRightArrow;
    boolean showUpArrow;
    boolean showDownArrow;
    int leftArrowX;
    int rightArrowX;
    int horizArrowY;
    int vertArrowX;
    int upArrowY;
    int downArrowY;
    /**
     * Screen x of map column 0. setupMap starts it at contentX, and onKey keeps it between
     * contentX - (mapTotalWidth - viewWidth) and contentX, so the map never leaves a gap on its
     * left.
     */
    int mapOffsetX;
    int mapOffsetY;
    /**
     * Screen position of the current map's marker before any scrolling; setupMap uses it only to
     * choose the starting offsets.
     */
    int targetX;
    int targetY;
    String[] dialogChoices;
    int bottomPanelY;
    MapObject2 cursorSprite;
    /**
     * Bag cell under the cursor, counted row by row with 8 cells per row; it is -1 while an
     * equipment slot holds the cursor.
     */
    int selectedIndex;
    /**
     * Tip text for selectedItem, built by loadItemTip; while it is null no item tip is drawn.
     */
    public StringBuffer itemTip;
    int itemTipHeight;
    int cursorX;
    int cursorY;
    int tipX;
    int tipY;
    public Item selectedItem;
    /**
     * Cursor cell in the 8 x 5 shop grid, from 0 to 39; it may lie past the end of itemList, and
     * then selectedItem is null.
     */
    int shopIndex;
    int shopCount;
    /**
     * Items shown on the shop page, taken from shopList on page 4 or from shopListExtra on page 5
     * at every loadShopItems call.
     */
    Vector itemList;
    /**
     * Cached page 4 list, built the first time that page is set up and reused on later visits;
     * shopListExtra does the same for page 5.
     */
    Vector shopList;
    Vector shopListExtra;
    int listBoxHeight;
    int gridStartX;
    int gridStartY;
    int cursorCenterX;
    int cursorCenterY;
    Image missionImage;
    int missionWidth;
    int missionHeight;
    Image markerImage;
    Image numberFont;
    ListDialog optionDialog;
    ScrollBar scrollBar;
    /**
     * Height of the visible bag window: two slot rows, the 10 px gap between them and 4 px more;
     * drawBag clips the grid to it.
     */
    int bagViewHeight;
    int listHeight;
    int bagRows;
    /**
     * True right after setupPage, so the first tap on the preselected cell 0 only selects it
     * instead of also opening it.
     */
    boolean firstTouch;
    int statLeftX;
    int statRightX;
    /**
     * Game action of the last key press, or -1 after a release; onUpdate replays it on the map
     * page.
     */
    int lastKey;
    int leftCol1X;
    int row1Y;
    int rightCol1X;
    int leftCol2X;
    int rightCol2X;
    int row2Y;
    int leftCol3X;
    int rightCol3X;
    int row3Y;
    int centerCol4X;
    int row4Y;
    /**
     * Number of cells checked before the tapped one in onPointer's grid scans, which makes it the
     * tapped cell's index.
     */
    int scanCount;
    /**
     * Previously selected slot or cell; onPointer compares against it to tell a second tap on the
     * same target from a first tap.
     */
    int prevSelected;
    int tabNormalWidth;
    int tabNormalHeight;
    int numberDigitWidth;
    int numberDigitHeight;
    int tabStartX;
    int tabY;
    int subPage;
    boolean inPageSelect;
    /**
     * Set when Up leaves the top equipment row for the tabs; the next Down in tab mode clears it.
     */
    boolean confirmPending;
    MapObject2 heroSprite;
    Image hpIcon;
    int hpIconWidth;
    /**
     * Height of one of the four icons stacked in the HP icon sheet; rows on page 0 are hpIconStep
     * + 16 apart.
     */
    int hpIconStep;
    int contentX;
    int contentY;
    Image levelDigits;
    int levelDigitWidth;
    int levelDigitHeight;
    Image fontImage;
    int fontCharWidth;
    int fontCharHeight;
    int innerX;

    /**
     * Pixels between a bar's value figures and the top of that bar on page 0.
     */
    int valueGap = 2;
    int taskTextY = 0;

    int coinRowHeight = 0;
    final int rowCount;
    /**
     * Equipment slot under the cursor: 0 and 1 on the first row, 2 and 3 on the second, 4 and 5
     * for the two potions, 6 for the tool below them; -1 while the bag grid holds the cursor.
     */
    int selectedSlot;
    Player hero;
    /**
     * Half the screen width; the equipment slot columns are placed around it.
     */
    int screenCenterX;

    /**
     * Sets no size, page or layout and does not call setupPage; only this constructor's two fields
     * and the fields with initial values in their declarations are set.
     */
    public MenuScreen() {
        rowCount = 7;
        selectedSlot = -1;
    }

    /**
     * Assigns currentPage, hero and screenCenterX before setupPage because it reads all three to
     * load images and place the page's layout. titleIndex starts at -1, and loadShopItems changes
     * it to 8 for page 5.
     */
    public MenuScreen(int startPage) {
        rowCount = 7;
        selectedSlot = -1;
        super.setSize(GameConfig.panelWidth, GameConfig.panelHeight);
        currentPage = startPage;
        hero = GameStage.hero;
        screenCenterX = GameConfig.screenWidth / 2;
        titleIndex = -1;
        setupPage();
    }

    /**
     * Builds the tip text for selectedItem. type is passed straight to buildBriefDescription; the bag and
     * equipment use 1, the shop uses 4. itemTipHeight holds the tip box height:
     * one small-font line per line wrapped at 90 px. Example: 3 lines at font height 12 give 36. A
     * null result leaves the old height, but drawTip draws nothing for a null buffer.
     */
    private void loadItemTip(int type) {
        if (this.selectedItem == null) {
            this.itemTip = null;
        } else {
            this.itemTip = this.selectedItem.buildBriefDescription(type);
            if (this.itemTip != null) {
                this.itemTipHeight = GameConfig.smallFontHeight * TextUtil.countLines(itemTip.toString(), 90);
            }
        }
    }

    // Draws the item tip box on the side of the panel that has more room
    private void drawTip(de.enough.polish.android.lcdui.Graphics g, StringBuffer sb, int x, int y, int w) {
        // Arrow code passed to drawDialogBox: 3 when the box goes above and is moved left, 1 when
        // it goes below and is moved left, 2 above on the right side, 0 below on the right side.
        int arrow = 3;
        if (sb != null) {
            // textX is 3 px right of the point, but becomes 13 px left of the original point when
            // the box is moved left.
            int textX = x + 3;
            int boxY;
            // A point at or right of the panel's centre puts the box 90 px to its left; a point at
            // or below the middle puts it w + 15 px above, otherwise 15 px below. Example: a panel
            // 0..240 wide and 0..320 high with point (200, 150): 200 >= 40, so x becomes 110 and
            // textX 187; 150 < 170, so boxY is 165 and arrow is 1.
            if (x - this.panelX >= this.panelX + this.panelWidth - x) {
                x -= 90;
                textX = x + 90 - 10 - 3;
                if (y - this.panelY >= this.panelY + this.panelHeight - y) {
                    // w is the box height (callers pass itemTipHeight), so the box ends 15 px
                    // above the point.
                    boxY = y - w - 15;
                } else {
                    boxY = y + 15;
                    arrow = 1;
                }
            } else if (x - this.panelX < this.panelX + this.panelWidth - x) {
                // In the left half the box keeps the point's x and extends to the right.
                if (y - this.panelY >= this.panelY + this.panelHeight - y) {
                    boxY = y - w - 15;
                    arrow = 2;
                } else {
                    arrow = 0;
                    boxY = y + 15;
                }
            } else if (y - this.panelY >= this.panelY + this.panelHeight - y) {
                boxY = y - w - 15;
                if (x - this.panelX >= this.panelX + this.panelWidth - x) {
                    x -= 90;
                } else {
                    arrow = 2;
                }
            } else {
                boxY = y + 15;
                if (x - this.panelX >= this.panelX + this.panelWidth - x) {
                    arrow = 1;
                    x -= 90;
                } else {
                    arrow = 0;
                }
            }
            UiUtils.drawDialogBox(g, x, boxY, w, textX, arrow);
            String text = sb.toString();
            // Text is inset 2 px and wrapped at the same 90 px used to count lines in
            // loadItemTip, so the box height matches the text.
            x += 2;
            TextUtil.drawWrapped(g, text, x, boxY, 90);
        }
    }

    /**
     * Recomputes the bag layout only when no bar exists yet, or when a 90-cell bag has a bar with
     * no pages. In every other case even force does nothing; inside that condition, force decides
     * whether an existing bar is replaced.
     */
    private void initScrollBar(boolean force) {
        int rows = 2;
        if (this.scrollBar == null
                || this.hero.maxItems == 90 && this.scrollBar != null && this.scrollBar.pageCount <= 0) {
            // Example: slotHeight 30 gives 30 * 2 + 10 + 4 = 74 px.
            this.bagViewHeight = this.slotHeight * 2 + 10 + 4;
            // The bag has maxItems / 8 rows rounded up, with at least 2. Example: 90 cells give 12
            // rows, so listHeight = 12 * slotHeight + 11 * 10.
            this.bagRows = (GameStage.hero.maxItems + 7) / 8 > 2 ? (GameStage.hero.maxItems + 7) / 8 : rows;
            this.listHeight = this.bagRows * this.slotHeight + (this.bagRows - 1) * 10;
            // bagRows and listHeight are refreshed even when the bar is kept, so drawBag loops
            // over the current row count.
            if (this.scrollBar == null || force) {
                // The bar sits 35 px in from the panel's right edge and steps one slot row
                // (slotHeight + 10) per scroll. scrollOffset is passed as its starting offset.
                this.scrollBar = new ScrollBar(this.panelX + this.panelWidth - 20 - 8 - 7, this.gridY,
                        this.listHeight, this.bagViewHeight, this.slotHeight + 10, this.scrollOffset, this);
            }
        }
    }

    /**
     * Map page. Column c is at mapOffsetX + c * cellWidth and row r at mapOffsetY + r *
     * (cellHeight + 10). Both offsets are clamped by onKey and setupMap, so the map only
     * scrolls inside its 27 x 8 cell area.
     */
    private void drawMap(de.enough.polish.android.lcdui.Graphics g) {
        // All map drawing is clipped to the view, which starts 10 px inside the panel; the offsets
        // may push cells outside it.
        g.setClip(this.panelX + 10, this.contentY, this.viewWidth, this.viewHeight);
        g.setColor(0);
        // regionRanges rows are {fromCol, toCol, row} and draw horizontal links through the cell
        // centres. The end uses nameTextWidth + 15, which equals cellWidth as set in setupMap.
        for (int i = 0; i < GameConfig.regionRanges.length; i++) {
            int y = this.mapOffsetY + GameConfig.regionRanges[i][2] * (this.cellHeight + 10) + this.cellHeight / 2;
            g.drawLine(this.mapOffsetX + GameConfig.regionRanges[i][0] * this.cellWidth + GameConfig.nameTextWidth / 2, y,
                    this.mapOffsetX + GameConfig.regionRanges[i][1] * (GameConfig.nameTextWidth + 15) + GameConfig.nameTextWidth / 2, y);
        }
        // regionLinks rows are {col, fromRow, toRow} and draw vertical links through the column
        // centre.
        for (int i = 0; i < GameConfig.regionLinks.length; i++) {
            int x = this.mapOffsetX + GameConfig.regionLinks[i][0] * this.cellWidth + GameConfig.nameTextWidth / 2;
            g.drawLine(x, this.mapOffsetY + GameConfig.regionLinks[i][1] * (this.cellHeight + 10) + this.cellHeight / 2, x,
                    this.mapOffsetY + GameConfig.regionLinks[i][2] * (this.cellHeight + 10) + this.cellHeight / 2);
        }
        // mapLinks rows hold column, row, map id, type and a fifth value, and index i also picks
        // the name in locationNames. Type 4 entries get no box and a centred horizontal label.
        // Other entries get a vertical label, plus a filled, outlined box when the fifth value is
        // not -1, with the fill colour chosen by type 2, type 3 or any other type.
        for (int i = 0; i < GameConfig.mapLinks.length; i++) {
            if (GameConfig.mapLinks[i][3] != 4 && GameConfig.mapLinks[i][4] != -1) {
                g.setColor(13948828);
                if (GameConfig.mapLinks[i][3] == 2) {
                    g.setColor(11130780);
                } else if (GameConfig.mapLinks[i][3] == 3) {
                    g.setColor(15730953);
                }
                g.fillRect(this.mapOffsetX + GameConfig.mapLinks[i][0] * this.cellWidth - 2,
                        this.mapOffsetY + GameConfig.mapLinks[i][1] * (this.cellHeight + 10),
                        GameConfig.nameTextWidth + 4, this.cellHeight);
                g.setColor(0);
                g.drawRect(this.mapOffsetX + GameConfig.mapLinks[i][0] * this.cellWidth - 2,
                        this.mapOffsetY + GameConfig.mapLinks[i][1] * (this.cellHeight + 10),
                        GameConfig.nameTextWidth + 4, this.cellHeight);
            }
            g.setColor(1192744);
            if (GameConfig.mapLinks[i][3] == 4) {
                g.setColor(15730953);
                g.drawString(GameConfig.locationNames[i],
                        this.mapOffsetX + GameConfig.mapLinks[i][0] * (GameConfig.nameTextWidth + 15) + GameConfig.nameTextWidth / 2
                        - GameConfig.smallFont.stringWidth(GameConfig.locationNames[i]) / 2,
                        this.mapOffsetY + GameConfig.mapLinks[i][1] * (this.cellHeight + 10), 20);
            } else {
                g.setColor(1192744);
                UiUtils.drawVerticalText(g, GameConfig.locationNames[i],
                        this.mapOffsetX + GameConfig.mapLinks[i][0] * (GameConfig.nameTextWidth + 15) + 1,
                        this.mapOffsetY + GameConfig.mapLinks[i][1] * (this.cellHeight + 10));
            }
            // Marker on the map the player is currently on
            if (GameConfig.mapLinks[i][2] == GameStage.world.mapId) {
                g.drawImage(this.markerImage, this.mapOffsetX + GameConfig.mapLinks[i][0] * this.cellWidth
                        + GameConfig.nameTextWidth / 2 - this.markerWidth / 2, this.mapOffsetY + GameConfig.mapLinks[i][1]
                        * (this.cellHeight + 10) + this.cellHeight / 2 - this.markerHeight / 2);
            }
        }
        // The view border is drawn after the content so that links and boxes cannot cover it.
        g.setColor(2712596);
        g.drawRect(this.panelX + 10, this.contentY, this.viewWidth - 1, this.viewHeight - 1);
        UiUtils.drawBackground(g);
        // The scroll arrows are drawn only in directions where onUpdate found more map to show.
        if (this.showLeftArrow) {
            // Transform 2 mirrors the arrow image to make the left arrow. Transforms 5 and 7
            // rotate it by 90 degrees (7 also mirrors it) for the down and up arrows, which is why
            // their hit boxes swap width and height. Anchor 20 is top-left.
            g.drawRegion(this.mapArrowImage, 0, 0, this.mapArrowWidth, this.mapArrowHeight, 2, this.leftArrowX, this.horizArrowY, 20);
        }
        if (this.showRightArrow) {
            g.drawImage(this.mapArrowImage, this.rightArrowX, this.horizArrowY);
        }
        if (this.showUpArrow) {
            g.drawRegion(this.mapArrowImage, 0, 0, this.mapArrowWidth, this.mapArrowHeight, 7, this.vertArrowX, this.upArrowY, 20);
        }
        if (this.showDownArrow) {
            g.drawRegion(this.mapArrowImage, 0, 0, this.mapArrowWidth, this.mapArrowHeight, 5, this.vertArrowX, this.downArrowY, 20);
        }
    }

    /**
     * Equipment and bag page. The frame sheet has 8 frames in one row; the frame column picks each
     * slot's background. Item icons come from a 5 x 5 sheet, so iconId 12 is column 2, row 2,
     * and indexes must stay below 25.
     */
    private void drawBag(de.enough.polish.android.lcdui.Graphics g) {
        // The header image is centred horizontally and placed midway between the first and fourth
        // slot rows.
        g.drawImage(this.headerImage, GameConfig.screenWidth / 2 - this.headerWidth / 2,
                this.row1Y + (this.row4Y - this.row1Y) / 2 - this.headerHeight / 2);
        // Each equipment slot has its own frame column in the 8-frame sheet: 3, 6, 5 and 4 for the
        // first four slots, 2 for both potion slots, 7 for the tool. Column 0 is the plain bag
        // cell and column 1 the locked cell.
        ImageUtil.drawClipped(g, this.bagFrame, this.leftCol1X, this.row1Y, 8, 1, 3, 0);
        if (this.hero.equipSlot1 != null) {
            ImageUtil.drawClipped(g, this.itemIcons, this.leftCol1X, this.row1Y, 5, 5,
                    this.hero.equipSlot1.iconId % 5, this.hero.equipSlot1.iconId / 5);
        }
        ImageUtil.drawClipped(g, this.bagFrame, this.rightCol1X, this.row1Y, 8, 1, 6, 0);
        if (this.hero.equipSlot2 != null) {
            ImageUtil.drawClipped(g, this.itemIcons, this.rightCol1X, this.row1Y, 5, 5,
                    this.hero.equipSlot2.iconId % 5, this.hero.equipSlot2.iconId / 5);
        }
        ImageUtil.drawClipped(g, this.bagFrame, this.leftCol2X, this.row2Y, 8, 1, 5, 0);
        if (this.hero.equipSlot3 != null) {
            ImageUtil.drawClipped(g, this.itemIcons, this.leftCol2X, this.row2Y, 5, 5,
                    this.hero.equipSlot3.iconId % 5, this.hero.equipSlot3.iconId / 5);
        }
        ImageUtil.drawClipped(g, this.bagFrame, this.rightCol2X, this.row2Y, 8, 1, 4, 0);
        if (this.hero.equipSlot4 != null) {
            ImageUtil.drawClipped(g, this.itemIcons, this.rightCol2X, this.row2Y, 5, 5,
                    this.hero.equipSlot4.iconId % 5, this.hero.equipSlot4.iconId / 5);
        }
        ImageUtil.drawClipped(g, this.bagFrame, this.leftCol3X, this.row3Y, 8, 1, 2, 0);
        // The potion and tool slots hold a wrapper, and the icon comes from the item inside it.
        if (this.hero.healPotion != null) {
            ImageUtil.drawClipped(g, this.itemIcons, this.leftCol3X, this.row3Y, 5, 5,
                    this.hero.healPotion.item.iconId % 5, this.hero.healPotion.item.iconId / 5);
        }
        ImageUtil.drawClipped(g, this.bagFrame, this.rightCol3X, this.row3Y, 8, 1, 2, 0);
        if (this.hero.magicPotion != null) {
            ImageUtil.drawClipped(g, this.itemIcons, this.rightCol3X, this.row3Y, 5, 5,
                    this.hero.magicPotion.item.iconId % 5, this.hero.magicPotion.item.iconId / 5);
        }
        ImageUtil.drawClipped(g, this.bagFrame, this.centerCol4X, this.row4Y, 8, 1, 7, 0);
        if (this.hero.equippedTool != null) {
            // Icon 0 is drawn first, then the tool's own icon on top of it in the same cell.
            ImageUtil.drawClipped(g, this.itemIcons, this.centerCol4X, this.row4Y, 5, 5, 0, 0);
            ImageUtil.drawClipped(g, this.itemIcons, this.centerCol4X, this.row4Y, 5, 5,
                    this.hero.equippedTool.item.iconId % 5, this.hero.equippedTool.item.iconId / 5);
        }

        // selectEquip runs on every paint, so selectedItem and itemTip follow the slot's current
        // contents. The cursor sprite sits at the bottom centre of the selected slot.
        if (!this.inPageSelect && this.selectedSlot >= 0) {
            this.selectEquip();
            if (this.selectedSlot == 0) {
                this.cursorX = this.leftCol1X + this.slotWidth / 2;
                this.cursorY = this.row1Y + this.slotHeight;
                this.cursorSprite.setX(this.cursorX);
                this.cursorSprite.setY(this.cursorY);
                this.cursorSprite.paint(g, 0, 0);
            } else if (this.selectedSlot == 1) {
                this.cursorX = this.rightCol1X + this.slotWidth / 2;
                this.cursorY = this.row1Y + this.slotHeight;
                this.cursorSprite.setX(this.cursorX);
                this.cursorSprite.setY(this.cursorY);
                this.cursorSprite.paint(g, 0, 0);
            } else if (this.selectedSlot == 2) {
                this.cursorX = this.leftCol2X + this.slotWidth / 2;
                this.cursorY = this.row2Y + this.slotHeight;
                this.cursorSprite.setX(this.cursorX);
                this.cursorSprite.setY(this.cursorY);
                this.cursorSprite.paint(g, 0, 0);
            } else if (this.selectedSlot == 3) {
                this.cursorX = this.rightCol2X + this.slotWidth / 2;
                this.cursorY = this.row2Y + this.slotHeight;
                this.cursorSprite.setX(this.cursorX);
                this.cursorSprite.setY(this.cursorY);
                this.cursorSprite.paint(g, 0, 0);
            } else if (this.selectedSlot == 4) {
                this.cursorX = this.leftCol3X + this.slotWidth / 2;
                this.cursorY = this.row3Y + this.slotHeight;
                this.cursorSprite.setX(this.cursorX);
                this.cursorSprite.setY(this.cursorY);
                this.cursorSprite.paint(g, 0, 0);
            } else if (this.selectedSlot == 5) {
                this.cursorX = this.rightCol3X + this.slotWidth / 2;
                this.cursorY = this.row3Y + this.slotHeight;
                this.cursorSprite.setX(this.cursorX);
                this.cursorSprite.setY(this.cursorY);
                this.cursorSprite.paint(g, 0, 0);
            } else if (this.selectedSlot == 6) {
                this.cursorX = this.centerCol4X + this.slotWidth / 2;
                this.cursorY = this.row4Y + this.slotHeight;
                this.cursorSprite.setX(this.cursorX);
                this.cursorSprite.setY(this.cursorY);
                this.cursorSprite.paint(g, 0, 0);
            }

            if (!this.inPageSelect && this.selectedItem != null) {
                // The tip anchor is the slot's vertical middle, half a slot above the cursor.
                this.tipX = this.cursorX;
                this.tipY = this.cursorY - this.slotHeight / 2;
                this.drawTip(g, this.itemTip, this.tipX, this.tipY, this.itemTipHeight);
            }
        }

        g.drawImage(this.coinBar, this.coinX, this.coinY);
        // The coin figure starts 3 px after the coin bar and is centred on the bar's height;
        // setupPage chose coinX so the bar and figure together are centred.
        UiUtils.drawNumber(g, this.fontImage, this.hero.coin, this.coinX + this.coinBarWidth + 3,
                this.coinY + this.coinBarHeight / 2 - this.fontCharHeight / 2, this.fontCharWidth, 15);
        UiUtils.drawKuangFrameShort(g, this.innerX, this.bottomPanelY, this.innerWidth, this.bottomPanelHeight);
        // The clip starts 2 px above gridY and is bagViewHeight tall, so rows scrolled above or
        // below the two visible rows are cut off.
        g.setClip(this.panelX, this.gridY - 2, this.panelWidth, this.bagViewHeight);
        if (this.scrollBar != null && this.scrollBar.pageCount > 0) {
            this.scrollBar.paint(g);
        }
        this.slotIndex = 0;
        // Cells step slotWidth + 18 across and slotHeight + 10 down with 8 per row, matching the
        // 8-cell rows that onKey's selectedIndex arithmetic assumes.
        for (int row = 0; row < this.bagRows; row++) {
            for (int col = 0; col < 8; col++) {
                // Rows are drawn from scrollOffset, not gridY, so changing scrollOffset scrolls the whole
                // grid.
                if (this.slotIndex < GameStage.hero.maxItems) {
                    ImageUtil.drawClipped(g, this.bagFrame, (this.slotWidth + 18) * col + this.gridX,
                            (this.slotHeight + 10) * row + this.scrollOffset, 8, 1, 0, 0);
                    if (GameStage.hero.inventory != null && this.slotIndex < GameStage.hero.inventory.size()) {
                        ItemSlot slot = (ItemSlot) GameStage.hero.inventory.elementAt(this.slotIndex);
                        ImageUtil.drawClipped(g, this.itemIcons, (this.itemIconWidth + 18) * col + this.gridX,
                                (this.itemIconHeight + 10) * row + this.scrollOffset, 5, 5,
                                slot.item.iconId % 5, slot.item.iconId / 5);
                        // The stack count is drawn at the cell's left edge, one glyph height above
                        // the bottom of the icon.
                        UiUtils.drawNumber(g, this.fontImage, slot.count, (this.itemIconWidth + 18) * col + this.gridX,
                                this.scrollOffset + (this.itemIconHeight + 10) * row + this.itemIconHeight - this.fontCharHeight,
                                this.fontCharWidth, 15);
                    }
                } else {
                    // Locked slot
                    ImageUtil.drawClipped(g, this.bagFrame, (this.slotWidth + 18) * col + this.gridX,
                            (this.slotHeight + 10) * row + this.scrollOffset, 8, 1, 1, 0);
                }
                if (!this.inPageSelect && this.slotIndex == this.selectedIndex) {
                    this.cursorSprite.setX(this.gridX + (this.slotWidth + 18) * col + this.slotWidth / 2);
                    // The cursor row is capped at 1 because moving down past the second row
                    // scrolls the grid instead, so the cursor stays on the second visible row.
                    // Example: selectedIndex 20 is row 2, but the cursor is drawn on row 1 at
                    // gridY + slotHeight + 10 + slotHeight.
                    int cursorRow = this.slotIndex / 8;
                    if (cursorRow > 1) {
                        cursorRow = 1;
                    }
                    this.cursorSprite.setY(cursorRow * (this.slotHeight + 10) + this.gridY + this.slotHeight);
                    this.cursorSprite.paint(g, 0, 0);
                }
                this.slotIndex++;
            }
        }
        UiUtils.drawBackground(g);
        // Bag capacity as "used/90"
        int countWidth = this.fontCharWidth * 5;
        // countY puts the figures 6 px, one glyph height and 1 px above the panel bottom.
        // countWidth spans five glyphs and centres the group, with the separator glyph 10 at two
        // glyph widths in and the 90 at three.
        int countY = this.panelY + this.panelHeight - 6 - this.fontCharHeight - 1;
        UiUtils.drawNumber(g, this.fontImage, this.hero.maxItems, GameConfig.screenWidth / 2 - countWidth / 2, countY, this.fontCharWidth, 15);
        ImageUtil.drawClipped(g, this.fontImage, GameConfig.screenWidth / 2 - countWidth / 2 + this.fontCharWidth * 2, countY, 15, 1, 10, 0);
        UiUtils.drawNumber(g, this.fontImage, 90L, this.fontCharWidth * 3 + (GameConfig.screenWidth / 2 - countWidth / 2), countY, this.fontCharWidth, 15);
        // The tip is drawn after the whole grid so that no cell paints over it.
        if (!this.inPageSelect && this.selectedIndex < GameStage.hero.inventory.size()) {
            this.drawTip(g, this.itemTip, this.tipX, this.tipY, this.itemTipHeight);
        }
    }

    /**
     * Draws an 8 x 5 shop grid. shopCount numbers the cells row by row from 0 to 39, and cells
     * past the end of itemList stay empty frames. Only the cursor cell updates cursorCenter and
     * the tip anchor, which sits 7 px above the cursor's y.
     */
    private void drawShopList(de.enough.polish.android.lcdui.Graphics g) {
        UiUtils.drawKuangFrameShort(g, this.innerX, this.contentY, this.innerWidth, this.listBoxHeight);
        this.shopCount = 0;
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 8; col++) {
                ImageUtil.drawClipped(g, this.bagFrame, (this.slotWidth + 18) * col + this.gridStartX,
                        (this.slotHeight + 10) * row + this.gridStartY, 8, 1, 0, 0);
                if (this.shopCount < this.itemList.size()) {
                    Item shopItem = (Item) this.itemList.elementAt(this.shopCount);
                    ImageUtil.drawClipped(g, this.itemIcons, this.gridStartX + (this.itemIconWidth + 18) * col,
                            this.gridStartY + (this.itemIconHeight + 10) * row, 5, 5,
                            shopItem.iconId % 5, shopItem.iconId / 5);
                }
                if (!this.inPageSelect && this.shopCount == this.shopIndex) {
                    this.cursorCenterX = this.gridStartX + (this.slotWidth + 18) * col + this.slotWidth / 2;
                    this.cursorCenterY = this.gridStartY + (this.slotHeight + 10) * row + this.slotHeight;
                    this.cursorSprite.setX(this.cursorCenterX);
                    this.cursorSprite.setY(this.cursorCenterY);
                    this.cursorSprite.paint(g, 0, 0);
                    this.tipX = this.cursorCenterX;
                    this.tipY = this.cursorCenterY - 7;
                }
                this.shopCount++;
            }
        }
        g.drawImage(this.coinBar, this.coinX, this.coinY);
        UiUtils.drawNumber(g, this.fontImage, this.hero.coin, this.coinX + this.coinBarWidth + 3,
                this.coinY + this.coinBarHeight / 2 - this.fontCharHeight / 2, this.fontCharWidth, 15);
        // The tip is drawn only while focus is inside the grid and the cursor is on a listed item.
        if (!this.inPageSelect && this.itemList != null && this.shopIndex < this.itemList.size()) {
            this.drawTip(g, this.itemTip, this.tipX, this.tipY, this.itemTipHeight);
        }
    }

    /**
     * Rebuilds layout for the page in currentPage. Each image is loaded only while its field is null and
     * is kept across page switches. Cell sizes are derived from the sheet grids: 5 tab digits, 15
     * font glyphs, 12 level digits, 4 HP icon rows, 3 bar tiles, 7 buffs, 8 bag frames, 5 x 5 item
     * icons.
     */
    private void setupPage() {
        // Every page starts with default buttons and tab focus. Pages 1, 4 and 5 then set their
        // own buttons, and page 5 turns tab focus off again in loadShopItems.
        this.setButtons(-1, 7);
        this.inPageSelect = true;
        this.firstTouch = true;
        if (this.frameImage3 == null) {
            this.frameImage3 = ImageUtil.loadImage("ui_kuang3", true);
            this.frame3Width = this.frameImage3.getWidth();
            this.frame3Height = this.frameImage3.getHeight();
        }
        if (this.tabNormal == null) {
            this.tabNormal = ImageUtil.loadImage("ui_xcaidan2");
            this.tabSelected = ImageUtil.loadImage("ui_xcaidan1");
            this.tabNormalWidth = this.tabNormal.getWidth();
            this.tabNormalHeight = this.tabNormal.getHeight();
        }
        if (this.numberFont == null) {
            this.numberFont = ImageUtil.loadImage("ui_awenzi1");
            this.numberDigitWidth = this.numberFont.getWidth() / 5;
            this.numberDigitHeight = this.numberFont.getHeight();
        }
        if (this.fontImage == null) {
            this.fontImage = ImageUtil.loadImage("ui_n03", true);
            this.fontCharWidth = this.fontImage.getWidth() / 15;
            this.fontCharHeight = this.fontImage.getHeight();
        }
        if (this.coinBar == null) {
            this.coinBar = ImageUtil.loadImage("ui_jyt");
            this.coinBarWidth = this.coinBar.getWidth();
            this.coinBarHeight = this.coinBar.getHeight();
            // The coin row is as tall as the taller of the coin bar image and the small font.
            this.coinRowHeight = this.coinBarHeight;
            if (GameConfig.smallFontHeight > this.coinRowHeight) {
                this.coinRowHeight = GameConfig.smallFontHeight;
            }
        }
        if (this.tabArrowImage == null) {
            this.tabArrowImage = ImageUtil.loadImage("ui_cjt4");
            this.tabArrowWidth = this.tabArrowImage.getWidth();
            this.tabArrowHeight = this.tabArrowImage.getHeight();
        }
        // Five tabs with four 2 px gaps span 5 * tabNormalWidth + 8, so this centres the tab row;
        // paint places the arrows just outside it.
        this.tabStartX = GameConfig.screenWidth / 2 - (this.tabNormalWidth * 5 + 8) / 2;
        // The tab row's bottom sits 25 px below panelY, so the pages start their content at panelY
        // + 25 plus a margin.
        this.tabY = this.panelY + 25 - this.tabNormalHeight;
        // Content boxes keep a 15 px margin on each side of the panel.
        this.innerX = this.panelX + 15;
        this.innerWidth = this.panelWidth - 30;
        switch (this.currentPage) {
            case 0: {
                this.subPage = 0;
                if (this.hpIcon == null) {
                    this.hpIcon = ImageUtil.loadImage("ui_hp");
                    this.hpIconWidth = this.hpIcon.getWidth();
                    this.hpIconStep = this.hpIcon.getHeight() / 4;
                }
                if (this.levelDigits == null) {
                    this.levelDigits = ImageUtil.loadImage("ui_n02");
                    this.levelDigitWidth = this.levelDigits.getWidth() / 12;
                    this.levelDigitHeight = this.levelDigits.getHeight();
                }
                if (this.hpBar == null) {
                    this.hpBar = ImageUtil.loadImage("ui_tt");
                    this.hpBarHalf = this.hpBar.getWidth() / 2;
                    this.hpBarHeight = this.hpBar.getHeight();
                }
                if (this.barFillImage == null) {
                    this.barFillImage = ImageUtil.loadImage("ui_xtt");
                    this.barFillWidth = this.barFillImage.getWidth() / 3;
                    this.barFillHeight = this.barFillImage.getHeight();
                }
                if (this.buffImage == null) {
                    this.buffImage = ImageUtil.loadImage("ui_buff", true);
                    this.buffWidth = this.buffImage.getWidth() / 7;
                    this.buffHeight = this.buffImage.getHeight();
                }
                // A new sprite is copied from the hero on each visit, so page 0 shows the hero's
                // current look; paint draws it, so page 0 must be set up before it is painted.
                this.heroSprite = new MapObject2();
                this.hero.copyTo(this.heroSprite);
                // The hero sprite is centred at contentX, 24 px right of the first tab's centre,
                // and the icons, level and bars are laid out from contentX too.
                int centerX = this.tabStartX + this.tabNormalWidth / 2;
                int spriteY = this.panelY + 30 + this.heroSprite.getHeight();
                this.contentX = centerX + 24;
                this.heroSprite.setX(this.contentX - this.heroSprite.getWidth() / 2);
                this.heroSprite.setY(spriteY);
                this.contentY = this.panelY + 40;
                // The buff row is centred 15 px below statsRowY and the stats box starts 30 px
                // below it.
                this.statsRowY = this.contentY + this.hpIconStep * 4 + 48;
                this.buffIconY = this.statsRowY + 15 - this.buffHeight / 2;
                this.statsBoxY = this.statsRowY + 30;
                // The stats box reaches down to 42 + 6 + 5 px above the panel bottom, leaving room
                // for the coin strip. statTextY sits one font height plus 12 above the box middle,
                // so the two text lines are centred in the box.
                this.statBoxHeight = this.panelY + this.panelHeight - 42 - this.statsBoxY - 6 - 5;
                this.statTextY = this.statsBoxY + this.statBoxHeight / 2 - GameConfig.smallFontHeight - 12;
                // Centres the coin bar, a 3 px gap and the coin digits as one group. Example: coin
                // 1234 with 8 px glyphs and a 40 px bar spans 32 + 40 + 3 = 75, so coinX is 37 px
                // left of centre.
                this.coinX = GameConfig.screenWidth / 2 - (("" + this.hero.coin).length() * this.fontCharWidth + this.coinBarWidth + 3) / 2;
                // The coin bar is centred in a 42 px strip that ends 6 px above the panel bottom.
                this.coinY = this.panelY + this.panelHeight - 6 - 42 + (21 - this.coinBarHeight / 2);
                // Stats columns: the left one is 90 px wide and ends 20 px left of centre; the
                // right one starts 20 px right of centre.
                this.statLeftX = GameConfig.screenWidth / 2 - 20 - 90;
                this.statRightX = GameConfig.screenWidth / 2 + 20;
                break;
            }
            case 1:
                this.subPage = 1;
                this.setButtons(6, 7);
                // The bag opens with cell 0 selected.
                this.selectedIndex = 0;
                this.contentY = this.panelY + 25 + 10;
                if (this.bagFrame == null) {
                    this.bagFrame = ImageUtil.loadImage("ui_baoguo", true);
                    this.slotWidth = this.bagFrame.getWidth() / 8;
                    this.slotHeight = this.bagFrame.getHeight();
                }
                if (this.headerImage == null) {
                    this.headerImage = ImageUtil.loadImage("ui_yyr", true);
                    this.headerWidth = this.headerImage.getWidth();
                    this.headerHeight = this.headerImage.getHeight();
                }
                if (this.itemIcons == null) {
                    this.itemIcons = ImageUtil.loadImage("ui_daoju", true);
                    this.itemIconWidth = this.itemIcons.getWidth() / 5;
                    this.itemIconHeight = this.itemIcons.getHeight() / 5;
                }
                // Rows one to three step slotHeight + 10; row 4 starts right where row 3 ends,
                // with no gap.
                this.row1Y = this.contentY;
                this.row2Y = this.contentY + this.slotHeight + 10;
                this.row3Y = this.contentY + (this.slotHeight + 10) * 2;
                this.row4Y = this.contentY + (this.slotHeight + 10) * 2 + this.slotHeight;
                // Outer edges sit 90 px from the screen centre on rows 1 and 3 and 105 px on row
                // 2. Right-hand slots subtract slotWidth so the distance is measured to their
                // outer edge, and the tool slot is centred.
                this.leftCol1X = this.screenCenterX - 90;
                this.rightCol1X = this.screenCenterX + 90 - this.slotWidth;
                this.leftCol2X = this.screenCenterX - 105;
                this.rightCol2X = this.screenCenterX + 105 - this.slotWidth;
                this.leftCol3X = this.screenCenterX - 90;
                this.rightCol3X = this.screenCenterX + 90 - this.slotWidth;
                this.centerCol4X = this.screenCenterX - this.slotWidth / 2;
                this.coinX = GameConfig.screenWidth / 2 - (("" + this.hero.coin).length() * this.fontCharWidth + this.coinBarWidth + 3) / 2;
                // The coin row starts 5 px below the tool slot. The bag box follows it and ends 42
                // + 6 + one font line + 5 px above the panel bottom.
                this.coinY = this.row4Y + this.slotHeight + 5;
                this.bottomPanelHeight = this.panelY + this.panelHeight - this.coinY - 42 - 6 - GameConfig.smallFontHeight - 5;
                this.listX = this.panelX + 15;
                this.bottomPanelY = this.coinY + this.coinRowHeight;
                // Eight icons with seven 18 px gaps (126 px) are centred in the box width,
                // panelWidth - 30.
                this.gridX = this.listX + (this.panelWidth - 30) / 2 - (this.itemIconWidth * 8 + 126) / 2;
                // Two rows and their 10 px gap are centred vertically in the bag box, and
                // scrollOffset restarts there, so the grid opens unscrolled.
                this.gridY = this.bottomPanelY + this.bottomPanelHeight / 2 - (this.itemIconHeight * 2 + 10) / 2;
                this.scrollOffset = this.gridY;
                // The bag and shop pages share the cursor animation, which is loaded once.
                if (this.cursorSprite == null) {
                    this.cursorSprite = new MapObject2();
                    this.cursorSprite.animFile = "ui_laaa_b";
                    this.cursorSprite.animId = 50;
                    this.cursorSprite.onLoad();
                }
                this.tipX = this.gridX + this.selectedIndex % 8 * (this.slotWidth + 18) + this.slotWidth / 2;
                this.tipY = this.gridY + this.selectedIndex / 8 * (this.slotHeight + 10);
                // With an empty bag, selectedItem and the tip keep their earlier values.
                if (this.selectedIndex >= 0 && this.selectedIndex < GameStage.hero.inventory.size()) {
                    this.selectedItem = ((ItemSlot) GameStage.hero.inventory.elementAt(this.selectedIndex)).item;
                    this.loadItemTip(1);
                }
                // With force false an existing bar is kept; onKeyReleased rebuilds it with force true.
                this.initScrollBar(false);
                break;
            case 2:
                this.subPage = 2;
                this.contentX = this.panelX + 15;
                this.contentY = this.panelY + 25 + 10;
                this.taskTextY = this.contentY + 10;
                // The description area runs from one line below taskTextY down to the same bottom
                // margin as the bag box.
                this.taskTextHeight = this.panelY + this.panelHeight - this.taskTextY - 42 - 6 - GameConfig.smallFontHeight - 5;
                // paint uses taskText[0] as the centred title and taskText[1] as the wrapped
                // description; a null array draws nothing.
                this.taskText = GameStage.instance.dataStore.getPageText();
                break;
            case 3:
                this.setupMap();
                break;
            case 4:
                this.loadShopItems();
                break;
            // Pages 4 and 5 share the loader, which tells them apart by currentPage.
            case 5:
                this.loadShopItems();
                break;
            default:
                break;
        }
    }

    private void loadShopItems() {
        // row is the start index for the equipment rows; the other two tables use their own loop
        // counters.
        int row = 1;
        this.setButtons(6, 7);
        this.subPage = 4;
        this.shopIndex = 0;
        if (this.cursorSprite == null) {
            this.cursorSprite = new MapObject2();
            this.cursorSprite.animFile = "ui_laaa_b";
            this.cursorSprite.animId = 50;
            this.cursorSprite.onLoad();
        }
        if (this.bagFrame == null) {
            this.bagFrame = ImageUtil.loadImage("ui_baoguo", true);
            this.slotWidth = this.bagFrame.getWidth() / 8;
            this.slotHeight = this.bagFrame.getHeight();
        }
        if (this.itemIcons == null) {
            this.itemIcons = ImageUtil.loadImage("ui_daoju", true);
            this.itemIconWidth = this.itemIcons.getWidth() / 5;
            this.itemIconHeight = this.itemIcons.getHeight() / 5;
        }
        this.coinX = GameConfig.screenWidth / 2 - (("" + this.hero.coin).length() * this.fontCharWidth + this.coinBarWidth + 3) / 2;
        this.coinY = this.panelY + this.panelHeight - 6 - 42 + (21 - this.coinBarHeight / 2);
        this.contentX = this.panelX + 10;
        this.contentY = this.panelY + 25 + 12;
        this.listBoxHeight = this.panelY + this.panelHeight - this.contentY - 6 - 42 - 5;
        this.gridStartX = this.contentX + (this.panelWidth - 30) / 2 - (this.itemIconWidth * 8 + 126) / 2;
        this.gridStartY = this.contentY + this.listBoxHeight / 2 - (this.itemIconHeight * 5 + 40) / 2;
        // Rows are filtered on canBuy, with value "1" for page 4 and "2" for page 5, in the
        // condition form that loadTable takes.
        String[][] conditions = {{"canBuy", "", "=", "1", "", ""}};
        if (this.currentPage == 5) {
            this.shopIndex = 0;
            conditions = new String[][]{{"canBuy", "", "=", "2", "", ""}};
            // Page 5 has no tabs, so it opens with focus already in the grid.
            this.inPageSelect = false;
            this.titleIndex = 8;
        }
        // The list is built only while this page's cache is empty. It holds potions, then tools,
        // then equipment, each in table order.
        if (this.currentPage == 4 && this.shopList == null || this.currentPage == 5 && this.shopListExtra == null) {
            this.itemList = new Vector<>();
            // Each table: first row holds the column keys, the following rows the values
            Vector potionRows = UiUtils.loadTable(GameData.drugTablePath, conditions);
            // A table that has only its key row, or no rows, stops the build. itemList keeps what
            // was added so far, no cache is stored and no item is selected, so the next call
            // rebuilds from the start.
            if (potionRows == null || potionRows.size() < 2) {
                return;
            }
            String[] potionKeys = (String[]) potionRows.elementAt(0);
            for (int r = 1; r < potionRows.size(); r++) {
                PotionItem potion = new PotionItem();
                String[] values = (String[]) potionRows.elementAt(r);
                // Values are paired with keys by column index.
                for (int c = 0; c < values.length; c++) {
                    potion.setAttribute(potionKeys[c], values[c]);
                }
                this.itemList.addElement(potion);
            }
            Vector toolRows = UiUtils.loadTable(GameData.hiddenEquipTablePath, conditions);
            if (toolRows == null || toolRows.size() < 2) {
                return;
            }
            String[] toolKeys = (String[]) toolRows.elementAt(0);
            for (int r = 1; r < toolRows.size(); r++) {
                ToolItem tool = new ToolItem();
                String[] values = (String[]) toolRows.elementAt(r);
                for (int c = 0; c < values.length; c++) {
                    tool.setAttribute(toolKeys[c], values[c]);
                }
                this.itemList.addElement(tool);
            }
            Vector equipRows = UiUtils.loadTable(GameData.equipTablePath, conditions);
            if (equipRows == null || equipRows.size() < 2) {
                return;
            }
            String[] equipKeys = (String[]) equipRows.elementAt(0);
            for (; row < equipRows.size(); row++) {
                EquipItem equip = new EquipItem();
                String[] values = (String[]) equipRows.elementAt(row);
                for (int c = 0; c < values.length; c++) {
                    equip.setAttribute(equipKeys[c], values[c]);
                }
                this.itemList.addElement(equip);
            }
            // The first item is selected and its tip is built with type 4.
            if (this.shopIndex >= 0 && this.shopIndex < this.itemList.size()) {
                this.selectedItem = (Item) this.itemList.elementAt(this.shopIndex);
                if (this.selectedItem != null) {
                    this.loadItemTip(4);
                }
            }
            if (this.currentPage == 4) {
                this.shopList = UiUtils.appendVector(this.itemList, null);
            } else if (this.currentPage == 5) {
                this.shopListExtra = UiUtils.appendVector(this.itemList, null);
            }
        }
        // Every call ends by taking itemList from the page's cache, so moving between pages 4 and
        // 5 shows the matching list.
        if (this.currentPage == 4) {
            this.itemList = UiUtils.appendVector(this.shopList, null);
        } else if (this.currentPage == 5) {
            this.itemList = UiUtils.appendVector(this.shopListExtra, null);
        }
    }

    private void setupMap() {
        this.subPage = 3;
        // The map's left edge sits one name width right of the inner margin; contentX and contentY
        // are the upper limits of the offsets.
        this.contentX = this.panelX + 15 + GameConfig.nameTextWidth;
        this.contentY = this.panelY + 25 + 12;
        this.mapOffsetX = this.contentX;
        this.mapOffsetY = this.contentY;
        // A cell is one name width plus 15 px wide and three reduced font lines plus 3 px tall.
        // The map spans 27 columns and 8 rows, and rows are cellHeight + 10 apart.
        this.cellWidth = GameConfig.nameTextWidth + 15;
        this.cellHeight = (GameConfig.smallFontHeight - 5) * 3 + 3;
        this.mapTotalWidth = this.cellWidth * 27;
        this.mapTotalHeight = (this.cellHeight + 10) * 8;
        // The view is panelWidth - 20 wide, starts at panelX + 10 and ends 6 + 42 + 5 px above the
        // panel bottom.
        this.viewWidth = this.panelWidth - 20;
        this.viewHeight = this.panelY + this.panelHeight - this.contentY - 6 - 42 - 5;
        // Locate the current map so the view can be centred on it
        for (int i = 0; i < GameConfig.mapLinks.length; i++) {
            if (GameConfig.mapLinks[i][2] != GameStage.world.mapId) {
                continue;
            }
            this.targetX = GameConfig.mapLinks[i][0] * this.cellWidth + this.contentX + GameConfig.nameTextWidth / 2 - this.markerWidth / 2;
            this.targetY = GameConfig.mapLinks[i][1] * (this.cellHeight + 10) + this.contentY + this.cellHeight / 2 - this.markerHeight / 2;
            break;
        }
        // The view moves only when the current map lies past the last fully visible column, by the
        // distance from the marker to the screen centre, clamped so the map's right end stays in
        // view. Example: contentX 30, viewWidth 220, cellWidth 50, screenWidth 240, targetX 400:
        // 400 > 200, so mapOffsetX = 30 - (400 - 120) = -250, which is above the limit 30 - (1350
        // - 220) = -1100.
        if (this.targetX > this.contentX + this.viewWidth - this.cellWidth) {
            this.mapOffsetX -= this.targetX - GameConfig.screenWidth / 2;
            if (this.mapOffsetX < this.contentX - (this.mapTotalWidth - this.viewWidth)) {
                this.mapOffsetX = this.contentX - (this.mapTotalWidth - this.viewWidth);
            }
        }
        // The vertical case works the same way, using rows and screenHeight.
        if (this.targetY > this.contentY + this.viewHeight - this.cellHeight) {
            this.mapOffsetY -= this.targetY - GameConfig.screenHeight / 2;
            if (this.mapOffsetY < this.contentY - (this.mapTotalHeight - this.viewHeight)) {
                this.mapOffsetY = this.contentY - (this.mapTotalHeight - this.viewHeight);
            }
        }
        if (this.missionImage == null) {
            this.missionImage = ImageUtil.loadImage("ui_mission", true);
            this.missionWidth = this.missionImage.getWidth();
            this.missionHeight = this.missionImage.getHeight();
        }
        if (this.markerImage == null) {
            this.markerImage = ImageUtil.loadImage("ui_ctx", true);
            this.markerWidth = this.markerImage.getWidth();
            this.markerHeight = this.markerImage.getHeight();
        }
        if (this.mapArrowImage == null) {
            this.mapArrowImage = ImageUtil.loadImage("ui_ajt1", true);
            this.mapArrowWidth = this.mapArrowImage.getWidth();
            this.mapArrowHeight = this.mapArrowImage.getHeight();
        }
        // The left and right arrows sit at the view's edges, centred on the screen's vertical
        // middle.
        this.leftArrowX = this.panelX + 10;
        this.rightArrowX = this.panelX + 10 + this.viewWidth - this.mapArrowWidth;
        this.horizArrowY = GameConfig.screenHeight / 2 - this.mapArrowHeight / 2;
        // The up and down arrows swap mapArrowWidth and mapArrowHeight, matching their hit boxes in
        // onPointer.
        this.vertArrowX = GameConfig.screenWidth / 2 - this.mapArrowHeight / 2;
        this.upArrowY = this.contentY;
        this.downArrowY = this.contentY + this.viewHeight - this.mapArrowWidth;
    }

    /**
     * Refreshes selectedItem, the tip and its anchor after a bag key. Equipment goes through
     * selectEquip; otherwise the bag cell is used, with the same row cap as drawBag's cursor, so
     * the tip follows the visible row.
     */
    private void updateSelection() {
        if (this.selectedSlot >= 0) {
            this.selectEquip();
        } else {
            this.tipX = this.gridX + this.selectedIndex % 8 * (this.slotWidth + 18) + this.slotWidth / 2;
            int row = this.selectedIndex / 8;
            int visibleRow = row > 1 ? 1 : row;
            this.tipY = visibleRow * (this.slotHeight + 10) + this.gridY;
            // A cell past the bag's contents leaves selectedItem and itemTip unchanged.
            if (this.selectedIndex >= 0 && this.selectedIndex < GameStage.hero.inventory.size()) {
                this.selectedItem = ((ItemSlot) GameStage.hero.inventory.elementAt(this.selectedIndex)).item;
                this.loadItemTip(1);
            }
        }
    }

    /**
     * Maps selectedSlot to the hero's item for that slot; with -1 no branch matches and
     * selectedItem keeps its value. The tip is rebuilt in every case, so an empty slot clears it.
     */
    private void selectEquip() {
        if (this.selectedSlot == 0) {
            this.selectedItem = GameStage.hero.equipSlot1;
        }
        if (this.selectedSlot == 1) {
            this.selectedItem = GameStage.hero.equipSlot2;
        }
        if (this.selectedSlot == 2) {
            this.selectedItem = GameStage.hero.equipSlot3;
        }
        if (this.selectedSlot == 3) {
            this.selectedItem = GameStage.hero.equipSlot4;
        }
        if (this.selectedSlot == 4) {
            this.selectedItem = GameStage.hero.healPotion == null ? null : GameStage.hero.healPotion.item;
        }
        if (this.selectedSlot == 5) {
            this.selectedItem = GameStage.hero.magicPotion == null ? null : GameStage.hero.magicPotion.item;
        }
        if (this.selectedSlot == 6) {
            this.selectedItem = GameStage.hero.equippedTool != null ? GameStage.hero.equippedTool.item : null;
        }
        this.loadItemTip(1);
    }

    /**
     * On the bag page the scroll bar is rebuilt with force, so a changed bag size takes effect.
     * Clearing lastKey stops the map auto-scroll in onUpdate.
     */
    @Override
    public final void onKeyReleased() {
        switch (this.currentPage) {
            case 1:
                initScrollBar(true);
                updateSelection();
                break;
            default:
                break;
        }
        this.lastKey = -1;
    }

    /**
     * Game actions as this method uses them: 1 up, 2 left, 5 right, 6 down, 8 confirm, 98 back. 99
     * comes from the parent's pointer handling. Taps elsewhere are turned into these same codes,
     * so touch and keys share one path.
     */
    @Override
    public final void onKey(int keyCode, int gameAction) {
        // While the parent shows tipText, any key only dismisses it.
        if (this.tipText != null) {
            this.tipText = null;
        } else {
            // Confirm leaves tab mode on every page except the task page, which has nothing to
            // select; the same press then also reaches the page's own handling below.
            if (gameAction == 8) {
                if (this.currentPage != 2) {
                    this.inPageSelect = false;
                }
            } else if (gameAction != 99 && gameAction == 98) {
                if (!this.inPageSelect && this.currentPage != 5) {
                    if (this.currentPage != 5) {
                        this.inPageSelect = true;
                    }
                } else {
                    this.close();
                }
            }

            if (this.inPageSelect) {
                switch (gameAction) {
                    // Left and Right wrap the tab over 0 to 4. Example: tab 0 and Left gives 4,
                    // which switches to the shop page.
                    case 2:
                        --this.subPage;
                        if (this.subPage < 0) {
                            this.subPage = 4;
                        }
                        break;
                    case 5:
                        ++this.subPage;
                        if (this.subPage > 4) {
                            this.subPage = 0;
                        }
                        break;
                    // Down enters the page, except on the task page, where focus stays on the
                    // tabs.
                    case 6:
                        if (this.currentPage != 2) {
                            this.inPageSelect = false;
                            if (this.confirmPending) {
                                this.confirmPending = false;
                            }
                        }
                        break;
                    default:
                        break;
                }
                // While still in tab mode the highlighted tab becomes the page at once, and
                // setupPage sets inPageSelect true again. Down on the task page therefore reruns
                // that page's setup.
                if (this.inPageSelect) {
                    this.currentPage = this.subPage;
                    this.setupPage();
                }
            } else {
                switch (this.currentPage) {
                    case 1:
                        // The equipment slots are laid out as 0|1 on top, 2|3 below them, the
                        // potions 4|5, and the tool 6 centred underneath.
                        if (this.selectedSlot >= 0) {
                            // Equipment slots
                            switch (gameAction) {
                                case 1:
                                    // Up from the top row hands focus to the tabs and sets
                                    // confirmPending; from 4 or 2 the cursor moves up one row in
                                    // the left column.
                                    if (this.selectedSlot != 0 && this.selectedSlot != 1) {
                                        if (this.selectedSlot == 4) {
                                            this.selectedSlot = 2;
                                        } else if (this.selectedSlot == 2) {
                                            this.selectedSlot = 0;
                                        }
                                    } else {
                                        this.inPageSelect = true;
                                        this.confirmPending = true;
                                    }
                                    // The right column and the tool move up in this second chain,
                                    // after the first one has run. Example: 5 goes to 3, and 6
                                    // goes to 4.
                                    if (this.selectedSlot == 5) {
                                        this.selectedSlot = 3;
                                    } else if (this.selectedSlot == 3) {
                                        this.selectedSlot = 1;
                                    } else if (this.selectedSlot == 6) {
                                        this.selectedSlot = 4;
                                    }
                                    break;
                                case 2:
                                    // Left moves to the left-hand slot of the same row; from the
                                    // tool slot it goes to the left potion.
                                    if (this.selectedSlot == 6) {
                                        this.selectedSlot = 4;
                                    } else if (this.selectedSlot == 5) {
                                        this.selectedSlot = 4;
                                    } else if (this.selectedSlot == 1) {
                                        this.selectedSlot = 0;
                                    } else if (this.selectedSlot == 3) {
                                        this.selectedSlot = 2;
                                    } else if (this.selectedSlot == 5) {
                                        this.selectedSlot = 4;
                                    }
                                    break;
                                case 5:
                                    // Right moves to the right-hand slot of the same row; from the
                                    // tool slot it goes to the right potion.
                                    if (this.selectedSlot == 4) {
                                        this.selectedSlot = 5;
                                    } else if (this.selectedSlot == 6) {
                                        this.selectedSlot = 5;
                                    } else if (this.selectedSlot == 0) {
                                        this.selectedSlot = 1;
                                    } else if (this.selectedSlot == 2) {
                                        this.selectedSlot = 3;
                                    } else if (this.selectedSlot == 4) {
                                        this.selectedSlot = 5;
                                    }
                                    break;
                                case 6:
                                    // Down walks each column, 0, 2, 4, 6 and 1, 3, 5, 6; from the
                                    // tool slot, focus passes to bag cell 0.
                                    if (this.selectedSlot == 0) {
                                        this.selectedSlot = 2;
                                    } else if (this.selectedSlot == 2) {
                                        this.selectedSlot = 4;
                                    } else if (this.selectedSlot == 4) {
                                        this.selectedSlot = 6;
                                    } else if (this.selectedSlot == 1) {
                                        this.selectedSlot = 3;
                                    } else if (this.selectedSlot == 3) {
                                        this.selectedSlot = 5;
                                    } else if (this.selectedSlot == 5) {
                                        this.selectedSlot = 6;
                                    } else if (this.selectedSlot == 6) {
                                        this.selectedSlot = -1;
                                        this.selectedIndex = 0;
                                    }
                                    break;
                                case 8:
                                    // The slot's item is read again before the menu opens with
                                    // that item and 6; an empty slot opens nothing.
                                    this.selectEquip();
                                    if (this.selectedItem != null) {
                                        this.itemDialog = new ItemActionMenu(this.selectedItem, 6);
                                        this.itemDialog.show();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // Bag grid
                            switch (gameAction) {
                                case 1:
                                    // Up from the top row moves focus to the tool slot, the
                                    // equipment slot nearest the grid.
                                    if (this.selectedIndex - 8 >= 0) {
                                        this.selectedIndex -= 8;
                                    } else {
                                        this.selectedIndex = -1;
                                        this.selectedSlot = 6;
                                    }
                                    // While the bag is scrolled down, each up press scrolls back
                                    // one row (itemSize). The new offset is copied into scrollOffset,
                                    // which drawBag uses as the y of the first grid row.
                                    if (this.scrollBar != null && this.scrollBar.scrollIndex > 0) {
                                        this.scrollBar.offset += this.scrollBar.itemSize;
                                        this.scrollBar.setOffset(this.scrollBar.offset);
                                        this.scrollOffset = this.scrollBar.offset;
                                    }
                                    break;
                                case 2:
                                    // Left in column 0 wraps to column 7 of the same row, capped
                                    // at cell 89. Example: 16 goes to 23, and 88 goes to 89.
                                    if (this.selectedIndex % 8 == 0) {
                                        this.selectedIndex += 7;
                                        if (this.selectedIndex > 89) {
                                            this.selectedIndex = 89;
                                        }
                                    } else if (this.selectedIndex > 0) {
                                        --this.selectedIndex;
                                    }
                                    break;
                                case 5:
                                    // Right in column 7 wraps to column 0 of the same row;
                                    // otherwise the index grows by one.
                                    if (this.selectedIndex % 8 == 7) {
                                        this.selectedIndex -= 7;
                                    } else if (this.selectedIndex < 90) {
                                        ++this.selectedIndex;
                                    }
                                    break;
                                case 6:
                                    // The grid scrolls one row when the cursor moves past the two
                                    // visible rows (from index 8 on) and the bar has pages left.
                                    if (this.selectedIndex >= 8 && this.selectedIndex + 8 < this.hero.maxItems && this.scrollBar != null && this.scrollBar.scrollIndex < this.scrollBar.pageCount) {
                                        this.scrollBar.offset -= this.scrollBar.itemSize;
                                        this.scrollBar.setOffset(this.scrollBar.offset);
                                        this.scrollOffset = this.scrollBar.offset;
                                    }
                                    // Below 90 cells the cursor can only move from the first row
                                    // to the second; with 90 cells it moves down while the target
                                    // stays under 90. Example: with maxItems 16, index 3 goes to
                                    // 11 and index 11 stays. The scroll test above uses the index
                                    // from before this move.
                                    if (this.hero.maxItems < 90 && this.selectedIndex + 8 < 16) {
                                        this.selectedIndex += 8;
                                    } else if (this.hero.maxItems == 90 && this.selectedIndex + 8 < this.hero.maxItems) {
                                        this.selectedIndex += 8;
                                    }
                                    break;
                                case 8:
                                    // Confirm on an occupied cell opens the item menu for that bag
                                    // entry.
                                    if (this.selectedItem != null && this.selectedIndex < GameStage.hero.inventory.size()) {
                                        this.itemDialog = new ItemActionMenu((ItemSlot) GameStage.hero.inventory.elementAt(this.selectedIndex));
                                        this.itemDialog.show();
                                    } else if (this.selectedIndex >= 0 && GameStage.hero.maxItems < 90
                                            && this.selectedIndex >= GameStage.hero.inventory.size()) {
                                        // Offer to enlarge the bag
                                        this.dialogChoices = new String[]{"是", "否"};
                                        this.optionDialog = new ListDialog("确定扩充包裹?", this.dialogChoices, 410, 6);
                                        this.optionDialog.show();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Runs after every bag or equipment key, so selectedItem, the tip and its
                        // anchor match the new cursor.
                        this.updateSelection();
                        break;
                    case 3:
                        switch (gameAction) {
                            case 1:
                                // Map keys move the map 15 px. Up and Left raise the offsets,
                                // which shows more of the top or left, and they stop at contentY
                                // or contentX.
                                this.mapOffsetY += 15;
                                if (this.mapOffsetY > this.contentY) {
                                    this.mapOffsetY = this.contentY;
                                }
                                break;
                            case 2:
                                this.mapOffsetX += 15;
                                if (this.mapOffsetX > this.contentX) {
                                    this.mapOffsetX = this.contentX;
                                }
                                break;
                            case 5:
                                // Right and Down lower the offsets only when the map is larger
                                // than the view, and stop where the map's far edge meets the
                                // view's edge.
                                if (this.mapTotalWidth > this.viewWidth) {
                                    this.mapOffsetX -= 15;
                                    if (this.mapOffsetX < this.contentX - (this.mapTotalWidth - this.viewWidth)) {
                                        this.mapOffsetX = this.contentX - (this.mapTotalWidth - this.viewWidth);
                                    }
                                }
                                break;
                            case 6:
                                if (this.mapTotalHeight > this.viewHeight) {
                                    this.mapOffsetY -= 15;
                                    if (this.mapOffsetY < this.contentY - (this.mapTotalHeight - this.viewHeight)) {
                                        this.mapOffsetY = this.contentY - (this.mapTotalHeight - this.viewHeight);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                    case 5:
                        switch (gameAction) {
                            case 1:
                                // Up from the top row returns to the tabs only on page 4, because
                                // page 5 has no tabs.
                                if (this.shopIndex - 8 >= 0) {
                                    this.shopIndex -= 8;
                                } else if (this.currentPage == 4) {
                                    this.inPageSelect = true;
                                }
                                break;
                            case 2:
                                // Left and Right wrap within the row as on the bag grid; Down
                                // stays within the 40 cells of the 8 x 5 grid.
                                if (this.shopIndex % 8 == 0) {
                                    this.shopIndex += 7;
                                } else if (this.shopIndex > 0) {
                                    this.shopIndex--;
                                }
                                break;
                            case 5:
                                if (this.shopIndex % 8 == 7) {
                                    this.shopIndex -= 7;
                                } else {
                                    this.shopIndex++;
                                }
                                break;
                            case 6:
                                if (this.shopIndex + 8 < 40) {
                                    this.shopIndex += 8;
                                }
                                break;
                            case 8:
                            case 99:
                                // Confirm, or the parent's action 99, opens the item menu with
                                // currentPage as its second argument.
                                if (this.selectedItem != null) {
                                    this.itemDialog = new ItemActionMenu(this.selectedItem, this.currentPage);
                                    this.itemDialog.show();
                                }
                                break;
                            default:
                                break;
                        }
                        // The tip text is rebuilt after every key, so it follows the cursor. A
                        // cell past the list end selects nothing.
                        if (this.shopIndex < this.itemList.size()) {
                            this.selectedItem = (Item) this.itemList.elementAt(this.shopIndex);
                            if (this.selectedItem != null) {
                                this.loadItemTip(4);
                            }
                        } else {
                            this.selectedItem = null;
                        }
                        break;
                    default:
                        break;
                }
            }
            // The right button shows frame 7 in tab mode and frame 1 inside a page; page 5 keeps
            // its current frame.
            if (this.inPageSelect) {
                this.rightButtonFrame = 7;
            } else if (this.currentPage != 5) {
                this.rightButtonFrame = 1;
            }
            // onUpdate replays this key on the map page to keep scrolling.
            this.lastKey = gameAction;
        }
    }

    @Override
    public final void paint(de.enough.polish.android.lcdui.Graphics g) {
        // The parent paints first, then the page content, then the parent's tip on top.
        super.paint(g);
        g.setColor(1192744);
        // Page 5 is shown without the tab bar.
        if (this.currentPage != 5) {
            // Tab bar with arrows on both sides
            g.drawImage(this.tabArrowImage, this.tabStartX - this.tabArrowWidth, this.tabY + this.tabNormalHeight / 2 - this.tabArrowHeight / 2);
            g.drawRegion(this.tabArrowImage, 0, 0, this.tabArrowWidth, this.tabArrowHeight, 2, this.tabStartX + this.tabNormalWidth * 5 + 8,
                    this.tabY + this.tabNormalHeight / 2 - this.tabArrowHeight / 2, 20);
            for (int i = 0; i < 5; i++) {
                if (this.subPage == i) {
                    g.drawImage(this.tabSelected, this.tabStartX + (this.tabNormalWidth + 2) * i, this.tabY);
                } else {
                    g.drawImage(this.tabNormal, this.tabStartX + (this.tabNormalWidth + 2) * i, this.tabY);
                }
                // Each tab's label is glyph i of the 5-glyph sheet, centred on the tab.
                ImageUtil.drawClipped(g, this.numberFont, this.tabStartX + (this.tabNormalWidth + 2) * i + this.tabNormalWidth / 2 - this.numberDigitWidth / 2,
                        this.tabY + this.tabNormalHeight / 2 - this.numberDigitHeight / 2, 5, 1, i, 0);
            }
        }

        switch (this.currentPage) {
            case 0: {
                // setupPage creates heroSprite for page 0, so it exists before this paint runs.
                this.heroSprite.paint(g, 0, 0);
                // The level number ends one digit width before the icons' right edge, and its
                // drawn width shifts the name box and the bars to the right.
                int levelWidth = UiUtils.drawNumber(g, this.levelDigits, this.hero.level,
                        this.contentX + this.hpIconWidth - this.levelDigitWidth, this.contentY, this.levelDigitWidth, 12);
                int barX = this.contentX + this.hpIconWidth + levelWidth;
                // The name box ends at the bottom of the first icon row and is 200 px wide like
                // the bars; the name is centred at barX + 100.
                int nameY = this.contentY + this.hpIconStep - GameConfig.smallFontHeight;
                UiUtils.drawShadedRect(g, barX, nameY, 200, GameConfig.smallFontHeight);
                g.drawString(this.hero.roleName, barX + 100 - GameConfig.smallFont.stringWidth(this.hero.roleName) / 2, nameY, 20);
                // The four icons stack hpIconStep + 16 apart, and the HP, MP and experience bars
                // end at the bottoms of icon rows 2, 3 and 4.
                for (int row = 0; row < 4; row++) {
                    ImageUtil.drawClipped(g, this.hpIcon, this.contentX, (this.hpIconStep + 16) * row + this.contentY, 1, 4, 0, row);
                }

                // Centres "hp/hpTotal" on the bar by counting all digits plus one separator glyph.
                // Example: hp 30 and hpTotal 120 give 5 digits + 1 = 6 glyphs; with 8 px glyphs
                // that is 48 px, so the text starts at barX + 76.
                int hpTextX = barX + 100
                        - (new StringBuilder(String.valueOf(this.hero.hp)).append(this.hero.hpTotal).toString().length() + 1) * this.fontCharWidth / 2;
                int hpBarY = this.contentY + this.hpIconStep * 2 + 16 - this.hpBarHeight;
                // The figures sit valueGap px above the bar. The separator, glyph 10, follows the
                // current value, and the maximum starts one glyph width after it.
                int hpWidth = UiUtils.drawNumber(g, this.fontImage, this.hero.hp, hpTextX, hpBarY - this.fontCharHeight - this.valueGap, this.fontCharWidth, 15);
                ImageUtil.drawClipped(g, this.fontImage, hpTextX + hpWidth, hpBarY - this.fontCharHeight - this.valueGap, 15, 1, 10, 0);
                UiUtils.drawNumber(g, this.fontImage, this.hero.hpTotal, this.fontCharWidth + (hpWidth + hpTextX), hpBarY - this.fontCharHeight - this.valueGap, this.fontCharWidth, 15);
                // The 200 px background bar is drawn before the fill, which uses tile 0 here, 1
                // for MP and 2 for experience.
                UiUtils.drawRepeatedBar(g, barX, hpBarY, 200, this.hpBar);
                // Fill length is value * 200 / maximum in integer pixels. Example: 30 of 120 gives
                // 50 px. hpTotal, mpTotal and nextExp must be non-zero.
                UiUtils.drawTiledRow(g, barX, this.hpBarHeight / 2 + hpBarY - this.barFillHeight / 2, this.hero.hp * 200 / this.hero.hpTotal, this.barFillImage, 0);

                // The MP figures and bar use mpTotal as the maximum.
                int mpTextX = barX + 100
                        - (new StringBuilder(String.valueOf(this.hero.mp)).append(this.hero.mpTotal).toString().length() + 1) * this.fontCharWidth / 2;
                int mpBarY = this.contentY + this.hpIconStep * 3 + 32 - this.hpBarHeight;
                int mpWidth = UiUtils.drawNumber(g, this.fontImage, this.hero.mp, mpTextX, mpBarY - this.fontCharHeight - this.valueGap, this.fontCharWidth, 15);
                ImageUtil.drawClipped(g, this.fontImage, mpTextX + mpWidth, mpBarY - this.fontCharHeight - this.valueGap, 15, 1, 10, 0);
                UiUtils.drawNumber(g, this.fontImage, this.hero.mpTotal, this.fontCharWidth + (mpWidth + mpTextX), mpBarY - this.fontCharHeight - this.valueGap, this.fontCharWidth, 15);
                UiUtils.drawRepeatedBar(g, barX, mpBarY, 200, this.hpBar);
                UiUtils.drawTiledRow(g, barX, this.hpBarHeight / 2 + mpBarY - this.barFillHeight / 2, this.hero.mp * 200 / this.hero.mpTotal, this.barFillImage, 1);

                int expTextX = barX + 100
                        - (new StringBuilder(String.valueOf(this.hero.exp)).append(this.hero.nextExp).toString().length() + 1) * this.fontCharWidth / 2;
                int expBarY = this.contentY + this.hpIconStep * 4 + 48 - this.hpBarHeight;
                int expWidth = UiUtils.drawNumber(g, this.fontImage, this.hero.exp, expTextX, expBarY - this.fontCharHeight - this.valueGap, this.fontCharWidth, 15);
                ImageUtil.drawClipped(g, this.fontImage, expTextX + expWidth, expBarY - this.fontCharHeight - this.valueGap, 15, 1, 10, 0);
                UiUtils.drawNumber(g, this.fontImage, this.hero.nextExp, this.fontCharWidth + (expWidth + expTextX), expBarY - this.fontCharHeight - this.valueGap, this.fontCharWidth, 15);
                UiUtils.drawRepeatedBar(g, barX, expBarY, 200, this.hpBar);
                UiUtils.drawTiledRow(g, barX, this.hpBarHeight / 2 + expBarY - this.barFillHeight / 2, this.hero.exp * 200 / this.hero.nextExp, this.barFillImage, 2);

                // The stats box, labels and values use the layout that setupPage computed for page
                // 0.
                UiUtils.drawKuangFrameShort(g, this.innerX, this.statsBoxY, this.innerWidth, this.statBoxHeight);

                g.setColor(1192744);
                g.drawString("攻击:", this.statLeftX, this.statTextY, 20);
                g.drawString("防御:", this.statLeftX, this.statTextY + GameConfig.smallFontHeight + 12, 20);
                g.drawString("暴击:", this.statRightX, this.statTextY, 20);
                g.drawString("闪避:", this.statRightX, this.statTextY + GameConfig.smallFontHeight + 12, 20);
                g.setColor(2167763);
                // Each value starts right after its label, measured with the small font.
                g.drawString("" + this.hero.ap, this.statLeftX + GameConfig.smallFont.stringWidth("攻击:"), this.statTextY, 20);
                g.drawString("" + this.hero.dp, this.statLeftX + GameConfig.smallFont.stringWidth("防御:"), this.statTextY + GameConfig.smallFontHeight + 12, 20);
                g.drawString("" + this.hero.attackRate, this.statRightX + GameConfig.smallFont.stringWidth("暴击:"), this.statTextY, 20);
                g.drawString("" + this.hero.dodgeRate, this.statRightX + GameConfig.smallFont.stringWidth("闪避:"), this.statTextY + GameConfig.smallFontHeight + 12, 20);

                g.drawImage(this.coinBar, this.coinX, this.coinY);
                UiUtils.drawNumber(g, this.fontImage, this.hero.coin, this.coinX + this.coinBarWidth + 3,
                        this.coinY + this.coinBarHeight / 2 - this.fontCharHeight / 2, this.fontCharWidth, 15);
                break;
            }
            case 1:
                this.drawBag(g);
                break;
            case 2:
                if (this.taskText != null) {
                    // The title is centred in a shaded bar at contentY, and the description box
                    // starts one font line below taskTextY.
                    UiUtils.drawShadedRect(g, this.innerX, this.contentY, this.innerWidth, GameConfig.smallFontHeight);
                    g.setColor(165128);
                    g.drawString(this.taskText[0], GameConfig.screenWidth / 2 - GameConfig.smallFont.stringWidth(this.taskText[0]) / 2, this.contentY + 1, 20);
                    g.setColor(13421973);
                    g.fillRect(this.innerX, this.taskTextY + GameConfig.smallFontHeight, this.innerWidth, this.taskTextHeight);
                    g.setColor(1192744);
                    g.drawString("任务描述：", this.contentX, this.taskTextY + GameConfig.smallFontHeight, 20);
                    // The description wraps at the inner width, panelWidth - 30.
                    TextUtil.drawWrapped(g, this.taskText[1], this.contentX, this.taskTextY + GameConfig.smallFontHeight * 2, this.panelWidth - 30);
                }
                break;
            case 3:
                this.drawMap(g);
                break;
            case 4:
            case 5:
                this.drawShopList(g);
                break;
            default:
                break;
        }

        // The one-argument drawTip is the parent's and draws tipText; the private five-argument
        // overload above is used for item tips.
        drawTip(g);
    }

    @Override
    public final void onPointer(int x, int y) {
        int tab = 0;
        // A tap while tipText is shown only dismisses it, as a key press does.
        if (this.tipText != null) {
            this.tipText = null;
        } else if (UiUtils.containsPoint(x, y, this.panelX, this.tabY, this.panelWidth, this.tabNormalHeight)) {
            if (UiUtils.containsPoint(x, y, this.tabStartX - this.tabArrowWidth, this.tabY + this.tabNormalHeight / 2 - this.tabArrowHeight / 2, this.tabArrowWidth, this.tabArrowHeight)) {
                --this.subPage;
                if (this.subPage < 0) {
                    this.subPage = 4;
                }
                this.currentPage = this.subPage;
                this.setupPage();
            } else if (UiUtils.containsPoint(x, y, this.tabStartX + this.tabNormalWidth * 5 + 8,
                    this.tabY + this.tabNormalHeight / 2 - this.tabArrowHeight / 2, this.tabArrowWidth, this.tabArrowHeight)) {
                ++this.subPage;
                if (this.subPage >= 5) {
                    this.subPage = 0;
                }
                this.currentPage = this.subPage;
                this.setupPage();
            } else {
                for (; tab < 5; ++tab) {
                    if (UiUtils.containsPoint(x, y, this.tabStartX + (this.tabNormalWidth + 2) * tab, this.tabY, this.tabNormalWidth, this.tabNormalHeight)) {
                        this.subPage = tab;
                        this.currentPage = this.subPage;
                        this.setupPage();
                        return;
                    }
                }
            }
        } else {
            // Other taps go to the parent first. pressState 1 is turned into action 99 and page
            // handling continues; pressState 2 closes the panel.
            super.onPointer(x, y);

            if (super.pressState == 1) {
                this.onKey(-1, 99);
            } else if (super.pressState == 2) {
                this.close();
                return;
            }

            switch (this.currentPage) {
                case 1:
                    if (this.scrollBar != null) {
                        // Scroll bar regions 1 and 2 act as Up and Down, so scrolling moves the
                        // cursor through onKey's bag rules.
                        int hit = this.scrollBar.pointerRegion(x, y);
                        if (hit == 1) {
                            this.onKey(-1, 1);
                            break;
                        }
                        if (hit == 2) {
                            this.onKey(-1, 6);
                            break;
                        }
                    }

                    this.scanCount = 0;
                    // The area above bottomPanelY holds the equipment slots. A second tap on the same
                    // slot opens it through key 8.
                    if (UiUtils.containsPoint(x, y, this.panelX, this.panelY, this.panelWidth, this.bottomPanelY - this.panelY)) {
                        // Equipment area; a second tap on the same slot opens it
                        if (this.inPageSelect || this.selectedIndex != -1) {
                            // Coming from tab mode or the bag grid, prevSelected is cleared so the
                            // first tap on a slot only selects it.
                            this.prevSelected = -1;
                        }
                        this.inPageSelect = false;
                        // Each hit selects its slot and clears selectedIndex; a tap that misses
                        // all seven slots only leaves tab mode.
                        if (UiUtils.containsPoint(x, y, this.leftCol1X, this.row1Y, this.slotWidth, this.slotHeight)) {
                            this.selectedSlot = 0;
                            if (this.prevSelected == this.selectedSlot) {
                                this.onKey(-1, 8);
                            }
                            this.prevSelected = this.selectedSlot;
                            this.selectedIndex = -1;
                        } else if (UiUtils.containsPoint(x, y, this.rightCol1X, this.row1Y, this.slotWidth, this.slotHeight)) {
                            this.selectedSlot = 1;
                            if (this.prevSelected == this.selectedSlot) {
                                this.onKey(-1, 8);
                            }
                            this.prevSelected = this.selectedSlot;
                            this.selectedIndex = -1;
                        } else if (UiUtils.containsPoint(x, y, this.leftCol2X, this.row2Y, this.slotWidth, this.slotHeight)) {
                            this.selectedSlot = 2;
                            if (this.prevSelected == this.selectedSlot) {
                                this.onKey(-1, 8);
                            }
                            this.prevSelected = this.selectedSlot;
                            this.selectedIndex = -1;
                        } else if (UiUtils.containsPoint(x, y, this.rightCol2X, this.row2Y, this.slotWidth, this.slotHeight)) {
                            this.selectedSlot = 3;
                            if (this.prevSelected == this.selectedSlot) {
                                this.onKey(-1, 8);
                            }
                            this.prevSelected = this.selectedSlot;
                            this.selectedIndex = -1;
                        } else if (UiUtils.containsPoint(x, y, this.leftCol3X, this.row3Y, this.slotWidth, this.slotHeight)) {
                            this.selectedSlot = 4;
                            if (this.prevSelected == this.selectedSlot) {
                                this.onKey(-1, 8);
                            }
                            this.prevSelected = this.selectedSlot;
                            this.selectedIndex = -1;
                        } else if (UiUtils.containsPoint(x, y, this.rightCol3X, this.row3Y, this.slotWidth, this.slotHeight)) {
                            this.selectedSlot = 5;
                            if (this.prevSelected == this.selectedSlot) {
                                this.onKey(-1, 8);
                            }
                            this.prevSelected = this.selectedSlot;
                            this.selectedIndex = -1;
                        } else if (UiUtils.containsPoint(x, y, this.centerCol4X, this.row4Y, this.slotWidth, this.slotHeight)) {
                            this.selectedSlot = 6;
                            if (this.prevSelected == this.selectedSlot) {
                                this.onKey(-1, 8);
                            }
                            this.prevSelected = this.selectedSlot;
                            this.selectedIndex = -1;
                        }
                    } else if (UiUtils.containsPoint(x, y, this.panelX, this.bottomPanelY, this.panelWidth, this.panelHeight)) {
                        this.inPageSelect = false;
                        // Only the two visible rows are scanned, so scanCount gives an index from
                        // 0 to 15, counted from the row at gridY.
                        for (int row = 0; row < 2; ++row) {
                            int col = 0;
                            while (col < 8) {
                                if (!UiUtils.containsPoint(x, y, this.gridX + (this.slotWidth + 18) * col, this.gridY + (this.slotHeight + 10) * row, this.slotWidth, this.slotHeight)) {
                                    ++this.scanCount;
                                    ++col;
                                    continue;
                                }
                                this.prevSelected = this.selectedIndex;
                                this.selectedIndex = this.scanCount;
                                // A second tap on the selected cell opens it through key 8.
                                // setupPage preselects cell 0, so the first tap on it only clears
                                // firstTouch.
                                if (this.prevSelected == this.selectedIndex) {
                                    if (this.prevSelected == 0 && this.firstTouch) {
                                        this.firstTouch = false;
                                    } else {
                                        this.onKey(-1, 8);
                                    }
                                } else {
                                    this.selectedIndex = this.scanCount;
                                }
                                this.inPageSelect = false;
                                this.selectedSlot = -1;
                                // The tip anchor is the top centre of the tapped cell.
                                this.tipX = this.gridX + this.selectedIndex % 8 * (this.slotWidth + 18) + this.slotWidth / 2;
                                this.tipY = this.gridY + this.selectedIndex / 8 * (this.slotHeight + 10);
                                break;
                            }
                        }
                        if (this.selectedIndex >= 0 && this.selectedIndex < GameStage.hero.inventory.size()) {
                            this.selectedItem = ((ItemSlot) GameStage.hero.inventory.elementAt(this.selectedIndex)).item;
                            this.loadItemTip(1);
                        }
                    }
                    break;
                case 3:
                    // Arrow taps count only while that arrow is shown; the up and down hit boxes
                    // swap width and height because those arrows are drawn rotated.
                    if (this.showLeftArrow && UiUtils.containsPoint(x, y, this.leftArrowX, this.horizArrowY, this.mapArrowWidth, this.mapArrowHeight)) {
                        this.inPageSelect = false;
                        this.onKey(-1, 2);
                    } else if (this.showRightArrow && UiUtils.containsPoint(x, y, this.rightArrowX, this.horizArrowY, this.mapArrowWidth, this.mapArrowHeight)) {
                        this.inPageSelect = false;
                        this.onKey(-1, 5);
                    } else if (this.showUpArrow && UiUtils.containsPoint(x, y, this.vertArrowX, this.upArrowY, this.mapArrowHeight, this.mapArrowWidth)) {
                        this.inPageSelect = false;
                        this.onKey(-1, 1);
                    } else if (this.showDownArrow && UiUtils.containsPoint(x, y, this.vertArrowX, this.downArrowY, this.mapArrowHeight, this.mapArrowWidth)) {
                        this.inPageSelect = false;
                        this.onKey(-1, 6);
                    }
                    break;
                case 4:
                case 5:
                    // The same scan as the bag, run over the 8 x 5 shop grid, gives indexes 0 to
                    // 39 with the same second-tap and firstTouch rules.
                    this.scanCount = 0;
                    for (int row = 0; row < 5; ++row) {
                        int col = 0;
                        while (col < 8) {
                            if (!UiUtils.containsPoint(x, y, this.gridStartX + (this.slotWidth + 18) * col,
                                    this.gridStartY + (this.slotHeight + 10) * row, this.slotWidth, this.slotHeight)) {
                                ++this.scanCount;
                                ++col;
                                continue;
                            }
                            this.prevSelected = this.shopIndex;
                            this.shopIndex = this.scanCount;
                            if (this.prevSelected == this.shopIndex) {
                                if (this.prevSelected == 0 && this.firstTouch) {
                                    this.firstTouch = false;
                                } else {
                                    this.onKey(-1, 8);
                                }
                            } else {
                                this.shopIndex = this.scanCount;
                            }
                            this.inPageSelect = false;
                            // drawShopList sets tipX and tipY again from the cursor cell on its
                            // next paint, and the tip is drawn from those values.
                            this.tipX = this.gridStartX + this.shopIndex % 5 * (this.tabNormalWidth + 18) + this.tabNormalWidth / 2;
                            this.tipY = this.gridStartY + this.shopIndex / 5 * (this.tabNormalHeight + 18);
                            break;
                        }
                    }
                    // As after a key, a cell past the end of the list clears selectedItem.
                    if (this.shopIndex >= 0 && this.shopIndex < this.itemList.size()) {
                        this.selectedItem = (Item) this.itemList.elementAt(this.shopIndex);
                        if (this.selectedItem != null) {
                            this.loadItemTip(4);
                        }
                    } else {
                        this.selectedItem = null;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onPointerReleased() {
        // A pointer release reruns onKeyReleased, which also clears lastKey.
        this.onKeyReleased();
    }

    @Override
    public final void onUpdate() {
        // Only the map page does any work here.
        switch (this.currentPage) {
            case 3:
                // Each arrow shows while the offset has not reached its limit in that direction.
                // Example: mapOffsetX equal to contentX hides the left arrow, and any smaller
                // value shows it.
                if (this.mapOffsetX < this.contentX) {
                    this.showLeftArrow = true;
                } else {
                    this.showLeftArrow = false;
                }
                if (this.mapOffsetX > this.contentX - (this.mapTotalWidth - this.viewWidth)) {
                    this.showRightArrow = true;
                } else {
                    this.showRightArrow = false;
                }
                if (this.mapOffsetY < this.contentY) {
                    this.showUpArrow = true;
                } else {
                    this.showUpArrow = false;
                }
                if (this.mapOffsetY > this.contentY - (this.mapTotalHeight - this.viewHeight)) {
                    this.showDownArrow = true;
                } else {
                    this.showDownArrow = false;
                }
                // Keep scrolling while the last key stays active
                if (this.lastKey >= 0 && !this.inPageSelect) {
                    this.onKey(-1, this.lastKey);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onAction(int action) {
        if (this.currentPage != 1) {
            int page = this.currentPage;
        }
    }
}
