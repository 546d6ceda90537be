/*
 * A consumable item whose numeric fields restore, grant or raise the hero's stats. applyEffect
 * applies each positive field to GameStage.hero and then calls recalcStats. hp and mp are
 * percentages of the hero's totals, while exp, addHpTotal, apBase and dpBase are flat amounts. The
 * same fields come from table attributes through setAttribute, go to and from a binary stream
 * through writeFields and readFields, and are listed as '|'-terminated display segments by the two
 * description builders.
 */
package app.item;

import app.game.GameStage;
import app.game.Item;
import app.ui2.UiUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class PotionItem extends Item {
   /**
    * Flat amount added to the hero's hpBase, not to hp.
    */
   public int addHpTotal;
   public int apBase;
   public int dpBase;
   public int exp;
   /**
    * hp and mp are percentages of the hero's hpTotal and mpTotal.
    */
   public int hp;
   public int mp;
   /**
    * Two-int buffers; they are written only when both values exist.
    */
   public int[] addBuffer;
   public int[] deleteBuffer;
   public int coolTime;

   @Override
   public final void applyEffect() {
      // Zero or negative fields are skipped, so only fields above zero take effect.
      if (this.hp > 0) {
         // The product is hpTotal times a percentage, passed to roundHundreds; for example,
         // hpTotal 500 and hp 20 pass 10000.
         GameStage.hero.hp += UiUtils.roundHundreds(GameStage.hero.hpTotal * this.hp);
         if (GameStage.hero.hp > GameStage.hero.hpTotal) {
            GameStage.hero.hp = GameStage.hero.hpTotal;
         }
      }

      if (this.mp > 0) {
         GameStage.hero.mp += UiUtils.roundHundreds(GameStage.hero.mpTotal * this.mp);
         // mp is capped at mpTotal, the same value its gain is scaled by.
         if (GameStage.hero.mp > GameStage.hero.mpTotal) {
            GameStage.hero.mp = GameStage.hero.mpTotal;
         }
      }

      // exp goes through addExp rather than a direct field change.
      if (this.exp > 0) {
         GameStage.hero.addExp(this.exp);
      }

      if (this.addHpTotal > 0) {
         GameStage.hero.hpBase += this.addHpTotal;
      }

      if (this.apBase > 0) {
         GameStage.hero.apBase += this.apBase;
      }

      if (this.dpBase > 0) {
         GameStage.hero.dpBase += this.dpBase;
      }

      // Runs last, after every base stat change above.
      GameStage.hero.recalcStats();
   }

   @Override
   public final StringBuffer buildBriefDescription(int mode) {
      // A fresh buffer is made on each call and also kept in briefBuffer. The brief form opens
      // with briefTitle and closes with briefNote, where buildDescription uses name and note.
      this.briefBuffer = new StringBuffer();
      if (this.briefTitle != null && !"".equals(this.briefTitle)) {
         this.briefBuffer.append("ds:br" + this.briefTitle + "|");
      }

      if (this.addHpTotal > 0) {
         this.briefBuffer.append("ds:br血量上限:+" + this.addHpTotal + "|");
      }

      if (this.apBase > 0) {
         this.briefBuffer.append("ds:br基础攻击力:+" + this.apBase + "|");
      }

      if (this.dpBase > 0) {
         this.briefBuffer.append("ds:br基础防御力:+" + this.dpBase + "|");
      }

      if (this.hp > 0) {
         this.briefBuffer.append("ds:br补血:" + this.hp + "%|");
      }

      if (this.mp > 0) {
         this.briefBuffer.append("ds:br补魔法:" + this.mp + "%|");
      }

      // mode 1 lists the sell price. mode 4 lists the buy price and, when freeFlag is positive, an
      // extra zero-price line, so both can show at once. Other modes show no price.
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

   @Override
   public final StringBuffer buildDescription(int mode) {
      this.descriptionBuffer = new StringBuffer();
      // A null name skips the heading; each remaining segment needs a positive field or a nonempty
      // note.
      if (this.name != null) {
         this.descriptionBuffer.append("ds:" + this.name + "|");
      }

      if (this.addHpTotal > 0) {
         this.descriptionBuffer.append("ds:br血量上限:+" + this.addHpTotal + "|");
      }

      if (this.apBase > 0) {
         this.descriptionBuffer.append("ds:br基础攻击力:+" + this.apBase + "|");
      }

      if (this.dpBase > 0) {
         this.descriptionBuffer.append("ds:br基础防御力:+" + this.dpBase + "|");
      }

      if (this.hp > 0) {
         this.descriptionBuffer.append("ds:br补血:" + this.hp + "%|");
      }

      if (this.mp > 0) {
         this.descriptionBuffer.append("ds:br补魔法:" + this.mp + "%|");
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

   @Override
   public final String getAttribute(String key) {
      // Buffers come back as "a_b" (for example {3, 5} gives "3_5"), or empty when unset or
      // shorter than two. Other keys, including exp, coolTime and the base fields, fall through to
      // Item.
      return key.equals("hp") ? "" + this.hp : (key.equals("mp") ? "" + this.mp : (key.equals("addBuffer") ? (this.addBuffer != null && this.addBuffer.length >= 2 ? this.addBuffer[0] + "_" + this.addBuffer[1] : "") : (key.equals("deleteBuffer") ? (this.deleteBuffer != null && this.deleteBuffer.length >= 2 ? this.deleteBuffer[0] + "_" + this.deleteBuffer[1] : "") : super.getAttribute(key))));
   }

   @Override
   public final String getTypeName() {
      return "药水";
   }

   @Override
   public final void readFields(DataInputStream in) {
      try {
         // Field order must match writeFields exactly: parent fields, six ints, two buffer blocks
         // each led by a count, then coolTime.
         super.readFields(in);
         this.hp = in.readInt();
         this.mp = in.readInt();
         this.exp = in.readInt();
         this.addHpTotal = in.readInt();
         this.apBase = in.readInt();
         this.dpBase = in.readInt();
         // A count above zero means two ints follow; zero leaves the buffer as it was.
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

         this.coolTime = in.readInt();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public final void setAttribute(String key, String value) {
      // Values that don't parse become 0. Buffers parse from "a_b" text, the inverse of
      // getAttribute.
      if (key.equals("hp")) {
         this.hp = UiUtils.parseIntOr(value, 0);
      } else if (key.equals("mp")) {
         this.mp = UiUtils.parseIntOr(value, 0);
      } else if (key.equals("exp")) {
         this.exp = UiUtils.parseIntOr(value, 0);
      } else if (key.equals("addHpTotal")) {
         this.addHpTotal = UiUtils.parseIntOr(value, 0);
      } else if (key.equals("apBase")) {
         this.apBase = UiUtils.parseIntOr(value, 0);
      } else if (key.equals("dpBase")) {
         this.dpBase = UiUtils.parseIntOr(value, 0);
      } else if (key.equals("addBuffer")) {
         this.addBuffer = UiUtils.splitInts(value, '_');
      } else if (key.equals("deleteBuffer")) {
         this.deleteBuffer = UiUtils.splitInts(value, '_');
      } else if (key.equals("coolTime")) {
         this.coolTime = UiUtils.parseIntOr(value, 0);
      } else {
         super.setAttribute(key, value);
      }

   }

   @Override
   public final void writeFields(DataOutputStream out) {
      try {
         super.writeFields(out);
         out.writeInt(this.hp);
         out.writeInt(this.mp);
         out.writeInt(this.exp);
         out.writeInt(this.addHpTotal);
         out.writeInt(this.apBase);
         out.writeInt(this.dpBase);
         // Buffers shorter than two are written as a bare 0 count, so readFields reads no values
         // for them.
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

         out.writeInt(this.coolTime);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
