/*
 * Turns AI configuration strings into arrays of AiEntry, one array per phase (rest, plan, fight,
 * search), and forwards every other attribute to the host actor. applyAttribute picks the array by
 * key and hands the text to parseEntries with a kind number. Only the fight kind also fills
 * fightPairs with each group's two ids, indexed like fightAI.
 */
package app.item;

import app.game.MapActor;
import app.ui2.UiUtils;

import java.util.Random;
import java.util.Vector;

public final class AiConfig {
   public AiEntry[] restAI;
   public AiEntry[] planAI;
   public AiEntry[] fightAI;
   public AiEntry[] searchAI;
   /**
    * One [primary, secondary] pair per fightAI group, rebuilt each time fightAI text is parsed.
    */
   public int[][] fightPairs;
   Random random = new Random();
   MapActor host;

   public AiConfig(MapActor host) {
      this.host = host;
   }

   public AiConfig() {
   }

   /**
    * A null or empty value for one of the four AI keys keeps the earlier array. Any other key goes
    * to the host, so that path needs the constructor that sets it.
    */
   public final void applyAttribute(String key, String value) {
      if (key.equals("restAI")) {
         if (value != null && !"".equals(value)) {
            this.restAI = this.parseEntries(value, 1);
         }
      } else if (key.equals("planAI")) {
         if (value != null && !"".equals(value)) {
            this.planAI = this.parseEntries(value, 3);
         }
      } else if (key.equals("fightAI")) {
         if (value != null && !"".equals(value)) {
            this.fightAI = this.parseEntries(value, 2);
         }
      } else if (key.equals("searchAI")) {
         if (value != null && !"".equals(value)) {
            this.searchAI = this.parseEntries(value, 4);
         }
      } else {
         this.host.setProperty(key, value);
      }

   }

   // Groups are separated by '(', rows by '|'; the first row starts with "primary_secondary:".
   private AiEntry[] parseEntries(String text, int kind) {
      if (text != null && !"".equals(text)) {
         String[] groups;
         if (text.indexOf(40) >= 0) {
            groups = UiUtils.splitStrings(text, '(');
         } else {
            groups = new String[]{text};
         }

         // fightPairs gets one slot per group before the loop, so groupIndex addresses it
         // directly.
         if (kind == 2) {
            this.fightPairs = new int[groups.length][2];
         }

         Vector entries = new Vector();

         for(int groupIndex = 0; groupIndex < groups.length; ++groupIndex) {
            String[] rowTexts = UiUtils.splitStrings(groups[groupIndex], '|');
            AiEntry entry = new AiEntry();
            entry.rows = new String[rowTexts.length][3];

            for(int row = 0; row < rowTexts.length; ++row) {
               String[] fields;
               // Only the first row carries the ids. For example "3_7:a_b_c|d_e_f" yields primary
               // 3, secondary 7, and rows {a,b,c} and {d,e,f}. Each row needs three '_' fields,
               // and the first needs two ids before ':'.
               if (row == 0) {
                  fields = UiUtils.splitStrings(rowTexts[row], ':');
                  String[] ids = UiUtils.splitStrings(fields[0], '_');
                  entry.primary = UiUtils.parseIntOr(ids[0], 0);
                  entry.secondary = UiUtils.parseIntOr(ids[1], 0);
                  if (kind == 2) {
                     this.fightPairs[groupIndex][0] = entry.primary;
                     this.fightPairs[groupIndex][1] = entry.secondary;
                  }

                  fields = UiUtils.splitStrings(fields[1], '_');
                  entry.rows[row][0] = fields[0];
                  entry.rows[row][1] = fields[1];
                  entry.rows[row][2] = fields[2];
               } else {
                  fields = UiUtils.splitStrings(rowTexts[row], '_');
                  entry.rows[row][0] = fields[0];
                  entry.rows[row][1] = fields[1];
                  entry.rows[row][2] = fields[2];
               }
            }

            entries.addElement(entry);
         }

         AiEntry[] result = new AiEntry[entries.size()];

         for(int i = 0; i < entries.size(); ++i) {
            result[i] = (AiEntry)entries.elementAt(i);
         }

         return result;
      } else {
         return null;
      }
   }
}
