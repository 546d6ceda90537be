package app.state;

import app.core.Behavior;

/**
 * Behavior subclass that only keeps the ScriptInterpreter it was created for.
 */
class Binding extends Behavior {
   final ScriptInterpreter owner;

   Binding(ScriptInterpreter owner) {
      this.owner = owner;
   }
}
