/*
 * State 39 stands still, attacks every overlapping opponent on frames that have a collision box,
 * and queues state 1 on its last frame.
 */
package app.game;

import java.util.Vector;

public final class SearchTask extends ActorBehavior {
  @Override
  public final void step() {
    if (this.actor.animator.hasCollisionBox()) {
      Vector vector = GameStage.world.getVisibleMainLayerSprites();
      for (int i = 0; i < vector.size(); i++) {
        MapActor mapActor = (MapActor)vector.elementAt(i);
        if (this.actor.isOverlapping(this.actor, mapActor) && this.actor.isOpponent(mapActor))
          mapActor.attackBy(this.actor); 
      } 
    } 
    if (isLastFrame())
      this.queuedState = 1; 
  }
  
  @Override
  public final void markReady() {
    super.markReady();
    // Facing comes from pendingCommand's low nibble: 0 gives 32 and any other value gives 49, so
    // 0x11 has nibble 1 and faces 49.
    if ((this.actor.stateMachine.pendingCommand & 0xF) == 0) {
      this.actor.setDirection(32);
    } else {
      this.actor.setDirection(49);
    } 
  }
  
  public SearchTask(MapActor actor) {
    super(actor);
    this.speed = 0;
    this.mapId = 39;
    this.queuedState = 1;
  }
}
