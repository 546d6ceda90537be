package app.game;

import app.event.Event;
import java.util.Vector;

/**
 * A combo attack of up to five steps. actionTable has one row per combo index, and the column is
 * the facing low nibble. For example, index 2 with low nibble 1 plays action 45.
 */
public final class MoveTask extends ActorBehavior {
  public short[][] actionTable = new short[][] { { 42, 41 }, { 44, 43 }, { 46, 45 }, { 48, 47 }, { 50, 49 } };
  
  Player player;
  
  /**
   * A nonzero entry makes that combo step push the actor. A zero entry sends no push event.
   */
  public final short[] speedByStep = new short[5];
  
  boolean pressed;
  
  @Override
  final void update() {
    // hitPaused marks a pause after a hit; while it is true the animation does not advance.
    if (!this.hitPaused)
      if (!isLastFrame()) {
        this.actor.animator.nextFrame();
      } else {
        // A tap older than holdTimeout (250 ms) cancels the queued next step.
        if (System.currentTimeMillis() - this.player.lastTapTime > this.holdTimeout)
          this.nextIndex = -1; 
        // a tap during the swing chains into the next step of the combo
        if (this.nextIndex >= 0) {
          this.player.lastComboIndex = this.nextIndex;
          this.player.comboIndex = this.player.lastComboIndex;
          // Only the fifth step (index 4) sets pendingDrop.
          if (this.player.lastComboIndex == 4)
            this.actor.pendingDrop = true; 
          this.actions = this.actionTable[this.player.lastComboIndex];
          this.nextIndex = -1;
          // The direction's low nibble indexes a two-entry row, so only 0 and 1 are in range.
          this.actor.animator.setAction(this.actions[this.actor.stateMachine.pendingCommand & 0xF]);
          this.reset();
        } else {
          setState(1);
          // When the combo ends, the last fired key is released so its handling finishes.
          if (this.player != null && this.player.firstHeldKey != -1)
            this.player.onKeyReleased(this.player.firstHeldKey); 
        } 
      }  
  }
  
  @Override
  public final void onMove(int keyCode, int gameAction) {
    // Action 8 records the tap time and queues the next index, wrapping from 4 back to 0. Any other
    // action cancels the chain.
    if (gameAction == 8) {
      this.player.lastTapTime = System.currentTimeMillis();
      if (!this.pressed)
        if (this.player.lastComboIndex < 4) {
          this.nextIndex = this.player.lastComboIndex + 1;
        } else {
          this.nextIndex = 0;
        }  
    } else {
      this.nextIndex = -1;
    } 
  }
  
  @Override
  public final void step() {
    this.player.checkComboTimeout();
    // After a hit, the pause lasts two steps: pauseSteps goes from 0 to 1, then hitPaused is
    // cleared.
    if (this.hitPaused) {
      if (this.pauseSteps <= 0) {
        this.pauseSteps++;
      } else {
        this.hitPaused = false;
      } 
    } else {
      if (this.speedByStep[this.player.lastComboIndex] != 0) {
        Event e = new Event();
        e.setType(1024);
        e.put("subType", "1");
        // The speed is negated when facing low nibble 0. For example, v = 6 sends "-6".
        int v = this.speedByStep[this.player.lastComboIndex];
        e.put(
            "speedX",
            new StringBuffer().append(
                ((actor.stateMachine.pendingCommand & 0xF) == 0) ? -v : v)
                .toString());
        // The type-1024 event with subType "1" goes only to this actor's updater.
        PacketSender.dispatchTo(e, this.actor.updater);
      }
      if (this.actor.animator.hasCollisionBox()) {
        Vector allActors = GameStage.world.getVisibleMainLayerSprites();
        for (int j = 0; j < allActors.size(); j++) {
          MapActor enemy = (MapActor) allActors.elementAt(j);
          if (this.actor.isOpponent(enemy)
              && this.actor.isOverlapping(this.actor, enemy)) {
            enemy.attackBy(this.actor);
            // One hit on any target starts the pause for the whole attack.
            this.hitPaused = true;
            this.pauseSteps = 0;
          }
        }
      }
    }
  }
  
  @Override
  public final void markReady() {
    super.markReady();
    // pendingDrop is cleared at the start of every activation.
    this.actor.pendingDrop = false;
  }
  
  int nextIndex = 0;
  
  int holdTimeout = 250;
  
  public MoveTask(MapActor actor) {
    super(actor);
    this.hitPaused = false;
    this.pauseSteps = 0;
    this.mapId = 8;
    this.player = (Player)actor;
  }
}
