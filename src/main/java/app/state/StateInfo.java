package app.state;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Plain holder tied to one ScriptInterpreter; toString joins both counters, the vector and the table
 * with single spaces.
 */
final class StateInfo {
   int countA;
   int countB;
   Vector entries;
   Hashtable table;
   final ScriptInterpreter owner;

   @Override
   public final String toString() {
      String text = new String();
      return text + this.countA + " " + this.countB + " " + this.entries + " " + this.table;
   }

   public StateInfo(ScriptInterpreter owner) {
      this.owner = owner;
      this.countA = 0;
      this.countB = 0;
      // Starts with room for 4 elements and grows by 2 whenever it fills.
      this.entries = new Vector(4, 2);
      this.table = new Hashtable();
   }
}
