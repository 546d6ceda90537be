/*
 * Defines a map actor with attack power 5. On each update it attacks the stage hero if the two
 * overlap and marks itself done. It also finishes once its animation shows its last frame.
 */
package app.game;

public final class SlowSpawner extends MapActor {
	public static final short[][] actionTable = { { 0, 0 } };

	public SlowSpawner() {
		this.ap = 5;
		// setState(1) runs here and again in both initState and onLoad.
		setState(1);
	}

	@Override
	public final void setProperty(String key, String value) {
		super.setProperty(key, value);
	}

	@Override
	public final void initState() {
		ActorBehavior state = new NoopState(this);
		state.actions = actionTable[0];
		addState(state);

		setState(1);
	}

	long lastTick = 0;

	@Override
	public final void update() {
		super.update();
		Player hero = GameStage.hero;
		if (this.isOverlapping(this, hero)) {
			hero.attackBy(this);
			this.done = true;
		}

		if (getFrameIndex() == getFrameCount() - 1) {
			this.done = true;
		}
	}

	long intervalMs = 500;

	@Override
	public final void onLoad() {
		super.onLoad();
		setState(1);
	}

	@Override
	public final void onUnload() {
		super.onUnload();
	}
}
