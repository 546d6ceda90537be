/*
 * Runs the title screen as a state machine held in state: 1 waits for input, 2 plays a corner
 * wipe, 3 blinks a hint, 4 shows a seven-slot menu that scrolls sideways, and 5 plays the new-game
 * intro before a game starts. onEnter loads images and computes the layout, update advances timers
 * and animations each tick, and paintContent draws according to state. The key and pointer
 * handlers change state, and pointer taps are turned into the same action codes the key handler
 * reads. Menu items open dialogs, the name form reports back through onSelect, and onExit releases
 * images.
 */
package com.game;

import app.game.Effects;
import app.game.GameStage;
import app.screen.ExitDialog;
import app.screen.SoundDialog;
import app.ui.BasePanel;
import app.ui.FieldPanel;
import app.ui.InputField;
import app.ui.ListDialog;
import app.ui.PurchaseDialog;
import app.ui.SelectListener;
import app.ui2.DebugLog;
import app.ui2.ImageUtil;
import app.ui2.SoundPlayer;
import app.ui2.TextUtil;
import app.ui2.UiUtils;
import com.brivira.ajqx.GameMidlet;
import de.enough.polish.android.lcdui.Graphics;
import de.enough.polish.android.lcdui.Image;

import android.util.Log;

public final class MainMenuStage extends ScreenManager implements SelectListener {
   public static MainMenuStage instance;

   int arrowHeight;
   de.enough.polish.android.lcdui.Image arrowImage;
   int arrowLeftX;
   int arrowRightX;
   int arrowWidth;
   int arrowY;
   int bounceCounter;
   int bounceOffset;
   /**
    * Passed to the digit drawing as defaultSlot + 2, that is 7. This matches the seven menu slots
    * and the division by 7 in digitWidth.
    */
   final int defaultSlot;
   int digitHeight;
   Image digitsImage;
   int digitWidth;
   final int firstSlot;
   final int secondSlot;
   int textAreaHeight;
   int textHeight;
   int textTop;

   boolean blinkEnabled;
   boolean bounceForward;
   private boolean disposed;
   boolean introReady;
   long lastBlinkTime;
   PurchaseDialog alert;
   int fallbackState;
   int creditsBaseX;
   int creditsWidth;
   int creditsX;
   int creditsY;
   int introPhase;
   int scrollMin;
   int scrollY;
   public int menuIndex;
   int menuMinX;
   int menuScrollX;
   int menuWidth;
   int menuX;
   int menuY;
   public int clickedIndex;
   ExitDialog openingDialog;
   FieldPanel nameForm;
   InputField nameField;
   Image panelImage;
   int panelWidth;
   int panelHeight;
   int panelX;
   int panelY;
   boolean scrollStarted;
   boolean slideStarted;
   /**
    * Time the credits reveal began. update widens the reveal only during the 4000 ms after it.
    */
   long slideStartTime;
   Image selectedSlotImage;
   Image slotImage;
   /**
    * The slot image width plus a 6-pixel gap. Slot index i is always drawn at x = menuScrollX +
    * slotStep * i.
    */
   int slotStep;
   int slotHeight;
   public int state;
   Image titleImage;
   int titleWidth;
   int titleHeight;
   /**
    * Width of the credits line revealed so far, capped at creditsWidth. It is also the width of
    * the clip used to draw that line.
    */
   int slideOffset;
   /**
    * While this is true in state 5, the intro text does not scroll and the reverse wipe is drawn
    * until Effects reports it finished.
    */
   boolean splashPending;
   /**
    * Set only by the byte constructor. It makes onEnter go straight to the menu without the
    * opening dialog.
    */
   public boolean skipLoading;

   public MainMenuStage() {
      this.fallbackState = 4;
      this.defaultSlot = 5;
      this.firstSlot = 0;
      this.secondSlot = 1;
      this.blinkEnabled = true;
      this.bounceForward = true;
   }

   /**
    * The flag's value is ignored; choosing this overload is what sets skipLoading.
    */
   public MainMenuStage(byte flag) {
      this.fallbackState = 4;
      this.defaultSlot = 5;
      this.firstSlot = 0;
      this.secondSlot = 1;
      this.blinkEnabled = true;
      this.bounceForward = true;
      this.skipLoading = true;
   }

   /**
    * Blinks the hint line. It is hidden for the first 450 ms after lastBlinkTime and drawn after
    * that. Once 800 ms have passed the timer resets, so each cycle lasts about 800 ms with the
    * text shown for roughly the last 350. Nothing is drawn after blinkEnabled is cleared.
    */
   private void drawPressHint(Graphics graphics) {
      if(this.blinkEnabled && System.currentTimeMillis() - this.lastBlinkTime > 450L) {
         if(System.currentTimeMillis() - this.lastBlinkTime > 800L) {
            this.lastBlinkTime = System.currentTimeMillis();
         }

         int textWidth = GameConfig.smallFont.stringWidth(GameConfig.introLines[1]);
         int textX = GameConfig.screenWidth / 2 - textWidth / 2;
         // Bottom-centred, 15 pixels above the screen edge. 16777215 is white, and anchor 20 is
         // top-left.
         int textY = GameConfig.screenHeight - 15 - GameConfig.smallFontHeight;
         TextUtil.drawOutlined(graphics, GameConfig.introLines[1], textX, textY, 16777215, 15730953, 20);
      }

   }

   /**
    * For a new game with an existing save, it only asks about overwriting and returns. Without a
    * save it opens the name form, whose result arrives in onSelect. To continue, it loads a
    * GameStage with the saved scene, or shows an error alert when there is no save.
    */
   private void startGame(boolean newGame) {
      if(newGame) {
         String[] choices;
         if(UiUtils.hasSavedScene()) {
            choices = new String[]{"是", "否"};
            (new ListDialog("确定覆盖存档?", choices, GameConfig.listDialogWidth, 1)).show();
            return;
         }

         this.nameForm = new FieldPanel(this, "自定义名称");
         this.nameField = new InputField(this.nameForm, GameConfig.defaultRoleName, "用户名称:");
         this.nameField.shrinkMaxSize();
         this.nameForm.addField(this.nameField);
         // This stage listens to the form, so its buttons come back as onSelect actions 99 and 98.
         this.nameForm.listener = this;
         this.nameForm.setButtons(0, 1);
         this.nameForm.titleIndex = 0;
         this.nameForm.show();
         return;
      } else if(UiUtils.hasSavedScene()) {
         GameStage stage = new GameStage();
         stage.setNewGame(false);
         GameMidlet.getInstance();
         GameMidlet.gameCanvas.setScene(stage);
      } else {
         this.alert = new PurchaseDialog(null, 14, "错误", "ds:没有存档数据|");
         this.alert.titleIndex = 5;
         this.alert.show();
         return;
      }


   }

   /**
    * Static, and reached only at the end of the state 5 intro, from update or a key press.
    * setNewGame(true) is the difference from the continue path.
    */
   public static void startNewGame() {
      GameStage game = new GameStage();
      game.setNewGame(true);
      GameMidlet.getInstance();
      GameMidlet.gameCanvas.setScene(game);
   }

   /**
    * Entering state 2 sets Effects.wipeDone. Entering state 5 drops the menu images, which that
    * state never draws, and sets splashPending so the intro begins with the reverse wipe.
    */
   private void setState(int newState) {
      Log.v(",,,,,,,,,,,,,,,,", "sfsfsdd===" + newState);
      this.state = newState;
      switch(newState) {
      case 2:
         Effects.wipeDone = true;
         return;
      case 5:
         this.titleImage = null;
         this.slotImage = null;
         this.selectedSlotImage = null;
         this.arrowImage = null;
         this.splashPending = true;
         System.gc();
      default:
      }
   }

   /**
    * Called right after menuIndex has changed by one: direction 0 means it was decremented, any
    * other value that it was incremented. Only six of the seven slots fit in menuWidth, so the
    * strip shifts one slotStep around slot 6, and the selection wraps between 0 and 6. Example:
    * stepping left from 0 gives -1, which wraps to 6 and shifts the strip left so slot 6 is the
    * last visible slot.
    */
   private void scrollMenu(int direction) {
      if(direction == 0) {
         if(this.menuIndex < 0) {
            this.menuIndex = 6;
            this.menuScrollX = this.menuX - this.slotStep * 1;
         } else if(this.menuIndex >= 5) {
            this.menuScrollX += this.slotStep;
         }
      } else if(this.menuIndex > 6) {
         this.menuIndex = 0;
         this.menuScrollX = this.menuX;
      } else if(this.menuIndex > 5) {
         this.menuScrollX -= this.slotStep;
         if(this.menuScrollX < this.menuMinX) {
            this.menuScrollX = this.menuMinX;
         }
      }
   }

   /**
    * Maps the selected slot (0–6) to its action: new game, continue, sound settings, help text,
    * credits, opening a web page through UiUtils.openUrl, and an exit dialog. The help and credits
    * dialogs are kept in alert, so onExit can close them.
    */
   private void activateMenuItem() {
      if(this.menuIndex == 0) {
         this.startGame(true);
         return;
      }

      if(this.menuIndex == 1) {
         this.startGame(false);
         return;
      }

      if(this.menuIndex == 2) {
         (new SoundDialog()).show();
         return;
      }
      else if(this.menuIndex == 3) {
         this.alert = new PurchaseDialog(null, 11, "",
                 "[触摸屏]:点击屏幕指定区域进行相关的操作,在道具商店中可以购买到高级的装备,暗器,和补给的药水,将拾取的不同暗器,装备在投掷快捷栏中,可以投掷不同的效果道具.\n游戏中有些建筑是可以击碎的,会触发隐藏关卡.\n在特殊关卡内使用潜行暗杀可以一击杀死毫无防备的敌人.双击屏幕上2次任务会自动跑.\n[键盘操作]:按2、4、6、8键进行移动,按5键进行攻击,按1键无敌,按3键查看地图,按7键投掷飞镖,按9键施展全屏必杀,按*键补血药,按#键补蓝药,迷路的时候,按3键翻开地图来查看自己的位置,以及目标路线.左软键为菜单键,右软键为系统菜单键.\n要时时注意保存进度哦.");
         this.alert.titleIndex = 3;
         this.alert.show();
      }
      else if(this.menuIndex == 4) {
         this.alert = new PurchaseDialog(null, 10, "", GameConfig.creditsText);
         this.alert.titleIndex = 4;
         this.alert.show();
      }
      else if(this.menuIndex == 5) {
         UiUtils.openUrl("http://mm.10086.cn/");
      }
      else if(this.menuIndex == 6) {
         pushScreen(new ExitDialog(6));
      }
   }

   @Override
   public final void onEnter() {
      DebugLog.print("屏幕的宽度:" + GameConfig.screenWidth + "屏幕的高度:" + GameConfig.screenHeight);
      instance = this;
      Effects.reset();
      // State 1 waits for the first key press or tap before the wipe starts.
      this.state = 1;
      SoundPlayer.playStageMusic();
      // When a save exists, the cursor starts on continue, slot 1.
      if(UiUtils.hasSavedScene()) {
         this.menuIndex = 1;
      }

      if(this.slotImage == null) {
         this.slotImage = ImageUtil.loadImage("ui_acaidan2");
         // Layout is computed only while the images are null, which is on first entry or after
         // they were released. Example: a 60-pixel slot gives slotStep 66 and menuWidth 396,
         // centred on the screen, and menuMinX = menuX - 66.
         this.slotStep = this.slotImage.getWidth() + 6;
         this.slotHeight = this.slotImage.getHeight();
         this.menuWidth = this.slotStep * 6;
         this.menuX = GameConfig.screenWidth / 2 - this.menuWidth / 2;
         this.menuScrollX = this.menuX;
         this.menuY = GameConfig.screenHeight - 2 - this.slotHeight;
         this.menuMinX = this.menuX - (this.slotStep * 7 - this.menuWidth);
      }

      if(this.selectedSlotImage == null) {
         this.selectedSlotImage = ImageUtil.loadImage("ui_acaidan1");
      }

      if(this.digitsImage == null) {
         this.digitsImage = ImageUtil.loadImage("ui_awenzi");
         // One seventh of the strip width plus 6. It is used only to centre a glyph in its slot.
         this.digitWidth = this.digitsImage.getWidth() / 7 + 6;
         this.digitHeight = this.digitsImage.getHeight();
      }

      if(this.arrowImage == null) {
         this.arrowImage = ImageUtil.loadImage("ui_ajt");
         this.arrowWidth = this.arrowImage.getWidth();
         this.arrowHeight = this.arrowImage.getHeight();
         // The arrows sit 8 pixels outside the strip. They are computed from menuScrollX at load
         // time and do not follow later scrolling.
         this.arrowLeftX = this.menuScrollX - this.arrowWidth - 8;
         this.arrowRightX = this.menuScrollX + this.menuWidth + 8;
         this.arrowY = this.menuY + this.slotHeight / 2 - this.arrowHeight / 2;
      }

      if(this.panelImage == null) {
         this.panelImage = ImageUtil.loadImage("m_p01");
         this.panelWidth = this.panelImage.getWidth();
         this.panelHeight = this.panelImage.getHeight();
         this.panelX = GameConfig.screenWidth / 2 - this.panelWidth / 2;
         this.panelY = GameConfig.screenHeight / 2 - this.panelHeight / 2;
         // The intro text starts just below the panel. update moves it up 2 pixels per tick until
         // it reaches scrollMin.
         this.scrollY = this.panelY + this.panelHeight;
         this.textTop = (GameConfig.screenHeight - this.panelHeight) / 2;
         // Half the panel height, rounded up (for example 101 gives 51). It is the height passed
         // to the wipe bars.
         this.textAreaHeight = this.panelHeight / 2 + this.panelHeight % 2;
      }

      if(this.titleImage == null) {
         this.titleImage = ImageUtil.loadImage("ui_01");
         this.titleWidth = this.titleImage.getWidth();
         this.titleHeight = this.titleImage.getHeight();
      }

      // Centres introLines[2]. creditsX starts at the line's left edge and is the left side of the
      // reveal clip.
      this.creditsY = GameConfig.screenHeight / 2 - GameConfig.smallFontHeight / 2;
      this.creditsWidth = GameConfig.smallFont.stringWidth(GameConfig.introLines[2]);
      this.creditsBaseX = GameConfig.screenWidth / 2 - this.creditsWidth / 2;
      this.creditsX = this.creditsBaseX;
      if(!this.skipLoading) {
         // Created once per instance, so entering again does not push a second dialog.
         if(this.openingDialog == null) {
            // The splash shows once, at the program's start; later the sound prompt opens at once.
            this.openingDialog = new ExitDialog(LogoStage.frameCount < 20 ? 0 : 2);
            this.pushScreen(this.openingDialog);
         }
      } else {
         // Skips states 1–3 and shows the menu at once.
         this.setState(4);
      }

   }

   /**
    * Handles the name form. Action 99 checks the entered name and action 98 closes the form. An
    * accepted name is stored in GameConfig.defaultRoleName and starts the intro (state 5), which
    * ends by calling startNewGame.
    */
   @Override
   public final void onSelect(int action) {
      if(action == 99) {
         FieldPanel panel = this.nameForm;
         // The form holds only nameField, added in startGame, so element 0 is the name field.
         String value = (panel.fields.size() - 1 < 0?null:(InputField)panel.fields.elementAt(0)).getValue();
         if(UiUtils.parseIntOr(value, -1) != -1 && value.equals("-1")) {
            ;
         }

         // The literal prompt text and empty input are both refused. popupText shows the message
         // while the form stays open.
         if(value.equals("请输入") || value.equals("")) {
            this.nameForm.popupText = "请输入正确的用户名称!";
         } else if(UiUtils.isDecimal(value)) {
            this.nameForm.popupText = "用户名不能是数字!";
         } else {
            GameConfig.defaultRoleName = value;
            this.popScreen(this.nameForm);
            this.setState(5);
         }
      } else if(action == 98) {
         this.popScreen(this.nameForm);
      }
   }

   /**
    * What a key does depends on state. In state 1, action 8 starts the wipe. In state 3, the first
    * key opens the menu and stops the blinking. Otherwise, 2 and 5 step the selection, 8 and 99
    * activate it, and 98 advances state 2 or the intro.
    */
   @Override
   public final void onKeyPressed(int keyCode, int actionCode) {
      if(this.state == 1) {
         if(actionCode == 8) {
            this.setState(2);
         }
      } else if(this.state == 3) {
         if(this.blinkEnabled) {
            this.setState(4);
            this.blinkEnabled = false;
         }
      } else {
         switch(actionCode) {
         case 2:
            if(this.state == 4) {
               this.menuIndex--;
               this.scrollMenu(0);
               UiUtils.isActive = false;
            }
            break;
         case 5:
            if(this.state == 4) {
               this.menuIndex++;
               this.scrollMenu(1);
               UiUtils.isActive = false;
            }
            break;
         case 8:
         case 99:
            // Activation is ignored during the intro and the wipe.
            if(this.state != 5 && this.state != 2) {
               this.activateMenuItem();
            }
            break;
         case 98:
            if(this.state == 5) {
               // Each 98 press in the intro skips one step: end the reverse wipe and begin the
               // forward one, start the credits reveal, show the whole line, then start the game
               // once the line has slid past its revealed width.
               if(this.introPhase == 0) {
                  this.splashPending = false;
                  this.introPhase = 1;
               } else if(!this.scrollStarted) {
                  if(this.introPhase == 2) {
                     this.scrollStarted = true;
                     this.slideStartTime = System.currentTimeMillis();
                  }
               } else if(!this.slideStarted) {
                  this.slideStarted = true;
                  this.slideOffset = this.creditsWidth;
               } else if(this.creditsX > this.creditsBaseX + this.slideOffset) {
                  startNewGame();
               }
            } else if(this.state == 2) {
               this.setState(3);
            }
         }
      }

   }

   @Override
   public final void paintContent(Graphics graphics) {
      if(!this.disposed) {
         UiUtils.drawBackground(graphics);
         graphics.setColor(0);
         graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         // The title and sparkles are drawn in every state except the intro.
         if(this.state != 5) {
            graphics.drawImage(this.titleImage, GameConfig.screenWidth / 2 - this.titleWidth / 2, GameConfig.screenHeight / 2 - this.titleHeight / 2);
            Effects.drawSparkles(graphics, GameConfig.screenWidth / 4, GameConfig.screenHeight / 5 * 4, GameConfig.screenWidth / 2, GameConfig.screenHeight);
         }

         switch(this.state) {
         case 2:
            if(Effects.wipeDone) {
               Effects.animateCorners(graphics, GameConfig.screenWidth, GameConfig.screenHeight, false);
            }
            break;
         case 3:
            this.drawPressHint(graphics);
            break;
         case 4:
            this.drawPressHint(graphics);
            // The clip includes 5 extra pixels above the slots, so the selected slot, drawn 5
            // pixels higher, is not cut off.
            graphics.setClip(this.menuX, this.menuY - 5, this.menuWidth, this.slotHeight + 5);

            int index;
            for(index = 0; index < 7; ++index) {
               if(index == this.menuIndex) {
                  graphics.drawImage(this.selectedSlotImage, this.menuScrollX + this.slotStep * index, this.menuY - 5);
                  // The selected slot uses the raised image. Its glyph is chosen by index from the
                  // seven-glyph strip and also sits 5 pixels higher.
                  ImageUtil.drawClipped(graphics, this.digitsImage, this.menuScrollX + this.slotStep * index + this.slotStep / 2 - this.digitWidth / 2, this.menuY + this.slotHeight / 2 - this.digitHeight / 2 - 5, this.defaultSlot + 2, 1, index, 0);
               } else {
                  graphics.drawImage(this.slotImage, this.menuScrollX + this.slotStep * index, this.menuY);
                  ImageUtil.drawClipped(graphics, this.digitsImage, this.menuScrollX + this.slotStep * index + this.slotStep / 2 - this.digitWidth / 2, this.menuY + this.slotHeight / 2 - this.digitHeight / 2, this.defaultSlot + 2, 1, index, 0);
               }
            }

            UiUtils.drawBackground(graphics);

            // left arrow, then the mirrored right arrow
            graphics.drawImage(this.arrowImage, this.arrowLeftX - this.bounceOffset, this.arrowY);
            // Transform 2 is Sprite.TRANS_MIRROR. bounceOffset pushes both arrows outward by 0–4
            // pixels as update moves it back and forth.
            graphics.drawRegion(this.arrowImage, 0, 0, this.arrowWidth, this.arrowHeight, 2, this.bounceOffset + this.arrowRightX, this.arrowY, 20);
            break;
         case 5:
            graphics.setClip(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
            if(this.scrollStarted) {
               graphics.setColor(16777215);
               // Only the part starting at creditsX and slideOffset pixels wide is visible, while
               // the text stays at creditsBaseX. A growing slideOffset reveals the line from left
               // to right, and a rising creditsX hides it from the left.
               graphics.setClip(this.creditsX, this.creditsY, this.slideOffset, GameConfig.smallFontHeight);
               graphics.drawString(GameConfig.introLines[2], this.creditsBaseX, this.creditsY, 20);
               UiUtils.drawBackground(graphics);
            } else {
               graphics.setColor(16768512);
               // The text height is measured once. scrollMin is the scroll position at which the
               // text's bottom reaches the panel top.
               if(this.textHeight == 0) {
                  this.textHeight = TextUtil.countLines("ds:trtr明朝末年,朝政黑暗,皇宫内各势力争权夺利.其中势力最大的两大派系是以西宫太后为首的后宫势力,和以东厂太监为首的阉党集团.而大内特务事务所的主角,靠着机智与神勇,最终摆脱各股势力的诱惑与利用,清除乱党,重振朝纲,演绎出了一段惊险离奇的风流历程!|", GameConfig.contentWidth) * GameConfig.smallFontHeight;
                  this.scrollMin = this.panelY - this.textHeight;
               }

               graphics.drawImage(this.panelImage, this.panelX, this.panelY);
               TextUtil.drawMarkup(graphics, "ds:trtr明朝末年,朝政黑暗,皇宫内各势力争权夺利.其中势力最大的两大派系是以西宫太后为首的后宫势力,和以东厂太监为首的阉党集团.而大内特务事务所的主角,靠着机智与神勇,最终摆脱各股势力的诱惑与利用,清除乱党,重振朝纲,演绎出了一段惊险离奇的风流历程!|", GameConfig.padding, this.scrollY, GameConfig.contentWidth);
               if(this.splashPending) {
                  // The reverse wipe runs first, and only when it completes can the text scroll.
                  // After scrolling ends (introPhase 1), the forward wipe runs, and its completion
                  // sets phase 2, which allows the credits reveal.
                  if(Effects.drawWipeBarsReverse(graphics, this.textTop, GameConfig.screenWidth, this.textAreaHeight)) {
                     this.splashPending = false;
                  }
               } else if(this.introPhase == 1 && Effects.drawWipeBars(graphics, this.textTop, GameConfig.screenWidth, this.textAreaHeight)) {
                  this.introPhase = 2;
               }
            }

            UiUtils.drawBackground(graphics);
            graphics.setColor(16777215);
            // introLines[0] is drawn in the bottom-right corner, where onPointerPressed accepts
            // the 86×42 tap that sends action 98.
            graphics.drawString(GameConfig.introLines[0], GameConfig.screenWidth - GameConfig.smallFont.stringWidth(GameConfig.introLines[0]), GameConfig.screenHeight - GameConfig.smallFontHeight, 20);
         }
      }

   }

   @Override
   public final void setSoundEnabled(boolean enable) {
      super.setSoundEnabled(enable);
   }

   @Override
   public final void onExit() {
      // From here on paintContent draws nothing. Any open alert is closed after its parent panel
      // is reactivated and shown again, and the images are released.
      this.disposed = true;
      BasePanel dialog = this.alert;
      if(dialog != null) {
         if(dialog.parentPanel != null) {
            dialog.parentPanel.setActive(true);
            dialog.parentPanel.show();
         }

         BasePanel.getTopScreen().popScreen(dialog);
      }

      this.panelImage = null;
      this.alert = null;
      this.slotImage = null;
      this.selectedSlotImage = null;
      this.digitsImage = null;
      this.titleImage = null;
      System.gc();
   }

   @Override
   public final void onPointerPressed(int x, int y) {
      if(this.state == 3) {
         // In state 3 a tap acts as a key press, which opens the menu.
         this.onKeyPressed(-1, 8);
         return;
      }

      if(this.state == 1) {
         this.setState(2);
         return;
      }
      if(this.state == 5) {
         if(UiUtils.containsPoint(x, y, GameConfig.screenWidth - 86, GameConfig.screenHeight - 42, 86, 42)) {
            this.onKeyPressed(-1, 98);
         }
      }
      else if(this.state == 4) {
         // Tapping the selected slot activates it, and tapping any other visible slot only selects
         // it. Slots are tested at their scrolled positions, but only inside the strip bounds
         // checked here.
         if(UiUtils.containsPoint(x, y, this.menuX, this.menuY, this.menuWidth, this.slotHeight)) {
            for(int index = 0; index < 7; ++index) {
               if(UiUtils.containsPoint(x, y, this.menuScrollX + this.slotStep * index, this.menuY, this.slotStep, this.slotHeight)) {
                  this.clickedIndex = index;
                  if(this.menuIndex == this.clickedIndex) {
                     this.activateMenuItem();
                     return;
                  }
                  this.menuIndex = this.clickedIndex;
                  return;
               }
            }
            return;
         }

         // The left zone is two slots wide and starts one slot left of the left arrow. The right
         // zone starts at the right arrow. They act as steps 2 and 5.
         if(UiUtils.containsPoint(x, y, this.arrowLeftX - this.slotStep, this.menuY, this.slotStep * 2, this.slotHeight)) {
            this.onKeyPressed(-1, 2);
         } else if(UiUtils.containsPoint(x, y, this.arrowRightX, this.menuY, this.slotStep * 2, this.slotHeight)) {
            this.onKeyPressed(-1, 5);
         }
      }
   }

   /**
    * Advances animation once per tick: state 2 moves on to 3, state 4 bounces the arrows, and
    * state 5 drives the intro timeline.
    */
   @Override
   public final void update() {
      switch(this.state) {
      case 2:
         // Stays in state 2 only while introReady is false and Effects.wipeDone is true.
         if(!this.introReady && Effects.wipeDone) {
            break;
         }
         this.setState(3);
         break;
      case 4:
         // bounceOffset rises from 0 to 4 and falls back to 0, one pixel per tick, an eight-tick
         // cycle.
         if(this.bounceForward) {
            ++this.bounceCounter;
            ++this.bounceOffset;
            if(this.bounceCounter == 4) {
               this.bounceForward = false;
            }
         } else {
            --this.bounceCounter;
            --this.bounceOffset;
            if(this.bounceCounter == 0) {
               this.bounceForward = true;
            }
         }
         break;
      case 5:
         // intro text scrolls up, then the credits line is revealed and slides away
         if(this.scrollY > this.scrollMin && this.introPhase == 0) {
            if(!this.splashPending) {
               this.scrollY -= 2;
            }
         } else if(this.introPhase == 0) {
            this.introPhase = 1;
         } else if(!this.scrollStarted) {
            if(this.introPhase == 2) {
               this.scrollStarted = true;
               this.slideStartTime = System.currentTimeMillis();
            }
         } else if(!this.slideStarted && System.currentTimeMillis() - this.slideStartTime <= 4000L) {
            if(!this.slideStarted) {
               this.slideOffset += 4;
               if(this.slideOffset > this.creditsWidth) {
                  this.slideOffset = this.creditsWidth;
               }
            }
         } else {
            // The line then moves right 4 pixels per tick. Once creditsX passes creditsBaseX +
            // slideOffset, the game starts.
            this.creditsX += 4;
            if(this.creditsX > this.creditsBaseX + this.slideOffset) {
               startNewGame();
            }
         }
         break;
      }
   }

   @Override
   public final String toString() {
      return "MainMenuStage";
   }
}
