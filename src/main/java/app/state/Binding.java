package app.state;

/**
 * Behavior subclass that only keeps the ScreenManager it was created for.
 */
class Binding extends Behavior {
   final ScreenManager owner;

   Binding(ScreenManager owner) {
      this.owner = owner;
   }
}
