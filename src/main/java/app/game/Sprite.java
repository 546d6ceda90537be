/*
 * Loads an animated sprite from an acf stream, then plays, draws and hit-tests it. loadData parses
 * a file once per name into a cached SpriteData. That data holds modules (image regions), frames
 * (boxes and hit boxes), frame parts, and actions expanded into per-step frame lists. The
 * constructor loads that data's images. Each instance tracks one action row and one step:
 * setAction and setFrame choose them, nextFrame advances and counts loops, paintFrame draws the
 * current frame's parts, and the collision methods test hit boxes against another sprite's frame
 * box, all placed by posX, posY and groundOffset.
 */
package app.game;

import android.util.Log;

import app.resource.ResourceLoader;
import app.resource.ResourceCache;
import app.resource.SpriteData;
import app.ui2.ImageUtil;
import app.ui2.TextUtil;
import com.game.GameCanvas;

import java.io.DataInputStream;
import java.io.InputStream;

public final class Sprite {
   // Maps each sprite transform to its horizontally mirrored counterpart.
   static byte[] mirrorTransforms = new byte[]{2, 3, 0, 1, 5, 4, 7, 6};
   /**
    * This runs parallel to data.imageNames. An image that fails to load stays null, and drawing a
    * part that uses it is caught in paintFrame.
    */
   public de.enough.polish.android.lcdui.Image[] images;
   public SpriteData data;
   public int posX;
   public int posY;
   /**
    * This is a row index into data.actions, rows of 8 shorts, and not the action id read from the
    * file.
    */
   public short actionIndex;
   /**
    * Subtracted from posY when drawing and hit-testing, so a larger value raises the sprite.
    */
   public int groundOffset;
   /**
    * These four fields are filled by updateBounds with the current frame's box in world
    * coordinates, and are read when this sprite is the target.
    */
   public short boundLeft;
   public short boundTop;
   public short boundRight;
   public short boundBottom;
   /**
    * stepIndex is the position in the current action's step list. loopCount counts passes that
    * wrapped past the last step.
    */
   short stepIndex;
   short loopCount;
   boolean visible;

   public Sprite(SpriteData data) {
      this.stepIndex = 0;
      this.visible = true;
      this.data = data;
      this.images = new de.enough.polish.android.lcdui.Image[data.imageNames.length];

      for(int i = 0; i < this.images.length; ++i) {
         try {
            this.images[i] = ImageUtil.loadImage(data.imageNames[i], true);
         } catch (Exception e) {
            System.out.println("load image error:=/res/" + data.imageNames[i] + "," + e);
            e.printStackTrace();
         }
      }

   }

   /**
    * A name already in ResourceCache returns the cached data unparsed. A null or empty name, a
    * stream that cannot be opened, and any read or format error all give null, and a failed parse
    * is never cached.
    */
   public static SpriteData loadData(String name) {
      SpriteData data = null;
      InputStream stream = null;

      try {
         if(name != null && !"".equals(name)) {
            data = (SpriteData)ResourceCache.getInstance().get(name);
            if(data == null) {
               data = new SpriteData();
               Log.v("ssss", "主角资源加载");
               ResourceLoader.init();
               if((stream = ResourceLoader.open(name)) != null) {
                  DataInputStream in = new DataInputStream(stream);
                  // every acf file starts with this magic number
                  if(in.readUnsignedShort() != 0x7e73) {
                     throw new Exception("invalid acf file format\n");
                  } else {
                     // One byte is skipped unread.
                     in.readByte();
                     byte[] nameBytes = new byte[in.readInt()];
                     in.readFully(nameBytes);
                     // Module field 0 indexes this comma-separated list, which also sizes images
                     // in the constructor.
                     data.imageNames = TextUtil.split(new String(nameBytes), ',');
                     data.bounds = new Bounds();
                     data.bounds.left = in.readShort();
                     data.bounds.top = in.readShort();
                     // Right and bottom are stored as width and height: left -20 with right 30
                     // gives 50.
                     data.bounds.right = in.readShort() - data.bounds.left;
                     data.bounds.bottom = in.readShort() - data.bounds.top;
                     data.moduleCount = in.readShort();
                     // Each module is five shorts: image index, then inclusive source corners x1,
                     // y1, x2, y2. paintFrame takes the width as x2 - x1 + 1.
                     data.modules = new short[data.moduleCount * 5];

                     for(int i = 0; i < data.moduleCount; ++i) {
                        data.modules[i * 5 + 0] = in.readShort();
                        data.modules[i * 5 + 1] = in.readShort();
                        data.modules[i * 5 + 2] = in.readShort();
                        data.modules[i * 5 + 3] = in.readShort();
                        data.modules[i * 5 + 4] = in.readShort();
                     }

                     data.actionCount = in.readShort();
                     // Action rows are 0 id, 1 to 4 left, top, right and bottom, 5 hit-box flag
                     // (set after the frames are read), 6 frame count and 7 step count.
                     data.actions = new short[data.actionCount * 8];
                     data.actionFrames = new short[data.actionCount][];
                     // The extremes start at plus or minus 1000 so the first action replaces them,
                     // and they span all actions.
                     data.minLeft = 1000;
                     data.minTop = 1000;
                     data.maxRight = -1000;
                     data.maxBottom = -1000;
                     data.frameCount = 0;

                     for(int i = 0; i < data.actionCount; ++i) {
                        data.actions[i * 8 + 0] = in.readShort();
                        data.actions[i * 8 + 1] = in.readShort();
                        data.actions[i * 8 + 2] = in.readShort();
                        data.actions[i * 8 + 3] = in.readShort();
                        data.actions[i * 8 + 4] = in.readShort();
                        if(data.minLeft > data.actions[i * 8 + 1]) {
                           data.minLeft = data.actions[i * 8 + 1];
                        }

                        if(data.minTop > data.actions[i * 8 + 2]) {
                           data.minTop = data.actions[i * 8 + 2];
                        }

                        if(data.maxRight < data.actions[i * 8 + 3]) {
                           data.maxRight = data.actions[i * 8 + 3];
                        }

                        if(data.maxBottom < data.actions[i * 8 + 4]) {
                           data.maxBottom = data.actions[i * 8 + 4];
                        }

                        short actionFrameCount = in.readShort();
                        data.frameCount += actionFrameCount;
                        data.actions[i * 8 + 5] = 0;
                        data.actions[i * 8 + 6] = actionFrameCount;
                        short stepCount = in.readShort();
                        data.actions[i * 8 + 7] = stepCount;
                        // The step list is sized from the step count stored in the file, not from
                        // the repeat counts.
                        data.actionFrames[i] = new short[stepCount * 2];
                     }

                     data.frames = new short[data.frameCount][];

                     for(int i = 0; i < data.frameCount; ++i) {
                        // A frame record is six shorts, a hit-box flag byte, an optional count
                        // byte and two more bytes. The second of those is the repeat count used
                        // below; the first is only stored.
                        short width = in.readShort();
                        short height = in.readShort();
                        short boxLeft = in.readShort();
                        short boxTop = in.readShort();
                        short boxRight = in.readShort();
                        short boxBottom = in.readShort();
                        byte hasHitBoxes = in.readByte();
                        byte hitBoxCount;
                        if(hasHitBoxes == 1) {
                           hitBoxCount = in.readByte();
                           // Hit boxes are present only when the flag is exactly 1, and each takes
                           // four shorts after the 10 header slots.
                           data.frames[i] = new short[10 + hitBoxCount * 4];
                        } else {
                           data.frames[i] = new short[10];
                           hitBoxCount = 0;
                        }

                        data.frames[i][0] = width;
                        data.frames[i][1] = height;
                        data.frames[i][2] = boxLeft;
                        data.frames[i][3] = boxTop;
                        data.frames[i][4] = boxRight;
                        data.frames[i][5] = boxBottom;
                        data.frames[i][6] = hasHitBoxes;
                        data.frames[i][7] = hitBoxCount;
                        data.frames[i][8] = in.readByte();
                        data.frames[i][9] = in.readByte();
                        if(hasHitBoxes == 1) {
                           for(int box = 0; box < hitBoxCount; ++box) {
                              data.frames[i][10 + box * 4] = in.readShort();
                              data.frames[i][10 + box * 4 + 1] = in.readShort();
                              data.frames[i][10 + box * 4 + 2] = in.readShort();
                              data.frames[i][10 + box * 4 + 3] = in.readShort();
                              // keep the smaller x coordinate first
                              if(data.frames[i][10 + box * 4] > data.frames[i][10 + box * 4 + 2]) {
                                 short swap = data.frames[i][10 + box * 4];
                                 data.frames[i][10 + box * 4] = data.frames[i][10 + box * 4 + 2];
                                 data.frames[i][10 + box * 4 + 2] = swap;
                              }
                           }
                        }
                     }

                     // expand each action into steps, repeating every frame by its repeat count
                     short frame = 0;
                     // frame counts across all actions, so frames must be stored in action order.
                     // If action 0 has 2 frames, action 1 starts at global frame 2.
                     for(int i = 0; i < data.actionCount; ++i) {
                        short step = 0;
                        short actionFrameCount = data.actions[i * 8 + 6];
                        int hasHitBox = 0;

                        for(short frameInAction = 0; frameInAction < actionFrameCount; ++frameInAction) {
                           if(frame >= 0 && data.frames[frame][6] == 1) {
                              hasHitBox = 1;
                           }

                           // With repeat counts 2 and 1, the steps are (0,f), (0,f), (1,f+1).
                           // Repeats that add up to more than the stored step count overflow the
                           // array, and the whole load returns null.
                           for(short repeat = 0; repeat < data.frames[frame][9]; ++repeat) {
                              data.actionFrames[i][step * 2 + 0] = frameInAction;
                              data.actionFrames[i][step * 2 + 1] = frame;
                              ++step;
                           }

                           ++frame;
                        }

                        // The flag becomes 1 if any frame of the action has hit boxes, and the
                        // collision scans skip actions without it.
                        data.actions[i * 8 + 5] = (short)hasHitBox;
                     }

                     short frameCount = data.frameCount;
                     data.frameParts = new short[frameCount][];

                     // The expansion reads nothing, so the part lists follow the frame records in
                     // the stream, one per global frame. Each part is an x offset, a y offset, a
                     // module index and a transform.
                     for(int i = 0; i < frameCount; ++i) {
                        short partCount = in.readShort();
                        data.frameParts[i] = new short[partCount * 4];

                        for(int part = 0; part < partCount; ++part) {
                           data.frameParts[i][part * 4 + 0] = in.readShort();
                           data.frameParts[i][part * 4 + 1] = in.readShort();
                           data.frameParts[i][part * 4 + 2] = in.readShort();
                           data.frameParts[i][part * 4 + 3] = in.readShort();
                        }
                     }

                     // Success is the only path that closes the stream here; the catch below
                     // closes it after a failure.
                     stream.close();
                     ResourceCache.getInstance().put(name, data);
                     return data;
                  }
               }

               data = null;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         data = null;
         try {
            if(stream != null) {
               stream.close();
            }
         } catch (Exception closeError) {
         }
      }

      return data;
   }

   /**
    * Hit boxes are placed at posX and posY - groundOffset, and the test is inclusive on both axes.
    * A box from -10 to 10 at posX 100 spans 90 to 110, so a target with left 110 still hits.
    */
   private boolean isHit(short frame, int left, int top, int right, int bottom) {
      if(frame >= 0 && this.data.frames[frame][6] == 1) {
         for(int box = 0; box < this.data.frames[frame][7]; ++box) {
            int boxLeft = this.posX + this.data.frames[frame][10 + box * 4];
            int boxRight = this.posX + this.data.frames[frame][10 + box * 4 + 2];
            int boxTop = this.posY - this.groundOffset + this.data.frames[frame][10 + box * 4 + 1];
            int boxBottom = this.posY - this.groundOffset + this.data.frames[frame][10 + box * 4 + 3];
            if(bottom >= boxTop && top <= boxBottom && right >= boxLeft && left <= boxRight) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * Only the attacker's current step counts, and only when hasCollisionBox allows it. Target
    * bounds are refreshed first so they match the target's current frame.
    */
   public static boolean checkCollision(Sprite attacker, Sprite target) {
      if(attacker.visible && target.visible && attacker.hasCollisionBox()) {
         target.updateBounds();
         return attacker.isHit(attacker.getFrameIndex(), target.boundLeft, target.boundTop, target.boundRight, target.boundBottom);
      } else {
         return false;
      }
   }

   /**
    * This returns the global frame index of the current step, which is the second value of the
    * step's pair.
    */
   private short getFrameIndex() {
      return this.data.actionFrames[this.actionIndex][this.stepIndex * 2 + 1];
   }

   /**
    * Left and right are zeroed first, but top and bottom keep their old values when the frame
    * index is negative. The results are cast to short.
    */
   private void updateBounds() {
      this.boundLeft = this.boundRight = 0;
      short frame;
      if((frame = this.getFrameIndex()) >= 0) {
         this.boundLeft = (short)(this.posX + this.data.frames[frame][2]);
         this.boundRight = (short)(this.posX + this.data.frames[frame][4]);
         this.boundTop = (short)(this.posY - this.groundOffset + this.data.frames[frame][3]);
         this.boundBottom = (short)(this.posY - this.groundOffset + this.data.frames[frame][5]);
      }
   }

   public final int getActionId() {
      return this.data.actions[this.actionIndex * 8 + 0];
   }

   public final void paint(de.enough.polish.android.lcdui.Graphics g, int x, int y) {
      this.paintFrame(g, x, y, false, false, 0);
   }

   /**
    * The frame is centred on posX, with its bottom on posY - groundOffset, and shifted by the view
    * origin x, y. A null Graphics throws even when the sprite is hidden.
    */
   public final void paintFrame(de.enough.polish.android.lcdui.Graphics g, int x, int y, boolean clipEnabled, boolean keepAbove, int clipY) {
      if(g == null) {
         throw new NullPointerException();
      } else if(this.visible) {
         short frame;
         if((frame = this.getFrameIndex()) >= 0) {
            short frameWidth = this.data.frames[frame][0];
            short frameHeight = this.data.frames[frame][1];
            int left = this.posX - frameWidth / 2;
            int top = this.posY - this.groundOffset - frameHeight;
            int originX = left - x;
            int originY = top - y;

            // Each part takes four shorts, so the part count is the array length divided by 4.
            for(int part = 0; part < this.data.frameParts[frame].length / 4; ++part) {
               // At this point drawHeight holds the module's width and moduleHeight its height: x1
               // 4 and x2 19 give 16.
               int drawHeight = this.data.modules[this.data.frameParts[frame][part * 4 + 2] * 5 + 3] - this.data.modules[this.data.frameParts[frame][part * 4 + 2] * 5 + 1] + 1;
               int moduleHeight = this.data.modules[this.data.frameParts[frame][part * 4 + 2] * 5 + 4] - this.data.modules[this.data.frameParts[frame][part * 4 + 2] * 5 + 2] + 1;
               int drawY = originY + this.data.frameParts[frame][part * 4 + 1];
               // transforms 4 and above swap the module's width and height on screen
               int drawWidth;
               if(this.data.frameParts[frame][part * 4 + 3] >= 4) {
                  drawWidth = moduleHeight;
               } else {
                  drawWidth = drawHeight;
                  drawHeight = moduleHeight;
               }

               // With clipping on, keepAbove draws only parts whose on-screen bottom is at or
               // above clipY; otherwise it draws only parts whose bottom is at or below clipY. For
               // a 16 by 32 module with transform 5, the bottom is drawY + 16.
               if(!clipEnabled || (keepAbove?drawY + drawHeight <= clipY:drawY + drawHeight >= clipY)) {
                  try {
                     // back to the module's own width (sourceWidth) and height (drawWidth)
                     int sourceWidth;
                     if(this.data.frameParts[frame][part * 4 + 3] >= 4) {
                        sourceWidth = drawHeight;
                     } else {
                        sourceWidth = drawWidth;
                        drawWidth = drawHeight;
                     }

                     if(this.images != null) {
                        GameCanvas.drawRegion(g, this.images[this.data.modules[this.data.frameParts[frame][part * 4 + 2] * 5 + 0]], this.data.modules[this.data.frameParts[frame][part * 4 + 2] * 5 + 1], this.data.modules[this.data.frameParts[frame][part * 4 + 2] * 5 + 2], sourceWidth, drawWidth, this.data.frameParts[frame][part * 4 + 3], originX + this.data.frameParts[frame][part * 4 + 0], drawY, 0);
                     }
                  } catch (Exception e) {
                     // A failing part is logged and skipped, and the remaining parts are still
                     // drawn.
                     e.printStackTrace();
                  }
               }
            }

         }
      }
   }

   public final void setVisible(boolean visible) {
      this.visible = visible;
   }

   /**
    * The first row with a matching id wins, and the step returns to 0 even when the action is
    * unchanged. An unknown id falls back to row 0 and returns false.
    */
   public final boolean setAction(int actionId) {
      this.loopCount = 0;

      for(short action = 0; action < this.data.actions.length / 8; ++action) {
         if(this.data.actions[action * 8 + 0] == actionId) {
            if(this.actionIndex != action) {
               this.actionIndex = action;
            }

            this.stepIndex = 0;
            return true;
         }
      }

      this.actionIndex = 0;
      this.stepIndex = 0;
      return false;
   }

   /**
    * The instance is not used. The attacker's current action id parity selects the rows to scan:
    * id 7 checks only odd ids that have the hit-box flag. Every step of those rows is tested, so a
    * repeated frame is tested once per repeat.
    */
   public final boolean collidesWith(Sprite attacker, Sprite target) {
      if((attacker == null || attacker.visible) && (target == null || target.visible)) {
         target.updateBounds();
         int side = attacker.data.actions[attacker.actionIndex * 8 + 0] % 2;

         for(short action = 0; action < attacker.data.actions.length / 8; ++action) {
            if(attacker.data.actions[action * 8 + 0] % 2 == side && attacker.data.actions[action * 8 + 5] == 1) {
               for(short step = 0; step < attacker.data.actions[action * 8 + 7]; ++step) {
                  short frame = attacker.data.actionFrames[action][step * 2 + 1];
                  if(attacker.data.frames[frame][6] == 1 && attacker.isHit(frame, target.boundLeft, target.boundTop, target.boundRight, target.boundBottom)) {
                     return true;
                  }
               }
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * action is a row index, not an id. The row must share the current action's id parity and have
    * the hit-box flag, or the result is false.
    */
   public final boolean collidesWithAction(Sprite attacker, short action, Sprite target) {
      if((attacker == null || attacker.visible) && (target == null || target.visible)) {
         target.updateBounds();
         int side = attacker.data.actions[attacker.actionIndex * 8 + 0] % 2;
         if(attacker.data.actions[action * 8 + 0] % 2 == side && attacker.data.actions[action * 8 + 5] == 1) {
            for(short step = 0; step < attacker.data.actions[action * 8 + 7]; ++step) {
               short frame = attacker.data.actionFrames[action][step * 2 + 1];
               if(attacker.data.frames[frame][6] == 1 && attacker.isHit(frame, target.boundLeft, target.boundTop, target.boundRight, target.boundBottom)) {
                  return true;
               }
            }

            return false;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * This counts steps, with repeats included, not distinct frames.
    */
   public final short getFrameCount() {
      return (short)(this.data.actionFrames[this.actionIndex].length / 2);
   }

   /**
    * Returns -1 when no row has the id.
    */
   public final short getFrameCountForAction(int actionId) {
      for(short action = 0; action < this.data.actions.length / 8; ++action) {
         if(this.data.actions[action * 8 + 0] == actionId) {
            return (short)(this.data.actionFrames[action].length / 2);
         }
      }

      return -1;
   }

   /**
    * This is the negated top bound of the current action: a top of -60 gives 60.
    */
   public final int getHeight() {
      return -this.data.actions[this.actionIndex * 8 + 2];
   }

   /**
    * The step is not checked against getFrameCount.
    */
   public final void setFrame(int frame) {
      this.loopCount = 0;
      this.stepIndex = (short)frame;
   }

   public final int getFrame() {
      return this.stepIndex;
   }

   /**
    * With 4 steps, moving from step 3 adds one loop and wraps to step 0. An action with zero steps
    * cannot be advanced, because the modulo divides by the step count.
    */
   public final void nextFrame() {
      if(this.stepIndex == this.getFrameCount() - 1) {
         ++this.loopCount;
      }

      this.stepIndex = (short)((this.stepIndex + 1) % this.getFrameCount());
   }

   public final int getLoopCount() {
      return this.loopCount;
   }

   /**
    * The step must map to a frame with hit boxes.
    */
   public final boolean hasCollisionBox() {
      short frame;
      if((frame = this.getFrameIndex()) >= 0) {
         if(this.stepIndex > 0) {
            // a repeated frame only counts on its first step
            if(this.data.frames[frame][9] > 1 && this.data.actionFrames[this.actionIndex][this.stepIndex * 2 + 1] == this.data.actionFrames[this.actionIndex][(this.stepIndex - 1) * 2 + 1]) {
               return false;
            }
         }

         if(this.data.frames[frame][6] == 1) {
            return true;
         }
      }

      return false;
   }

   /**
    * This always reads row 0's top bound, whatever action is current.
    */
   public final int getBaseOffsetY() {
      return -this.data.actions[2];
   }

   /**
    * This is also taken from row 0, as the distance between its left and right bounds.
    */
   public final int getWidth() {
      return Math.abs(this.data.actions[1] - this.data.actions[3]);
   }
}
