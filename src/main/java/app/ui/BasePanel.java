/*
 * Base for screen panels: keeps a panel rectangle centred on the screen, paints a framed
 * background with an optional title banner and soft-key buttons, and maps pointer taps on those
 * buttons to pressState. Panels stack through ScreenManager, where show deactivates the parent and
 * pushes the panel, and close reactivates the parent and pops the panel. Images load lazily on the
 * first paint and are dropped in onRelease, so the next paint reloads them.
 */
package app.ui;

import app.core.Behavior;
import app.game.GameStage;
import app.ui2.ImageUtil;
import app.ui2.UiUtils;
import com.game.GameCanvas;
import com.game.GameCanvasBase;
import com.game.GameConfig;
import com.game.ScreenManager;
import com.brivira.ajqx.GameMidlet;
import de.enough.polish.android.lcdui.Graphics;
import de.enough.polish.android.lcdui.Image;

public class BasePanel extends Behavior
{
    /**
     * -1 means no title banner; otherwise it picks one of the ten rows in the title image.
     */
    public int titleIndex;
    de.enough.polish.android.lcdui.Image titleImage;
    public int titleWidth;
    public int titleHeight;
    de.enough.polish.android.lcdui.Image frameImage;
    public int frameWidth;
    public int frameHeight;
    public String title;
    public int scrollOffset;
    /**
     * 0 paints the two-button strip through paintButtons, 3 paints two small image buttons, and
     * other values paint no buttons.
     */
    public int type;
    public boolean enabled = true;
    public int panelX;
    public int panelY;
    public int panelWidth;
    public int panelHeight;
    public int contentY;
    /**
     * Shared by all panels, so only one tip shows at a time; a new showTip replaces it and
     * restarts the 2000 ms timer.
     */
    public static String tipText;
    public static long lastTipTime;
    /**
     * Set by onPointer: 3 when no button was hit, 1 for the button passed as leftFrame to
     * setButtons, 2 for the one passed as rightFrame.
     */
    public int pressState;
    /**
     * -1 disables this button's hit box in onPointer and, for type 3, skips drawing it.
     */
    public int leftButtonFrame;
    public int rightButtonFrame;
    public int buttonWidth;
    public int buttonHeight;
    private Image cachedImage;
    private boolean visibleFlag;
    private boolean active;
    public boolean initialized;
    public int panelFontHeight;
    public de.enough.polish.android.lcdui.Font panelFont;
    public int currentPage;
    Image buttonFrameImage;
    int buttonImageHalfWidth;
    int buttonImageHeight;
    public BasePanel parentPanel;

    public BasePanel() {
        this.titleIndex = -1;
        this.enabled = true;
        this.initialized = false;
        this.cachedImage = null;
        this.visibleFlag = true;
        this.active = true;
        this.setSize(GameConfig.screenWidth, GameConfig.screenHeight);
    }

    public BasePanel(final int width, final int height) {
        this.titleIndex = -1;
        this.enabled = true;
        this.initialized = false;
        this.cachedImage = null;
        this.visibleFlag = true;
        this.active = true;
        this.setSize(width, height);
    }

    /**
     * Meant to be called every frame; the tip is drawn while it is under 2000 ms old, and the
     * first call after that clears it so later calls draw nothing.
     */
    public static void drawTip(final Graphics g) {
        if (BasePanel.tipText != null) {
            if (System.currentTimeMillis() - BasePanel.lastTipTime < 2000L) {
                UiUtils.drawMessageBox(g, BasePanel.tipText);
            }
            else if (BasePanel.tipText != null) {
                BasePanel.tipText = null;
            }
        }
    }

    public static void showTip(final String tipText) {
        BasePanel.tipText = tipText;
        BasePanel.lastTipTime = System.currentTimeMillis();
    }

    /**
     * Falls back to a new GameStage when the canvas has no scene, so callers always get a non-null
     * ScreenManager.
     */
    public static ScreenManager getTopScreen() {
        GameMidlet.getInstance();
        final ScreenManager screenManager = GameMidlet.gameCanvas.getScene();
        return screenManager == null ? new GameStage() : screenManager;
    }

    public void onKeyReleased() {
    }

    public void onKey(final int keyCode, final int gameAction) {
    }

    /**
     * The font and its height are read from the Graphics on each paint, so panelFontHeight holds a
     * value only after the first paint.
     */
    public void paint(final Graphics g) {
        this.panelFont = g.getFont();
        UiUtils.drawPanel(g, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
        this.panelFontHeight = this.panelFont.getHeight();
        g.setColor(16777215);
        if (this.titleIndex != -1) {
            // Title and banner images load together on first use and again after onRelease;
            // titleHeight is a tenth of the image height because the title image holds ten stacked
            // rows.
            if (this.titleImage == null) {
                this.titleImage = ImageUtil.loadImage("ui_cbiaoti", true);
                this.frameImage = ImageUtil.loadImage("ui_akuang1", true);
                this.frameWidth = this.frameImage.getWidth();
                this.frameHeight = this.frameImage.getHeight();
                this.titleWidth = this.titleImage.getWidth();
                this.titleHeight = this.titleImage.getHeight() / 10;
            }
            // The banner is the title width plus 20 px on each side, centred on the panel, and
            // straddles the top edge by half its height. With panel x 0, width 240 and a title 80
            // wide, the banner is 120 wide at x 60.
            final int bannerWidth = 20 + this.titleWidth + 20;
            final int bannerX = this.panelX + this.panelWidth / 2 - bannerWidth / 2;
            final int bannerY = this.panelY - this.frameHeight / 2;
            UiUtils.drawRepeatedBar(g, bannerX, bannerY, bannerWidth, this.frameImage);
            ImageUtil.drawClipped(g, this.titleImage, this.panelX + this.panelWidth / 2 - this.titleWidth / 2, bannerY + this.frameHeight / 2 - this.titleHeight / 2 + 4, 1, 10, 0, this.titleIndex);
        }
        g.setColor(0);
        switch (this.type) {
            case 3: {
                if (this.buttonFrameImage == null) {
                    this.buttonFrameImage = ImageUtil.loadImage("ui_cgc");
                    this.buttonImageHalfWidth = this.buttonFrameImage.getWidth() / 2;
                    this.buttonImageHeight = this.buttonFrameImage.getHeight();
                }
                if (this.leftButtonFrame != -1) {
                    ImageUtil.drawClipped(g, this.buttonFrameImage, this.panelX + 20, this.panelY + this.panelHeight - 6 - this.buttonImageHeight, 2, 1, this.leftButtonFrame, 0);
                }
                if (this.rightButtonFrame != -1) {
                    ImageUtil.drawClipped(g, this.buttonFrameImage, this.panelX + this.panelWidth - 20 - this.buttonImageHalfWidth, this.panelY + this.panelHeight - 6 - this.buttonImageHeight, 2, 1, this.rightButtonFrame, 0);
                    break;
                }
                break;
            }
            case 0: {
                // The strip is 42 px tall, ends 6 px above the panel bottom and is inset 20 px on
                // each side, which matches the 86x42 hit boxes in onPointer.
                this.paintButtons(g, this.panelX + 20, this.panelY + this.panelHeight - 42 - 6, this.panelWidth - 40);
                break;
            }
        }
    }

    public final void paintButtons(final Graphics g, final int x, final int y, final int width) {
        UiUtils.drawTwoButtons(g, x, y, width, this.leftButtonFrame, this.rightButtonFrame);
    }

    public final void setActive(final boolean active) {
        this.active = active;
    }

    /**
     * Clears the title, frame and cache images so that the null check in paint reloads them on the
     * next paint.
     */
    @Override
    public void onRelease() {
        UiUtils.clearCachedImages();
        this.titleImage = null;
        this.frameImage = null;
        this.cachedImage = null;
    }

    public void onPointer(final int x, final int y) {
        this.pressState = 3;
        // Sizes match the drawn buttons: 86x42 for type 0 and 24x21 for type 3; other types keep
        // whatever sizes were set before.
        switch (this.type) {
            case 0: {
                this.buttonWidth = 86;
                this.buttonHeight = 42;
                break;
            }
            case 3: {
                this.buttonWidth = 24;
                this.buttonHeight = 21;
                break;
            }
        }
        // Hit boxes sit 6 px above the bottom edge, where the buttons are drawn, and 20 px in from
        // the sides.
        if (this.leftButtonFrame != -1 && UiUtils.containsPoint(x, y, this.panelX + 20, this.panelY + this.panelHeight - this.buttonHeight - 6, this.buttonWidth, this.buttonHeight)) {
        	GameMidlet.getInstance();
            // Under forceFullScreen setButtons swapped the frames, so the left position holds the
            // button passed as rightFrame and reports 2, which ties pressState to the setButtons
            // argument rather than to the side of the screen.
            if (!GameCanvas.forceFullScreen) {
                this.pressState = 1;
            }
            else {
                this.pressState = 2;
            }
            return;
        }
        if (this.rightButtonFrame != -1 && UiUtils.containsPoint(x, y, this.panelX + this.panelWidth - this.buttonWidth - 20, this.panelY + this.panelHeight - this.buttonHeight - 6, this.buttonWidth, this.buttonHeight)) {
        	
            // Mirror of the left case: the right position reports 1 when the frames were swapped.
            if (!GameCanvasBase.forceFullScreen) {
                this.pressState = 2;
            }
            else {
                this.pressState = 1;
            }
            return;
        }
    }

    public void onPointerReleased() {
    }

    /**
     * Moves the panel to pixel position x, y. -1 keeps it centred on that axis.
     */
    public void setPosition(final int x, final int y) {
        // -1 leaves that coordinate at its current value; contentY is recomputed either way so it
        // stays 35 px below the top.
        if (x != -1) {
            this.panelX = x;
        }
        if (y != -1) {
            this.panelY = y;
        }
        this.contentY = this.panelY + 35;
    }

    /**
     * Always re-centres the panel, discarding any earlier setPosition. On a 240x320 screen, size
     * 200x100 gives x 20, y 110 and contentY 145.
     */
    public final void setSize(final int panelWidth, final int panelHeight) {
        this.panelWidth = panelWidth;
        this.panelHeight = panelHeight;
        this.panelX = GameConfig.screenWidth / 2 - this.panelWidth / 2;
        this.panelY = GameConfig.screenHeight / 2 - this.panelHeight / 2;
        this.contentY = this.panelY + 35;
    }

    public final void show() {
        getTopScreen();
        // The panel is pushed only when it is not already on top, so calling show twice does not
        // stack it twice; the parent is deactivated in either case.
        final BasePanel topScreen = ScreenManager.getTopScreen();
        if (this.parentPanel != null) {
            this.parentPanel.active = false;
        }
        if (topScreen == null || !topScreen.equals(this)) {
            this.active = true;
            ScreenManager.pushScreen(this);
            if (this.active) {
            	GameMidlet.getInstance();
                GameCanvasBase.refreshScreen();
            }
        }
    }

    public void onPointerDragged(final int x, final int y) {
    }

    public final void close() {
        if (this.parentPanel != null) {
            this.parentPanel.active = true;
            this.parentPanel.show();
        }
        getTopScreen().popScreen(this);
    }

    // the left and right soft keys trade places while forceFullScreen is set
    public final void setButtons(final int leftFrame, final int rightFrame) {
        if (!GameCanvasBase.forceFullScreen) {
            this.leftButtonFrame = leftFrame;
            this.rightButtonFrame = rightFrame;
        }
        else {
            this.leftButtonFrame = rightFrame;
            this.rightButtonFrame = leftFrame;
        }
    }

    public final boolean isActive() {
        return this.active;
    }

    public void onUpdate() {
    }

    public final void initCache() {
        this.initialized = true;
        if (this.cachedImage == null) {
            this.cachedImage = ImageUtil.createFilled(100, 100, -867227119);
        }
        if (this.visibleFlag) {
            this.visibleFlag = false;
        }
        this.visibleFlag = false;
    }
}
