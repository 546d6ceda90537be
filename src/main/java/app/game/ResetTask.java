/*
 * State 38 runs the base update and sends the actor to state 1 on its last frame; state 1 is
 * queued from construction.
 */
package app.game;

public final class ResetTask extends ActorBehavior {

	@Override
	public final void update() {
		super.update();
	}

	@Override
	protected final void step() {
		if (isLastFrame())
			this.actor.setState(1);
	}

	public ResetTask(MapActor actor) {
		super(actor);
		this.stopped = true;
		this.active = true;
		this.finished = true;
		this.mapId = 38;
		this.queuedState = 1;
	}
}
