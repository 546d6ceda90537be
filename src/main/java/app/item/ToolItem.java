/*
 * A throwable or skill item read from a data table or a binary stream. setAttribute and
 * getAttribute map text keys to fields, and readFields and writeFields keep one fixed field order.
 * load builds one instance from the table row whose id matches. getTypeName names it by the
 * inherited type code, and the two description builders show only hp among its own fields, plus
 * prices and notes.
 */
package app.item;

import app.game.Item;
import app.ui2.UiUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class ToolItem extends Item {
   public int backType;
   public int hp;
   public int mp;
   public int[] addBuffer;
   public int[] deleteBuffer;
   public int skillID;
   public int coolTime;
   public int speed;
   /**
    * Read from text with parseLong and stored in the stream as a long.
    */
   public long effectTime;
   /**
    * Boolean flags, set from any nonzero number in table text.
    */
   public boolean canAcross;
   public boolean isHitDown;
   public int path;

   @Override
   public final StringBuffer buildBriefDescription(int mode) {
      // Rebuilt from scratch on each call. briefTitle leads and briefNote closes, with the same
      // mode-driven price lines as buildDescription.
      this.briefBuffer = new StringBuffer();
      if (this.briefTitle != null && !"".equals(this.briefTitle)) {
         this.briefBuffer.append("ds:br" + this.briefTitle + "|");
      }

      // hp is the only tool stat shown, and it is left out when not positive.
      if (this.hp > 0) {
         this.briefBuffer.append("ds:br攻击力:" + this.hp + "|");
      }

      // mode 1 adds the sell price. mode 4 adds the buy price and, with a positive freeFlag, a
      // zero-price line as well.
      if (mode == 1) {
         if (this.sellPrice > 0) {
            this.briefBuffer.append("ds:br出售价格:" + this.sellPrice + "两|");
         }
      } else if (mode == 4) {
         if (this.price > 0) {
            this.briefBuffer.append("ds:br价格:" + this.price + "两|");
         }

         if (this.freeFlag > 0) {
            this.briefBuffer.append("ds:br价格:0|");
         }
      }

      if (this.briefNote != null && !"".equals(this.briefNote)) {
         this.briefBuffer.append("ds:brtrtr" + this.briefNote + "|");
      }

      return this.briefBuffer;
   }

   /**
    * Loads one row by id from the data file picked by the id's range. Row 0 holds the column names
    * and row 1 the values. Returns null when fewer than two rows come back or one of them is
    * missing.
    */
   public static ToolItem load(String key) {
      String[][] filter = new String[][]{{"id", "", "=", key, "", ""}};
      // The instance is built before the lookup and thrown away when the row is missing.
      ToolItem item = new ToolItem();
      String dataFile = ItemSlot.dataFileFor(key);
      // An empty path is reported, but loading still goes on with it.
      if ("".equals(dataFile)) {
         System.out.println("未能获得字段名称");
      }

      Vector table = UiUtils.loadTable(dataFile, filter);
      if (table != null && table.size() >= 2) {
         String[] names = (String[])table.elementAt(0);
         String[] values = (String[])table.elementAt(1);
         if (names == null || values == null) {
            System.out.println("道具" + key + "可能不存在!");
            return null;
         }

         // values sets the loop length, so names needs at least as many entries.
         for(int i = 0; i < values.length; ++i) {
            item.setAttribute(names[i], values[i]);
         }

         return item;
      } else {
         return null;
      }
   }

   @Override
   public final String getAttribute(String key) {
      // isHitDown reads as "1" or "0". canAcross, effectTime and coolTime aren't matched here and
      // fall through to Item.
      return key.equals("backType") ? "" + this.backType : (key.equals("isHitDown") ? (this.isHitDown ? "1" : "0") : (key.equals("path") ? "" + this.path : (key.equals("hp") ? "" + this.hp : (key.equals("mp") ? "" + this.mp : (key.equals("addBuffer") ? (this.addBuffer != null && this.addBuffer.length >= 2 ? this.addBuffer[0] + "_" + this.addBuffer[1] : "") : (key.equals("deleteBuffer") ? (this.deleteBuffer != null && this.deleteBuffer.length >= 2 ? this.deleteBuffer[0] + "_" + this.deleteBuffer[1] : "") : (key.equals("speed") ? "" + this.speed : (key.equals("skillID") ? "" + this.skillID : super.getAttribute(key)))))))));
   }

   @Override
   public final String getTypeName() {
      // Only type codes 10, 15 and 17 have names; others give an empty string.
      switch(this.type) {
      case 10:
         return "飞镖";
      case 15:
         return "炸雷";
      case 17:
         return "技能道具";
      default:
         return "";
      }
   }

   @Override
   public final void readFields(DataInputStream in) {
      try {
         // Order must match writeFields: backType, two booleans, path, effectTime as a long, hp,
         // mp, two counted buffer blocks, skillID, coolTime, speed.
         super.readFields(in);
         this.backType = in.readInt();
         this.canAcross = in.readBoolean();
         this.isHitDown = in.readBoolean();
         this.path = in.readInt();
         this.effectTime = in.readLong();
         this.hp = in.readInt();
         this.mp = in.readInt();
         // A positive count means two ints follow; otherwise the buffer isn't touched.
         if (in.readInt() > 0) {
            this.addBuffer = new int[2];
            this.addBuffer[0] = in.readInt();
            this.addBuffer[1] = in.readInt();
         }

         if (in.readInt() > 0) {
            this.deleteBuffer = new int[2];
            this.deleteBuffer[0] = in.readInt();
            this.deleteBuffer[1] = in.readInt();
         }

         this.skillID = in.readInt();
         this.coolTime = in.readInt();
         this.speed = in.readInt();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public final void setAttribute(String key, String value) {
      if (key.equals("backType")) {
         this.backType = UiUtils.parseIntOr(value, 0);
      } else if (key.equals("isHitDown")) {
         // Any nonzero number is true, such as "2"; text that doesn't parse counts as 0 and gives
         // false.
         this.isHitDown = UiUtils.parseIntOr(value, 0) != 0;
      } else if (key.equals("canAcross")) {
         this.canAcross = UiUtils.parseIntOr(value, 0) != 0;
      } else if (key.equals("path")) {
         this.path = UiUtils.parseIntOr(value, 0);
      } else if (key.equals("effectTime")) {
         this.effectTime = UiUtils.parseLong(value);
      } else if (key.equals("hp")) {
         this.hp = UiUtils.parseIntOr(value, 0);
      } else if (key.equals("mp")) {
         this.mp = UiUtils.parseIntOr(value, 0);
      } else if (key.equals("addBuffer")) {
         // Splits "a_b" into ints, the text form that getAttribute gives back.
         this.addBuffer = UiUtils.splitInts(value, '_');
      } else if (key.equals("deleteBuffer")) {
         this.deleteBuffer = UiUtils.splitInts(value, '_');
      } else if (key.equals("coolTime")) {
         this.coolTime = UiUtils.parseIntOr(value, 0);
      } else if (key.equals("speed")) {
         this.speed = UiUtils.parseIntOr(value, 0);
      } else if (key.equals("skillID")) {
         this.skillID = UiUtils.parseIntOr(value, 0);
      } else {
         super.setAttribute(key, value);
      }

   }

   @Override
   public final void writeFields(DataOutputStream out) {
      try {
         super.writeFields(out);
         out.writeInt(this.backType);
         out.writeBoolean(this.canAcross);
         out.writeBoolean(this.isHitDown);
         out.writeInt(this.path);
         out.writeLong(this.effectTime);
         out.writeInt(this.hp);
         out.writeInt(this.mp);
         // Only buffers with two or more values are written, and only their first two values;
         // others write a 0 count.
         if (this.addBuffer != null && this.addBuffer.length >= 2) {
            out.writeInt(2);
            out.writeInt(this.addBuffer[0]);
            out.writeInt(this.addBuffer[1]);
         } else {
            out.writeInt(0);
         }

         if (this.deleteBuffer != null && this.deleteBuffer.length >= 2) {
            out.writeInt(2);
            out.writeInt(this.deleteBuffer[0]);
            out.writeInt(this.deleteBuffer[1]);
         } else {
            out.writeInt(0);
         }

         out.writeInt(this.skillID);
         out.writeInt(this.coolTime);
         out.writeInt(this.speed);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public final StringBuffer buildDescription(int mode) {
      this.descriptionBuffer = new StringBuffer();
      // The full form opens with name instead of briefTitle and closes with note instead of
      // briefNote.
      if (this.name != null) {
         this.descriptionBuffer.append("ds:" + this.name + "|");
      }

      if (this.hp > 0) {
         this.descriptionBuffer.append("ds:br攻击力:" + this.hp + "|");
      }

      if (mode == 1) {
         if (this.sellPrice > 0) {
            this.descriptionBuffer.append("ds:br出售价格:" + this.sellPrice + "两|");
         }
      } else if (mode == 4) {
         if (this.price > 0) {
            this.descriptionBuffer.append("ds:br价格:" + this.price + "两|");
         }

         if (this.freeFlag > 0) {
            this.descriptionBuffer.append("ds:br价格:0|");
         }
      }

      if (this.note != null && !"".equals(this.note)) {
         this.descriptionBuffer.append("ds:br" + this.note + "|");
      }

      return this.descriptionBuffer;
   }
}
