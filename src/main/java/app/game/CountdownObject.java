/*
 * Models a map actor that counts hits up toward its hp instead of losing hp. It switches poses as
 * the count passes fixed fractions of hp and draws a bar of the hits left. attackBy raises
 * progress and picks the state, draw adds the bar, and onLoad starts the actor in state 1 on camp
 * 1.
 */
package app.game;

import de.enough.polish.android.lcdui.Graphics;

public final class CountdownObject extends MapActor {
	public static final short[][] actionTable = {
			{ 503, 504 },
			{ 513, 514 },
			{ 523, 524 },
			{ 533, 534 },
			{ 543, 544 } };
	/**
	 * Hits taken so far. The bar shows hp minus this value, and reaching hp calls onDie.
	 */
	public int progress;

	@Override
	public final void attackBy(MapActor attacker) {
		// Hits taken while in state 5 are ignored and not counted.
		if (stateMachine.currentState != 5) {
			this.progress += 1;
			// The checks run in order, so the lowest matching band wins. With hp 10, hits 1 and 2
			// give state 7, hits 3 to 5 give state 3, and hits 6 and 7 give state 2. Hits 8 and 9
			// change nothing, and hit 10 calls onDie. Each state is set only if it is not already
			// current.
			if ((this.progress >= this.hp)) {
				onDie();
			} else if ((this.progress < this.hp * 30 / 100)
					&& (stateMachine.currentState != 7)) {
				setState(7);
			} else if ((this.progress < this.hp * 60 / 100)
					&& (stateMachine.currentState != 3)) {
				setState(3);
			} else if ((this.progress < this.hp * 80 / 100)
					&& (stateMachine.currentState != 2))
				setState(2);
		}
	}

	@Override
	public final void draw(Graphics g, int sceneX, int sceneY) {
		super.draw(g, sceneX, sceneY);
		drawHpBar(g, sceneX, sceneY);
	}

	@Override
	public final void initState() {
		ActorBehavior pose4 = new NoopState(this);
		pose4.actions = actionTable[0];
		addState(pose4);

		ActorBehavior pose3 = new NoopState(this);
		pose3.mapId = 2;
		pose3.actions = actionTable[1];
		addState(pose3);
		ActorBehavior pose2 = new NoopState(this);
		pose2.mapId = 3;
		pose2.actions = actionTable[2];
		addState(pose2);

		ActorBehavior pose1 = new NoopState(this);
		pose1.mapId = 7;
		pose1.actions = actionTable[3];
		addState(pose1);

		PauseTask pause = new PauseTask(this);
		pause.actions = actionTable[0];
		addState(pause);

		ActorBehavior wait2 = new WaitTask(this);
		wait2.actions = actionTable[4];
		addState(wait2);
	}

	@Override
	public final void drawHpBar(Graphics g, int sceneX, int sceneY) {
		int screenX = getX() - 14 - sceneX;
		// Places the bar in screen space, 14 pixels left of x and 7 pixels above the top found by
		// subtracting height and foot height from y.
		int screenY = getY() - getHeight() - getFootHeight() - 8 + 1 - sceneY;

		g.setColor(16777215);
		// The white outline sits one pixel outside a fill area that is at most 28 by 3.
		g.drawRect(screenX - 1, screenY - 1, 29, 4);
		g.setColor(16711680);
		int remaining = this.hp - this.progress;
		// The red fill scales the hits left to 28 pixels. For example, hp 10 with 3 hits gives 7 *
		// 28 / 10 = 19.
		g.fillRect(screenX, screenY, remaining * 28 / this.hp, 3);
	}

	@Override
	public final void onLoad() {
		super.onLoad();
		this.camp = 1;
		this.aiType = 2;
		setState(1);
	}

	@Override
	public final void onUpdate() {
		update();
	}
}
