package app.state;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The frame of one function call in a ScriptInterpreter: the next line to run, the line that ends
 * the function, the call's arguments and its variables. toString joins them with single spaces.
 */
final class StateInfo {
   int nextLine;
   int endLine;
   Vector args;
   Hashtable variables;
   final ScriptInterpreter owner;

   @Override
   public final String toString() {
      return this.nextLine + " " + this.endLine + " " + this.args + " " + this.variables;
   }

   public StateInfo(ScriptInterpreter owner) {
      this.owner = owner;
      this.nextLine = 0;
      this.endLine = 0;
      // Starts with room for 4 elements and grows by 2 whenever it fills.
      this.args = new Vector(4, 2);
      this.variables = new Hashtable();
   }
}
