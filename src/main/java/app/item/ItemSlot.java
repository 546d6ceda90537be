/*
 * Wraps an Item with its level, its count and its position in the hero's inventory, and manages
 * that inventory through static helpers. An item id's numeric range picks both its subclass and
 * its data table, so loadItem, read and dataFileFor all go through categoryOf. A slot's index must
 * equal its place in GameStage.hero.inventory: add sets it on append, removeAt renumbers after a
 * removal, and the find methods refresh it on a hit.
 */
package app.item;

import app.game.EquipItem;
import app.game.GameData;
import app.game.GameStage;
import app.game.Item;
import app.ui2.UiUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class ItemSlot {
   public Item item;
   public int level = 1;
   public int count = 1;
   public int index;

   /**
    * Writes id, level and count, then the item's own fields; read consumes them in this same
    * order.
    */
   public final void write(DataOutputStream out) {
      try {
         out.writeUTF(this.item.id);
         out.writeInt(this.level);
         out.writeInt(this.count);
         this.item.writeFields(out);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   // Item ids are grouped by numeric range: 1 equipment, 2 potion, 3 tool, 4 other.
   public static int categoryOf(String key) {
      int category = -1;
      int number = UiUtils.parseIntOr(key, -1);
      // Non-numeric or negative ids stay -1. For example "1500" gives 3, "2050" gives 2 and "999"
      // gives 1.
      if (number >= 0) {
         if (number < 1001) {
            category = 1;
         } else if (number >= 2050) {
            category = 2;
         } else if (number >= 1001 && number < 1801) {
            category = 3;
         } else if (number >= 1801 && number < 2050) {
            category = 4;
         }
      }

      return category;
   }

   public static void addCount(ItemSlot slot, int amount) {
      // The index must still be inside the inventory. Count is clamped at zero, and a zero count
      // removes the slot: count 3 with amount -5 ends at 0, and the slot is dropped.
      if (slot != null && slot.index < GameStage.hero.inventory.size()) {
         slot.count += amount;
         if (slot.count < 0) {
            slot.count = 0;
         }

         if (slot.count == 0) {
            removeAt(slot.index);
         } else {
            GameStage.hero.inventory.setElementAt(slot, slot.index);
         }

      }
   }

   /**
    * Returns null for a null or empty key, or when fewer than two rows come back.
    */
   public static Item loadItem(String key) {
      Item item = null;
      if (key != null && !"".equals(key)) {
         // A single filter row selects the table row whose id equals key. Row 0 of the result
         // holds column names and row 1 the values, paired by position.
         String[][] filter = new String[][]{{"id", "", "=", key, "", ""}};
         Vector table = UiUtils.loadTable(dataFileFor(key), filter);
         if (table != null && table.size() >= 2) {
            int category = categoryOf(key);
            if (category == 1) {
               item = new EquipItem();
            } else if (category == 2) {
               item = new PotionItem();
            } else if (category == 3) {
               item = new ToolItem();
            } else if (category == 4) {
               item = new Item();
            } else {
               item = null;
            }

            String[] names = (String[])table.elementAt(0);
            String[] values = (String[])table.elementAt(1);

            for(int i = 0; i < values.length; ++i) {
               item.setAttribute(names[i], values[i]);
            }

            return item;
         } else {
            return item;
         }
      } else {
         return item;
      }
   }

   public static void removeAt(int position) {
      if (GameStage.hero.inventory != null) {
         GameStage.hero.inventory.removeElementAt(position);

         // Renumbers every remaining slot so each index again equals its position.
         for(int i = 0; i < GameStage.hero.inventory.size(); ++i) {
            ItemSlot slot = (ItemSlot)GameStage.hero.inventory.elementAt(i);
            slot.index = i;
            GameStage.hero.inventory.setElementAt(slot, i);
         }

      }
   }

   public ItemSlot(Item item) {
      this.item = item;
   }

   public final void read(DataInputStream in) {
      try {
         String key = in.readUTF();
         this.level = in.readInt();
         this.count = in.readInt();
         // The subclass is chosen from the id's range before readFields runs, so it must match
         // what wrote the record.
         int category = categoryOf(key);
         if (category == 1) {
            this.item = new EquipItem();
         } else if (category == 2) {
            this.item = new PotionItem();
         } else if (category == 3) {
            this.item = new ToolItem();
         } else if (category == 4) {
            this.item = new Item();
         }

         this.item.readFields(in);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static String dataFileFor(String key) {
      switch(categoryOf(key)) {
      case 1:
         return GameData.equipTablePath;
      case 2:
         return GameData.drugTablePath;
      case 3:
         return GameData.hiddenEquipTablePath;
      case 4:
         return GameData.mixTablePath;
      default:
         return "";
      }
   }

   public static ItemSlot findByKey(String key) {
      // Returns the first slot in inventory order whose item id equals key, refreshing its index
      // on the way.
      for(int i = 0; i < GameStage.hero.inventory.size(); ++i) {
         ItemSlot slot = (ItemSlot)GameStage.hero.inventory.elementAt(i);
         if (slot.item.id.equals(key)) {
            slot.index = i;
            return slot;
         }
      }

      return null;
   }

   public static void add(ItemSlot slot) {
      // The index is the size before appending, which is the new slot's position.
      slot.index = GameStage.hero.inventory.size();
      GameStage.hero.inventory.addElement(slot);
   }

   public static ItemSlot findByType(int type) {
      for(int i = 0; i < GameStage.hero.inventory.size(); ++i) {
         ItemSlot slot = (ItemSlot)GameStage.hero.inventory.elementAt(i);
         if (slot.item.type == type) {
            slot.index = i;
            return slot;
         }
      }

      return null;
   }

   public ItemSlot() {
   }
}
