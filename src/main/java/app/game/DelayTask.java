/*
 * Keeps state 20's animation advancing while a combatant stays near the x that markReady recorded.
 * markReady also stamps the start time and bounds, and sets speed to -32 for combatants and 0
 * otherwise.
 */
package app.game;

public final class DelayTask extends ActorBehavior {

	long startTime;

	Bounds startBounds;

	int startX = 0;

	@Override
	final void update() {
		boolean near = false;
		// When the x distance is under 129 (startX 100 and x 200 differ by 100), nextFrame runs
		// even on the last frame and the base update is skipped.
		if (actor.isCombatant()
				&& Math.abs(actor.getX() - this.startX) < 129)
			near = true;
		if (near) {
			actor.animator.nextFrame();
		} else if (!isLastFrame()) {
			actor.animator.nextFrame();
		} else {
			super.update();
		}
	}

	@Override
	protected final void step() {
	}

	@Override
	protected final void markReady() {
		this.ready = true;
		this.startX = actor.getX();
		this.startTime = System.currentTimeMillis();
		this.queuedState = 27;
		this.startBounds = actor.getBounds();
		if (actor.isCombatant()) {
			this.speed = -32;
		} else {
			this.speed = 0;
		}
	}

	public DelayTask(MapActor actor) {
		super(actor);
		this.queuedState = 27;
		this.mapId = 20;
	}
}
