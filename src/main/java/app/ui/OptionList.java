/*
 * Centred pop-up list of image buttons, one per entry of values, with the highlighted row flanked
 * by cursors. Each entry's value picks the label frame from the style's sheet and is what
 * listener.onAction receives when that row fires. Keys move the highlight with wrap-around, fire,
 * or close. Taps go through BasePanel.onPointer first, whose pressState can fire or close, before
 * row hits are tested. setPosition keeps the derived text and row coordinates in step with the
 * panel.
 */
package app.ui;

import app.ui2.ImageUtil;
import app.ui2.UiUtils;
import com.game.GameConfig;
import de.enough.polish.android.lcdui.Graphics;
import de.enough.polish.android.lcdui.Image;

public final class OptionList extends BasePanel {
  /**
   * Row under the latest tap on a list row.
   */
  public int hoverIndex;
  public ActionListener listener;
  int style;
  public int[] values;
  /**
   * Used only to size the panel height; rows are counted by itemCount.
   */
  public int columns;
  public int selectedIndex;
  public Image iconImage;
  public int iconWidth;
  public int frameCount;
  public int iconHeight;
  public Image buttonImage;
  public int buttonFrameWidth;
  public int buttonFrameHeight;
  public int rowSpacing;
  public Image cursorImage;
  int cursorWidth;
  int cursorHeight;
  public int itemCount;
  int textX;
  int textY;
  int textHeight;
  int firstRowY;

  public OptionList() {
  }

  /**
   * Style 1 uses a 5-frame label sheet and style 2 a 10-frame one, so every value must be below
   * that count; other styles load no label sheet.
   */
  public OptionList(BasePanel parent, int width, final int[] values, int style,
      int titleIndex, int columnCount) {
    this.parentPanel = parent;
    this.style = style;
    this.titleIndex = titleIndex;
    this.values = values;
    this.columns = columnCount;
    selectedIndex = 0;
    if (this.style == 1) {
      iconImage = ImageUtil.loadImage("ui_awenzi2", true);
      iconWidth = iconImage.getWidth();
      frameCount = 5;
      iconHeight = iconImage.getHeight() / frameCount;
    } else if (this.style == 2) {
      iconImage = ImageUtil.loadImage("ui_awenzi4", true);
      iconWidth = iconImage.getWidth();
      frameCount = 10;
      iconHeight = iconImage.getHeight() / frameCount;
    }
    if (buttonImage == null) {
      buttonImage = ImageUtil.loadImage("ui_bxz");
      buttonFrameWidth = buttonImage.getWidth() / 2;
      buttonFrameHeight = buttonImage.getHeight();
      rowSpacing = buttonFrameHeight * 5;
    }
    if (cursorImage == null) {
      cursorImage = ImageUtil.loadImage("ui_ajt");
      cursorWidth = cursorImage.getWidth();
      cursorHeight = cursorImage.getHeight();
    }
    itemCount = this.values.length;
    panelWidth = width;
    panelX = GameConfig.screenWidth / 2 - panelWidth / 2;
    // Height grows with columns: with columns 3 and 30-pixel buttons, 90 + 82 + 24 + 28 = 224.
    panelHeight = columns * buttonFrameHeight + 82
        + (columns - 1) * 12 + 28;
    panelY = GameConfig.screenHeight / 2 - panelHeight / 2;
    textX = panelX + 12;
    textY = panelY + 18 + 6 + 10;
    // textHeight is panelHeight - 82, so 224 gives 142; with three 30-pixel rows firstRowY = textY
    // + 14 + (57 - 57) = textY + 14.
    textHeight = panelHeight - 12 - 18 - 42 - 10;
    // Centres itemCount rows, at a pitch of buttonFrameHeight + 12, inside the framed text area.
    firstRowY = textY + 14 + ((textHeight - 28) / 2 - (itemCount
        * buttonFrameHeight + (itemCount - 1) * 12) / 2);
  }

  @Override
  public final void onKeyReleased() {
  }

  @Override
  public final void onKey(int keyCode, int gameAction) {
    // A shown tip absorbs any key.
    if (tipText != null) {
      tipText = null;
    } else {
      // 99 fires the selection when a left button frame is set (not -1), then still passes through
      // the switch.
      if (gameAction == 99 && leftButtonFrame != -1 && listener != null) {
        listener.onAction(values[selectedIndex]);
      }
      switch (gameAction) {
        // UP and DOWN both wrap at the ends of the list.
        case 1: {
          selectedIndex--;
          if (selectedIndex < 0) {
            selectedIndex = itemCount - 1;
          }
          break;
        }
        case 6: {
          selectedIndex++;
          if (selectedIndex > itemCount - 1) {
            selectedIndex = 0;
          }
          break;
        }
        case 8: {
          if (listener != null)
            listener.onAction(values[selectedIndex]);
          break;
        }
        default:
          break;
      }
      // 98 closes the list after the switch.
      if (gameAction == 98) {
        close();
      }
    }
  }

  @Override
  public final void paint(Graphics g) {
    // Base panel drawing comes first, then the frame and the rows over it.
    super.paint(g);
    UiUtils.drawKuangFrame(g, textX, textY, panelWidth - 24, textHeight);
    if (values != null) {
      for (int i = 0; i < itemCount; i++) {
        int y = firstRowY + i * (buttonFrameHeight + 12);
        ImageUtil.drawClipped(g, buttonImage, GameConfig.screenWidth / 2 - buttonFrameWidth
            / 2, y, 2, 1, 0, 0);
        if (selectedIndex == i) {
          ImageUtil.drawClipped(g, buttonImage, GameConfig.screenWidth / 2 - buttonFrameWidth
              / 2, y, 2, 1, 1, 0);
          g.drawImage(cursorImage, GameConfig.screenWidth / 2 - buttonFrameWidth / 2
              - cursorWidth - 3, buttonFrameHeight / 2 + y - cursorHeight / 2);
          g.drawRegion(cursorImage, 0, 0, cursorWidth, cursorHeight,
              2, GameConfig.screenWidth / 2
              - buttonFrameWidth / 2 + buttonFrameWidth + 3, buttonFrameHeight
              / 2 + y - cursorHeight / 2, 20);

        }
        // Label frame values[i], centred on the button.
        ImageUtil.drawClipped(g, iconImage, GameConfig.screenWidth / 2 - iconWidth / 2, buttonFrameHeight
            / 2 + y - iconHeight / 2, 1, frameCount, 0, values[i]);
      }
    }
    drawTip(g);
  }

  @Override
  public final void onRelease() {
    super.onRelease();
    // Title is cleared after the base release.
    title = null;
  }

  @Override
  public final void onPointer(int x, int y) {
    if (tipText != null) {
      tipText = null;
      return;
    }

    // The base handler sets pressState: 1 fires the selection and 2 closes; otherwise rows are
    // hit-tested.
    super.onPointer(x, y);
    if (pressState == 1) {
      onKey(-1, 8);
      return;
    } else if (pressState == 2) {
      close();
      return;
    }
    for (int i = 0; i < itemCount; i++) {
      int rowY = firstRowY + i * (buttonFrameHeight + 12);
      if (UiUtils.containsPoint(x, y, GameConfig.screenWidth / 2 - buttonFrameWidth / 2, rowY,
          buttonFrameWidth, buttonFrameHeight)) {
        hoverIndex = i;
        // Tapping the selected row fires it, and tapping any other row only selects it.
        if (hoverIndex == selectedIndex) {
          onKey(-1, 8);
        } else {
          selectedIndex = i;
        }
        return;
      }
    }
  }

  @Override
  public final void onPointerReleased() {
  }

  @Override
  public final void setPosition(int x, int y) {
    int oldX = panelX;
    int oldY = panelY;
    super.setPosition(x, y);
    textX += panelX - oldX;
    textY += panelY - oldY;
    firstRowY += panelY - oldY;
  }

}
