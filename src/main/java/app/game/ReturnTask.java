package app.game;

import java.util.Vector;

public final class ReturnTask extends ActorBehavior {
Player player;

@Override
final void update() {
// The animation is frozen during the hit pause. After the last frame it returns to state 1 and
// releases the last fired key.
if (!this.hitPaused)
if (!isLastFrame()) {
this.actor.animator.nextFrame();
} else {
setState(1);
if (this.player != null && this.player.firstHeldKey != -1)
this.player.onKeyReleased(this.player.firstHeldKey); 
}  
}

@Override
public final void onMove(int keyCode, int gameAction) {
// A tap of action 8 switches to state 29, which is this behavior's own mapId.
if (gameAction == 8)
this.actor.setState(29);  
}

@Override
public final void step() {
// After a hit, the pause lasts two steps: pauseSteps goes from 0 to 1, then hitPaused is cleared.
if (this.hitPaused) {
if (this.pauseSteps <= 0) {
this.pauseSteps++;
} else {
this.hitPaused = false;
} 
} else if (this.actor.animator.hasCollisionBox()) {
Vector vector = GameStage.world.getVisibleMainLayerSprites();
for (int i = 0; i < vector.size(); i++) {
MapActor mapActor = (MapActor)vector.elementAt(i);
if (this.actor.isOpponent(mapActor) && this.actor.isOverlapping(this.actor, mapActor)) {
mapActor.attackBy(this.actor);
this.hitPaused = true;
this.pauseSteps = 0;
} 
} 
} 
}

@Override
public final void markReady() {
super.markReady();
}

public ReturnTask(MapActor actor) {
super(actor);
this.hitPaused = false;
this.pauseSteps = 0;
this.mapId = 29;
this.player = (Player)actor;
}
}
