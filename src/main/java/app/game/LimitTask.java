/*
 * State 6 moves at speed 15. It attacks overlapping opponents among the visible main-layer
 * sprites, and queues state 1 on its last frame.
 */
package app.game;

import java.util.Vector;

public final class LimitTask extends ActorBehavior {

@Override
public final void step() {
if (this.actor.animator.hasCollisionBox()) {
Vector vector = GameStage.world.getVisibleMainLayerSprites();
for (int i = 0; i < vector.size(); i++) {
MapActor mapActor = (MapActor)vector.elementAt(i);
// There is no hit pause here, so an overlapping opponent is attacked on every step that has a
// collision box.
if (this.actor.isOverlapping(this.actor, mapActor) && this.actor.isOpponent(mapActor))
mapActor.attackBy(this.actor); 
} 
} 
if (isLastFrame())
this.queuedState = 1; 
}

public LimitTask(MapActor actor) {
super(actor);
this.speed = 15;
this.mapId = 6;
}
}
