/*
 * State 10 does nothing per step; its constructor sets the base flags and clears enabled.
 */
package app.game;

public final class PauseTask extends ActorBehavior {

	@Override
	protected final void step() {
	}

	public PauseTask(MapActor actor) {
		super(actor);
		this.stopped = true;
		this.active = true;
		this.finished = true;
		this.enabled = false;
		this.mapId = 10;
	}
}
