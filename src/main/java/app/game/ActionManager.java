/*
 * Runs an actor's current behavior. The behaviors live in states, found by their mapId, and
 * currentState picks the active one. setCommand and setState only set flags and fields. The next
 * update turns them into an owner action and a type 1024 event with direction and speed, sent
 * through PacketSender, and then ticks the active behavior. queueState changes no state here; it
 * only parks the requested state on the owner.
 */
package app.game;

import app.event.Event;

import java.util.Vector;

public final class ActionManager {
   public boolean stateChanged;
   public boolean commandPending;
   public int pendingCommand;
   /**
    * This starts at 1. Until a behavior with mapId 1 is in states, update hits a null behavior and
    * only logs the exception.
    */
   public int currentState = 1;
   Vector states = new Vector();
   private MapActor owner;

   public ActionManager(MapActor owner) {
      this.owner = owner;
   }

   public final void update() {
      try {
         // Both flags are cleared first, so if a later step in this block throws, the change is
         // not retried on the next update.
         if(this.stateChanged || this.commandPending) {
            this.stateChanged = false;
            this.commandPending = false;
            // Only the low four bits select the direction action. For example, command 49 uses
            // entry 1.
            this.owner.setAction(this.getState(this.currentState).actions[this.pendingCommand & 15]);
            int speed = this.getState(this.currentState).speed;
            // The event carries the full command, not the masked index, so 49 is sent as 49.
            int direction = this.pendingCommand;
            Event event = new Event();
            event.setType(1024);
            event.put("subType", "2");
            event.put("direction", (new StringBuilder(String.valueOf(direction))).toString());
            event.put("speed", (new StringBuilder(String.valueOf(speed))).toString());
            PacketSender.dispatchTo(event, this.owner.updater);
         }

         // The active behavior ticks on every update, whether or not anything changed.
         this.getState(this.currentState).tick();
      } catch (Exception e) {
         System.out.println("m_ActionState:" + this.currentState);
         e.printStackTrace();
      }

   }

   /**
    * Negative, unchanged or unknown states are ignored. The new behavior is reset before it
    * records the previous state, and it is marked ready only after the owner's action is set.
    */
   public final void setState(int state) {
      if(state >= 0 && this.currentState != state && this.getState(state) != null) {
         this.stateChanged = true;
         this.getState(state).reset();
         this.getState(state).prevState = this.currentState;
         this.currentState = state;
         this.owner.setAction(this.getState(this.currentState).actions[this.pendingCommand & 15]);
         this.getState(this.currentState).markReady();
      }

   }

   /**
    * This leaves currentState untouched. It only pauses the owner and records the wanted state in
    * pendingState.
    */
   public final void queueState(int state) {
      this.owner.paused = true;
      this.owner.pendingState = state;
   }

   /**
    * This is a linear search. With duplicate mapIds the earliest added behavior wins, and an
    * unknown id gives null.
    */
   public final ActorBehavior getState(int state) {
      for(int i = 0; i < this.states.size(); ++i) {
         ActorBehavior behavior;
         if((behavior = (ActorBehavior)this.states.elementAt(i)).mapId == state) {
            return behavior;
         }
      }

      return null;
   }

   protected final void setCommand(int command) {
      if(command >= 0) {
         this.commandPending = true;
         this.pendingCommand = command;
         // While flying, command 32 is replaced by 49. That is entry 1 after masking, and the raw
         // 49 is what update sends.
         if(this.owner.isFlying() && this.pendingCommand == 32) {
            this.pendingCommand = 49;
         }

         // The null check lets a command arrive while currentState has no behavior. Resetting
         // queuedDirection to -1 drops any direction the behavior had queued.
         if(this.getState(this.currentState) != null) {
            this.getState(this.currentState).queuedDirection = -1;
         }

      }
   }
}
