/*
 * Shows an item's paged description above a column of action buttons, then carries out the chosen
 * action on the hero and the bag. setup picks the action codes from the item's category, sockets
 * and type, or from actionMode, loads the sprite sheets, and lays out the description pages and
 * button rows. onKey and onPointer move the highlight or turn the page. Firing a button either
 * closes the menu, opens a trade or purchase dialog, forwards the code to listener, or opens a
 * two-choice ListDialog whose answer comes back through onAction. actionType is the shared state
 * that ties that answer to the action that asked for it.
 */
package app.ui;

import app.game.EquipItem;
import app.game.GameStage;
import app.game.Item;
import app.item.ItemSlot;
import app.screen.MenuScreen;
import app.ui2.ImageUtil;
import app.ui2.TextUtil;
import app.ui2.UiUtils;
import com.game.GameConfig;
import de.enough.polish.android.lcdui.Graphics;
import de.enough.polish.android.lcdui.Image;

public final class ItemActionMenu extends BasePanel implements ActionListener {
  /**
   * Top of the scrolled description content; starts at textY and drops by pageHeight for each
   * later page.
   */
  int scrollY;
  int pageHeight;
  /**
   * Action code of the highlighted row, refreshed by every key that is not 98 or 99; onAction
   * reads it to know which confirmation is being answered.
   */
  public int actionType;
  int arrowWidth;
  int arrowHeight;
  int leftArrowX;
  int rightArrowX;
  int arrowY;
  Image slotBackground;
  int slotWidth;
  int slotHeight;
  /**
   * Header height above the description text: the larger of the small font height and the slot
   * frame height.
   */
  int contentOffset;
  int contentHeight;
  /**
   * One-based current page, kept between 1 and pageCount by onKey.
   */
  int page;
  int pageCount;
  int lineCount;
  int pageNumY;
  Image itemIcons;
  int itemIconWidth;
  int itemIconHeight;
  Image pageNumImage;
  int digitWidth;
  int digitHeight;
  int pageTextX;
  int pageTextWidth;
  /**
   * 1 for a bag slot, whose actions come from the item; 4, 5 and 6 give fixed action lists.
   */
  int actionMode;
  PurchaseDialog purchaseDialog;
  ListDialog confirmDialog;
  Image arrowImage;
  public ActionListener listener;
  public int descriptionHeight;
  public int listHeight;
  public Item item;
  /**
   * Action codes in display order; each code is also the label frame drawn from actionIcons and
   * the value actionType takes.
   */
  public int[] actions;
  public Image buttonImage;
  public int buttonWidth;
  public int buttonHeight;
  public int prevIndex;
  public int selectedIndex;
  public Image cursorImage;
  public int cursorWidth;
  public int cursorHeight;
  public int listY;
  public int listStartY;
  public int textX;
  public int textY;
  public Image actionIcons;
  public int actionIconWidth;
  public int actionIconHeight;
  StringBuffer text;
  TradeDialog subDialog;
  int clipX;
  int clipY;
  /**
   * Number of stacked frames in the action label sheet, so every action code must be below 9.
   */
  final int actionFrameCount = 9;
  /**
   * Confirm dialog options; onAction treats index 0 as going ahead and any other index as
   * dismissal.
   */
  String[] choices = new String[] { "是", "否" };
  /**
   * Bag slot the menu was opened for; only the ItemSlot constructor sets it, and the discard,
   * equip, use, bind and trade paths read its index or item.
   */
  ItemSlot selectedItem;

  public ItemActionMenu() {
  }

  /**
   * Fixed action list from actionMode, with no bag slot behind it.
   */
  public ItemActionMenu(Item item, int actionMode) {
    super(GameConfig.padWidth, GameConfig.panelHeight);
    parentPanel = null;
    setup(item, actionMode);
  }

  /**
   * Mode 1, so the actions depend on the slot's item.
   */
  public ItemActionMenu(ItemSlot slot) {
    super(GameConfig.padWidth, GameConfig.panelHeight);
    parentPanel = null;
    selectedItem = slot;
    setup(selectedItem.item, 1);
  }

  private void setup(Item item, int actionMode) {
    this.actionMode = actionMode;
    this.item = item;
    // Later checks overwrite earlier arrays, so socket2 wins over socket1. For example, a category
    // 2 item of type 23 with both sockets ends with {6, 1, 3, 8, 4}.
    if (this.actionMode == 1) {
      int category = ItemSlot.categoryOf(item.id);
      // Category 1 gets code 2, which equips; socket codes 8 (trade dialog) and 4 (discard) are
      // appended.
      if (category == 1) {
        actions = new int[] {
            6, 2
        };
        if (item.socket1 == true) {
          actions = new int[] {
              6, 2, 8
          };
        }
        if (item.socket2 == true) {
          actions = new int[] {
              6, 2, 8, 4
          };
        }
      } else if (category == 2) {
        // Category 2 gets code 1, which uses the item; types 23 and 24 also get code 3, which
        // binds.
        actions = new int[] {
            6, 1
        };
        if (item.type == 23 || item.type == 24) {
          actions = new int[] {
              6, 1, 3
          };
        }
        if (item.socket1 == true) {
          actions = new int[] {
              6, 1, 8
          };
          if (item.type == 23 || item.type == 24) {
            actions = new int[] {
                6, 1, 3, 8
            };
          }
        }
        if (item.socket2 == true) {
          actions = new int[] {
              6, 1, 8, 4
          };
          if (item.type == 23 || item.type == 24) {
            actions = new int[] {
                6, 1, 3, 8, 4
            };
          }
        }
      } else if (category == 3) {
        // In category 3, subType 1 can be bound; subType 2 offers only close plus the socket
        // codes.
        if (item.subType == 1) {
          actions = new int[] {
              6, 3
          };
          if (item.socket1 == true) {
            actions = new int[] {
                6, 3, 8
            };
          }
          if (item.socket2 == true) {
            actions = new int[] {
                6, 3, 8, 4
            };
          }
        } else if (item.subType == 2) {
          actions = new int[] {
              6
          };
          if (item.socket1 == true) {
            actions = new int[] {
                6, 8
            };
          }
          if (item.socket2 == true) {
            actions = new int[] {
                6, 8, 4
            };
          }
        }
      }
    } else if (this.actionMode == 6) {
      // Code 5 unequips.
      actions = new int[] {
          6, 5
      };
    } else if (this.actionMode == 4) {
      // Code 0 becomes a trade dialog in mode 4 and a purchase dialog in mode 5; see onKey.
      actions = new int[] {
          6, 0
      };
    } else if (this.actionMode == 5) {
      actions = new int[] {
          6, 0
      };
    }
    contentOffset = GameConfig.smallFontHeight;
    // Each sheet loads only while its field is null, and its frame size is derived at that moment.
    if (buttonImage == null) {
      buttonImage = ImageUtil.loadImage("ui_bxz", true);
      // Two frames side by side: frame 0 is the plain button and frame 1 the highlight overlay
      // paint adds on the selected row.
      buttonWidth = buttonImage.getWidth() / 2;
      buttonHeight = buttonImage.getHeight();
    }
    if (cursorImage == null) {
      cursorImage = ImageUtil.loadImage("ui_ajt", true);
      cursorWidth = cursorImage.getWidth();
      cursorHeight = cursorImage.getHeight();
    }
    if (arrowImage == null) {
      arrowImage = ImageUtil.loadImage("ui_cjt3", true);
      arrowWidth = arrowImage.getWidth() / 2;
      arrowHeight = arrowImage.getHeight();
    }
    if (actionIcons == null) {
      actionIcons = ImageUtil.loadImage("ui_awenzi5", true);
      actionIconWidth = actionIcons.getWidth();
      // Labels are stacked vertically, one frame per action code.
      actionIconHeight = actionIcons.getHeight() / actionFrameCount;
    }
    if (slotBackground == null) {
      slotBackground = ImageUtil.loadImage("ui_baoguo", true);
      // Eight frames across; paint draws frame 0 behind the item icon.
      slotWidth = slotBackground.getWidth() / 8;
      slotHeight = slotBackground.getHeight();
      if (slotHeight > contentOffset) {
        contentOffset = slotHeight;
      }
    }
    if (itemIcons == null) {
      itemIcons = ImageUtil.loadStoredImage("ui_daoju");
      // 5 by 5 grid, addressed by item.iconId.
      itemIconWidth = itemIcons.getWidth() / 5;
      itemIconHeight = itemIcons.getHeight() / 5;
    }
    if (pageNumImage == null) {
      pageNumImage = ImageUtil.loadImage("ui_n03", true);
      // Fifteen frames across; paint draws the numbers through drawNumber and frame 10 between
      // page and pageCount.
      digitWidth = pageNumImage.getWidth() / 15;
      digitHeight = pageNumImage.getHeight();
    }
    // Three buttons of height 30 give 3*30 + 16 + 2*12 = 130. The result is never below
    // actionListMinHeight.
    listHeight = actions.length * buttonHeight + 16
        + (actions.length - 1) * 12;
    if (listHeight < GameConfig.actionListMinHeight)
      listHeight = GameConfig.actionListMinHeight;
    // The list panel is anchored to the bottom of the default panel height. The description area
    // above it is descriptionHeight tall.
    descriptionHeight = GameConfig.panelHeight - listHeight;
    // The description occupies panelY down to listY, and the action list sits below it.
    listY = panelY + descriptionHeight;
    textX = panelX + 25;
    textY = panelY + 35;
    scrollY = textY;
    // Centres the button stack in the list area: with listY 300, listHeight 130 and three 30-pixel
    // buttons, 300 + 65 - (90 + 24) / 2 = 308.
    listStartY = listY + listHeight / 2
        - (actions.length * buttonHeight + (actions.length - 1) * 12)
        / 2;
    // buildDescription receives actionMode, so the text is built for this mode.
    if (this.item != null)
      text = this.item.buildDescription(actionMode);
    page = 1;
    clipX = textX;
    clipY = textY;
    // a page holds the header plus as many text lines as fit above the page arrows
    int linesPerPage = (panelY + descriptionHeight - clipY - 6 - arrowHeight
        - contentOffset - 4) / GameConfig.smallFontHeight;
    // Since clipY is panelY + 35, linesPerPage reduces to (descriptionHeight - 45 - arrowHeight -
    // contentOffset) / smallFontHeight; with 180, 20, 24 and 16 that is 91 / 16 = 5 lines.
    int headerHeight = contentOffset + 4;
    // One page in pixels: linesPerPage text lines plus the header (contentOffset + 4).
    // With linesPerPage = 5, font 16 and contentOffset 24, that is 80 + 28 = 108.
    pageHeight = linesPerPage * GameConfig.smallFontHeight + headerHeight;
    // Wraps at padWidth - 50, the same width paint passes to drawWrapped, so the line count
    // matches what is drawn.
    lineCount = TextUtil.countLines(text.toString(),
        GameConfig.padWidth - 50);
    // Total content: icon, a 4-pixel gap, then every wrapped line.
    contentHeight = itemIconHeight + 4 + lineCount
        * GameConfig.smallFontHeight;
    // Ceiling division. With pageHeight 108, a contentHeight of 250 gives 3 pages and 216 gives
    // exactly 2.
    pageCount = (contentHeight % pageHeight == 0) ? contentHeight / pageHeight
        : contentHeight / pageHeight + 1;
    // Width in digits of page and pageCount plus one separator frame; with page 1 and pageCount 12
    // that is 3 + 1 = 4 digits. It is computed while page is 1.
    pageTextWidth = (new StringBuilder(String.valueOf(page)).append(pageCount)
        .toString().length() + 1) * digitWidth;
    // The page label is centred on screen, with each arrow 4 pixels clear of it.
    pageTextX = GameConfig.screenWidth / 2 - pageTextWidth / 2;
    leftArrowX = pageTextX - arrowWidth - 4;
    rightArrowX = pageTextX + pageTextWidth + 4;
    // Arrows and page numbers sit 6 pixels above the description's bottom edge; pageNumY centres
    // the digits against cursorHeight.
    arrowY = panelY + descriptionHeight - 6 - cursorHeight;
    pageNumY = arrowY
        + Math.abs(cursorHeight / 2 - GameConfig.smallFontHeight / 2);
  }

  @Override
  public final void onAction(int index) {
    ItemSlot replaceSlot = null;
    EquipItem replaced;
    // Discard drops the whole slot from the bag by its index.
    if (actionType == 4) {
      if (index == 0) {
        ItemSlot.removeAt(selectedItem.index);
        close();
        MenuScreen.showTip("丢弃成功!");
      } else
        confirmDialog.close();
    } else if (actionType == 2) {
      if (index == 0) {
        // The level check comes before any change, so a hero below requiredLevel keeps the current
        // gear.
        if (item.requiredLevel > GameStage.hero.level) {
          close();
          MenuScreen.showTip("级别不足!");
        } else {
          // item.type 1 to 4 picks the hero's equip slot; whatever was there is kept in replaced.
          if (item.type == 1) {
            replaced = GameStage.hero.equipSlot1 != null ? GameStage.hero.equipSlot1
                : null;
            GameStage.hero.equipSlot1 = (EquipItem) item;
          } else if (item.type == 2) {
            replaced = GameStage.hero.equipSlot2 != null ? GameStage.hero.equipSlot2
                : null;
            GameStage.hero.equipSlot2 = (EquipItem) item;
          } else if (item.type == 3) {
            replaced = GameStage.hero.equipSlot3 != null ? GameStage.hero.equipSlot3
                : null;
            GameStage.hero.equipSlot3 = (EquipItem) item;
          } else if (item.type == 4) {
            replaced = GameStage.hero.equipSlot4 != null ? GameStage.hero.equipSlot4
                : null;
            GameStage.hero.equipSlot4 = (EquipItem) item;
          } else
            replaced = null;
          // recalcStats runs once the new piece is in its slot, so derived stats include it.
          GameStage.hero.recalcStats();
          // The chosen slot leaves the bag before the old piece is added back as a new ItemSlot.
          ItemSlot.removeAt(selectedItem.index);
          if (replaced != null) {
            ItemSlot.add(new ItemSlot(replaced));
          }
          close();
          MenuScreen.showTip("装备成功!");
        }
      } else
        confirmDialog.close();
    } else if (actionType == 1) {
      if (index == 0) {
        // The effect is applied first, then the stack count drops by one.
        selectedItem.item.applyEffect();
        ItemSlot.addCount(selectedItem, -1);
        close();
        MenuScreen.showTip("使用成功!");
      } else
        confirmDialog.close();
    } else if (actionType == 5) {
      if (index == 0) {
        int type = ItemSlot.categoryOf(item.id);
        // Rings (3) and charms (2) are removed through useItem. A positive result is success
        // and -2 means a full bag. The result stays -1 when a charm's slot is neither 23 nor 24.
        if (type == 3 || type == 2) {
          int result = -1;
          if (type == 3) {
            // useItem receives the bound stack's count and 3; the bound reference is cleared only
            // on a positive result, so a failed unequip keeps it bound.
            result = GameStage.hero.useItem(item,
                GameStage.hero.equippedTool.count, 3);
            if (result > 0) {
              GameStage.hero.equippedTool = null;
            }
          } else if (type == 2) {
            if (item.type == 23) {
              result = GameStage.hero.useItem(item,
                  GameStage.hero.healPotion.count, 3);
              if (result > 0) {
                GameStage.hero.healPotion = null;
              }
            } else if (item.type == 24) {
              result = GameStage.hero.useItem(item,
                  GameStage.hero.magicPotion.count, 3);
              if (result > 0) {
                GameStage.hero.magicPotion = null;
              }
            }
          }
          close();
          if (result > 0)
            MenuScreen.showTip("卸载成功!");
          else if (result == -2)
            MenuScreen.showTip("包裹栏位不足!");
          else
            MenuScreen.showTip("卸载失败!");
        } else {
          // Unequipping gear needs one free bag place: with maxItems 20, a bag of 20 refuses and a
          // bag of 19 accepts.
          if (GameStage.hero.inventory.size() + 1 > GameStage.hero.maxItems) {
            close();
            MenuScreen.showTip("包裹栏位不足!");
          } else {
            // The slot is emptied and stats recalculated before the removed piece goes into the
            // bag.
            if (item.type == 1) {
              replaced = GameStage.hero.equipSlot1;
              GameStage.hero.equipSlot1 = null;
            } else if (item.type == 2) {
              replaced = GameStage.hero.equipSlot2;
              GameStage.hero.equipSlot2 = null;
            } else if (item.type == 3) {
              replaced = GameStage.hero.equipSlot3;
              GameStage.hero.equipSlot3 = null;
            } else if (item.type == 4) {
              replaced = GameStage.hero.equipSlot4;
              GameStage.hero.equipSlot4 = null;
            } else
              replaced = null;
            GameStage.hero.recalcStats();
            if (replaced != null) {
              ItemSlot.add(new ItemSlot(replaced));
            }
            close();
            MenuScreen.showTip("卸载成功!");
          }
        }
      } else
        confirmDialog.close();
    } else if (actionType == 3) {
      if (index == 0) {
        int type = ItemSlot.categoryOf(selectedItem.item.id);
        // Binding moves the slot itself into the hero's tool or potion reference and takes it out
        // of the bag; a previously bound slot is returned to the bag.
        if (type == 3) {
          if (GameStage.hero.equippedTool != null) {
            replaceSlot = GameStage.hero.equippedTool;
          }
          GameStage.hero.equippedTool = selectedItem;
        } else if (type == 2) {
          if (item.type == 23) {
            if (GameStage.hero.healPotion != null) {
              replaceSlot = GameStage.hero.healPotion;
            }
            GameStage.hero.healPotion = selectedItem;
          } else if (item.type == 24) {
            if (GameStage.hero.magicPotion != null) {
              replaceSlot = GameStage.hero.magicPotion;
            }
            GameStage.hero.magicPotion = selectedItem;
          }
        }
        ItemSlot.removeAt(selectedItem.index);
        if (replaceSlot != null) {
          ItemSlot.add(replaceSlot);
        }
        close();
        MenuScreen.showTip("绑定成功!");
      } else
        confirmDialog.close();
    }
  }

  @Override
  public final void onKey(int keyCode, int gameAction) {
    if (gameAction == 99) {
      if (tipText != null) {
        tipText = null;
      }
    } else if (gameAction == 98) {
      if (tipText != null) {
        tipText = null;
      } else {
        close();
      }
    } else {
      switch (gameAction) {
        case 1: {
          // UP wraps to the last row, while DOWN stops at the last row.
          selectedIndex--;
          if (selectedIndex < 0) {
            selectedIndex = actions.length - 1;
          }
          break;
        }
        case 2: {
          // LEFT and RIGHT turn pages only within 1 to pageCount, moving scrollY opposite to the
          // page number.
          if (page > 1) {
            page--;
            // Content is drawn at scrollY, so each page step moves it by exactly one pageHeight.
            scrollY += pageHeight;
          }
          break;
        }
        case 5: {
          if (page < pageCount) {
            page++;
            scrollY -= pageHeight;
          }
          break;
        }
        case 6: {
          selectedIndex++;
          if (selectedIndex > actions.length - 1) {
            selectedIndex = actions.length - 1;
          }
          break;
        }
        default:
          break;
      }
      // Every key here refreshes actionType from the highlighted row, so onAction later sees the
      // action that opened the confirm dialog.
      prevIndex = selectedIndex;
      actionType = actions[selectedIndex];
      // On FIRE a shown tip is cleared first and the action is not run.
      if (gameAction == 8) {
        if (tipText != null) {
          tipText = null;
        } else if (actionType == 0) {
          // Mode 4 opens a trade dialog for the item; mode 5 opens a purchase dialog with
          // titleIndex 8 and two buttons.
          if (actionMode == 4) {
            subDialog = new TradeDialog(this.item);
            subDialog.show();
          } else {
            String msg = "确定购买|c:0xf00909|ds: " + item.name + " |ds:?|ds:br";
            int price = item.price;
            String tip = UiUtils.shopPurchaseText();
            final Item item = this.item;
            purchaseDialog = new PurchaseDialog("", tip, item);
            purchaseDialog.titleIndex = 8;
            purchaseDialog.setButtons(0, 1);
            purchaseDialog.show();
          }
        } else if (actionType == 8) {
          // The trade dialog gets this menu and the bag slot.
          subDialog = new TradeDialog(this, selectedItem);
          subDialog.show();
        } else if (actionType == 4) {
          String msg = "确定丢弃 " + item.name + "?";
          // Confirm dialogs report back to onAction(int), which branches on the same actionType.
          confirmDialog = new ListDialog(msg, this.choices, 410, 18);
          confirmDialog.listener = this;
          confirmDialog.show();
        } else if (actionType == 2) {
          String msg = "确定装备 " + item.name + "?";
          confirmDialog = new ListDialog(msg, this.choices, 410, 18);
          confirmDialog.listener = this;
          confirmDialog.show();
        } else if (actionType == 1) {
          String msg = "确定使用 " + item.name + "?";
          confirmDialog = new ListDialog(msg, this.choices, 410, 18);
          confirmDialog.listener = this;
          confirmDialog.show();
        } else if (actionType == 5) {
          String msg = "确定卸载 " + item.name + "?";
          confirmDialog = new ListDialog(msg, this.choices, 410, 18);
          confirmDialog.listener = this;
          confirmDialog.show();
        } else if (actionType == 3) {
          String msg = "确定绑定 " + item.name + "?";
          confirmDialog = new ListDialog(msg, this.choices, 410, 18);
          confirmDialog.listener = this;
          confirmDialog.show();
        } else if (actionType == 6) {
          // Code 6 closes without a confirmation.
          close();
        } else if (listener != null) {
          listener.onAction(actionType);
        }
      }
    }
  }

  @Override
  public final void paint(Graphics g) {
    // Local copy of the scroll offset used for every content draw in this frame.
    int scrollY = this.scrollY;
    UiUtils.drawAkuangPanel(g, panelX, panelY, panelWidth, descriptionHeight);
    // Clips to one page of the description, so lines above or below the current page are hidden.
    g.setClip(clipX, clipY, panelWidth, pageHeight);
    g.setColor(1192744);
    ImageUtil.drawClipped(g, slotBackground, textX, scrollY, 8, 1, 0, 0);
    // 5x5 icon sheet: iconId 7 gives column 2, row 1. iconId must be between 0 and 24.
    ImageUtil.drawClipped(g, itemIcons, textX, scrollY, 5, 5, item.iconId % 5, item.iconId / 5);
    // Item name centred horizontally on the header line.
    g.drawString(item.name, GameConfig.screenWidth / 2
        - GameConfig.smallFont.stringWidth(item.name) / 2, scrollY, 20);
    g.setColor(0);
    // One-pixel divider under the header.
    g.fillRect(textX, contentOffset + scrollY + 2, panelWidth - 50,
        1);
    g.setColor(1192744);
    // Text starts below the header, at the same width lineCount was measured with.
    TextUtil.drawWrapped(g, text.toString(), textX,
        scrollY + 2 + contentOffset, GameConfig.padWidth - 50);
    UiUtils.drawBackground(g);
    // Arrows and the page label appear only when there is more than one page; frame 0 is the left
    // arrow and frame 1 the right.
    if (pageCount > 1) {
      ImageUtil.drawClipped(g, arrowImage, leftArrowX, arrowY, 2, 1, 0, 0);
      ImageUtil.drawClipped(g, arrowImage, rightArrowX, arrowY, 2, 1, 1, 0);
      // drawNumber returns the drawn width, which places the separator and then pageCount.
      int dw = UiUtils.drawNumber(g, pageNumImage, page, pageTextX, pageNumY,
          digitWidth, 15);
      ImageUtil.drawClipped(g, pageNumImage, pageTextX + dw, pageNumY, 15, 1, 10, 0);
      UiUtils.drawNumber(g, pageNumImage, pageCount, pageTextX + dw + digitWidth,
          pageNumY, digitWidth, 15);
    }
    UiUtils.drawAkuangPanel(g, panelX, listY, panelWidth, listHeight);
    if (actions != null && actions.length > 0) {
      for (int i = 0; i < actions.length; i++) {
        // Row pitch buttonHeight + 12 must match listStartY and the hit test in onPointer.
        int y = listStartY + i * (buttonHeight + 12);
        ImageUtil.drawClipped(g, buttonImage, GameConfig.screenWidth / 2 - buttonWidth
            / 2, y, 2, 1, 0, 0);
        // The selected row gets the highlight overlay and a cursor on each side; transform 2 is
        // the MIDP mirror, so the right cursor faces the left one, and anchor 20 is TOP | LEFT.
        if (selectedIndex == i) {
          ImageUtil.drawClipped(g, buttonImage, GameConfig.screenWidth / 2 - buttonWidth
              / 2, y, 2, 1, 1, 0);
          g.drawImage(cursorImage, GameConfig.screenWidth / 2 - buttonWidth / 2
              - cursorWidth - 3, buttonHeight / 2 + y - cursorHeight / 2);
          g.drawRegion(cursorImage, 0, 0, cursorWidth, cursorHeight,
              2, GameConfig.screenWidth / 2
              - buttonWidth / 2 + buttonWidth + 3, buttonHeight
              / 2 + y - cursorHeight / 2, 20);

        }
        // Label frame actions[i], centred on the button.
        ImageUtil.drawClipped(g, actionIcons, GameConfig.screenWidth / 2 - actionIconWidth / 2,
            buttonHeight / 2 + y - actionIconHeight / 2, 1, actionFrameCount, 0, actions[i]);
      }
    }
    // The tip is drawn last so it overlays everything.
    drawTip(g);
  }

  @Override
  public final void onPointer(int x, int y) {
    // A tap first dismisses a tip and does nothing else.
    if (tipText != null) {
      tipText = null;
    } else if (pageCount > 1 && UiUtils.containsPoint(x, y, panelX, arrowY,
        panelWidth, arrowHeight)) {
      // Only taps on an arrow image turn the page; the rest of the strip is ignored.
      if (UiUtils.containsPoint(x, y, leftArrowX, arrowY, arrowWidth,
          arrowHeight)) {
        onKey(-1, 2);
      } else if (UiUtils.containsPoint(x, y, rightArrowX, arrowY,
          arrowWidth, arrowHeight)) {
        onKey(-1, 5);
      }
    } else if (UiUtils.containsPoint(x, y, GameConfig.screenWidth / 2 - buttonWidth / 2, listY,
        buttonWidth, listHeight)) {
      for (int i = 0; i < actions.length; i++) {
        int rowY = listStartY + i * (buttonHeight + 12);
        if (UiUtils.containsPoint(x, y, GameConfig.screenWidth / 2 - buttonWidth / 2, rowY,
            buttonWidth, buttonHeight)) {
          // prevIndex holds the selection before the tap, so the first tap on a row selects it and
          // a second tap fires it.
          prevIndex = selectedIndex;
          selectedIndex = i;
          if (selectedIndex == prevIndex) {
            onKey(-1, 8);
          }
        }
      }
    }
  }
}
