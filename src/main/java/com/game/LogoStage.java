/*
 * Shows a two-image startup splash and then hands off to the main menu. drawSplash is a static
 * per-frame routine driven by the shared frameCount: frames 0–9 draw startLogo1 centred, frames
 * 10–19 draw startLogo2, and from frame 20 on it drops the logo images and pushes the sound prompt
 * once. The stage instance paints nothing itself. Its key and pointer handlers switch the canvas
 * to a new MainMenuStage, which reads frameCount to choose its opening dialog.
 */
package com.game;

import app.screen.ExitDialog;
import app.ui2.ImageUtil;
import app.ui2.UiUtils;
import com.brivira.ajqx.GameMidlet;
import de.enough.polish.android.lcdui.Graphics;
import de.enough.polish.android.lcdui.Image;

public final class LogoStage extends ScreenManager {
   /**
    * Counts splash frames. It is only incremented below 20, so once it reaches 20 it stays there
    * and marks the splash as finished for every later reader.
    */
   public static int frameCount = 0;
   public static boolean splashDone;

   static Image startLogo1;
   static Image startLogo2;
   static Image extraImage;
   static Image extraImage2;
   /**
    * Shared by drawSplash and onEnter, so the prompt is created and pushed at most once per
    * process whichever runs first.
    */
   private static ExitDialog soundPrompt;
   private int pressCount = 0;
   private boolean startRequested;
   int buttonX;
   private int buttonHeight = 42;
   private int buttonWidth = 86;

   public static void drawSplash(Graphics graphics) {
      int centerY;
      int centerX;

      graphics.setColor(0);
      graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

      // Example: the first call with frameCount 20 comes after ten frames of each logo. The images
      // are released for collection, and frameCount is no longer advanced, so later calls only
      // clear the screen.
      if (frameCount >= 20) {
         if (soundPrompt == null) {
            soundPrompt = new ExitDialog(2);
            pushScreen(soundPrompt);
         }

         startLogo1 = null;
         startLogo2 = null;
         extraImage = null;
         extraImage2 = null;
         System.gc();
         splashDone = false;
      } else if (frameCount >= 10) {
         if (startLogo2 == null) {
            startLogo2 = ImageUtil.loadImage("startlogo2");
         }

         // Draw startLogo2
         if (startLogo2 != null) {
            // Centres the image. A logo wider than the screen gets a negative x and is cropped
            // evenly on both sides.
            centerX = (GameConfig.screenWidth - startLogo2.getWidth()) / 2;
            centerY = (GameConfig.screenHeight - startLogo2.getHeight()) / 2;
            graphics.drawImage(startLogo2, centerX, centerY);
         }
         frameCount++;
      } else {
         if (startLogo1 == null) {
            startLogo1 = ImageUtil.loadImage("startlogo1");
         }

         if (startLogo1 != null) {
            centerX = (GameConfig.screenWidth - startLogo1.getWidth()) / 2;
            centerY = (GameConfig.screenHeight - startLogo1.getHeight()) / 2;
            graphics.drawImage(startLogo1, centerX, centerY);
         }
         frameCount++;
      }
   }

   @Override
   public final void onEnter() {
      if (soundPrompt == null) {
         soundPrompt = new ExitDialog(2);
         pushScreen(soundPrompt);
      }
   }

   @Override
   public final void onKeyPressed(int keyCode, int actionCode) {
      switch(actionCode) {
      case 8:
         if (pressCount < 3) {
            pressCount++;
         }
         break;
      case 98:
         // Replaces this stage as the canvas scene, so further input goes to the menu.
         if (!splashDone) {
            startRequested = true;
            MainMenuStage menuStage = new MainMenuStage();
            GameMidlet.gameCanvas.setScene(menuStage);
         }
         break;
      default:
         break;
      }
   }

   @Override
   public final void paintContent(Graphics graphics) {
   }

   @Override
   public final void setSoundEnabled(boolean enable) {
      super.setSoundEnabled(enable);
   }

   @Override
   public final void onExit() {
      this.startRequested = true;
   }

   @Override
   public final void onPointerPressed(int pointerX, int pointerY) {
      // The hit box is 86×42 at the bottom edge, starting at buttonX. A hit takes the same path as
      // a key press with action 98.
      if(UiUtils.containsPoint(pointerX, pointerY, buttonX, GameConfig.screenHeight-42, buttonWidth, buttonHeight)) {
         onKeyPressed(-1, 98);
      }
   }

   @Override
   public final String toString() {
      return "LogoStage";
   }
}
