/*
 * State 4 clears attacked after each base update, keeps speed 0 and returns to state 1 on the last
 * frame.
 */
package app.game;

public final class IdleTask extends ActorBehavior {
@Override
final void update() {
		super.update();
		this.actor.attacked = false;
}

@Override
protected final void step() {
		if (isLastFrame())
			this.actor.setState(1);
}

@Override
public final void markReady() {
		super.markReady();
}

public IdleTask(MapActor actor) {
		super(actor);
		this.speed = 0;
		this.mapId = 4;
}
}
