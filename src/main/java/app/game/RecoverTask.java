/*
 * State 2 runs at speed 10, faces the last move key while a key is pressed, and returns to state 1
 * on release.
 */
package app.game;

public final class RecoverTask extends ActorBehavior {
boolean recovered = false;

@Override
public final void step() {
Player player = (Player)this.actor;
if (player.pressFlags <= 0) {
player.setState(1);
return;
}
player.faceLastMoveKey();
}

public RecoverTask(MapActor actor) {
super(actor);
this.speed = 10;
this.stopped = true;
this.active = true;
this.finished = true;
this.mapId = 2; } }
