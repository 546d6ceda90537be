/*
 * State 5 calls the actor's onDie on the last frame of its animation.
 */
package app.game;

public final class WaitTask extends ActorBehavior {

	@Override
	public final void step() {
		if (isLastFrame())
			actor.onDie();
	}
	public WaitTask(MapActor actor) {
		super(actor);
		this.stopped = true;
		this.active = true;
		this.enabled = false;
		this.mapId = 5;
	}
}
