/*
 * Holds one parsed AI group: two ids and three-field rows.
 */
package app.item;

public final class AiEntry {
   public String[][] rows;
   public int primary;
   public int secondary;
}
