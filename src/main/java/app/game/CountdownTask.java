/*
 * Drives the player's state 35. Movement actions re-enter state 35 with a direction taken from
 * pendingCommand. Each step keeps facing the last move key while a key is pressed, and drops to
 * state 36 once pressFlags is zero or below.
 */
package app.game;

public final class CountdownTask extends ActorBehavior {
	Player player;

	@Override
	public final void onMove(int key, int action) {
		// Action 8 matches none of the branches below, so it only queues state 35, and only when
		// the world is not scrollable.
		if (action == 8 && !GameStage.world.scrollable)
			this.queuedState = 35;
		if (action == 1) {
			this.player.gotoStateAndDir(35, this.player.stateMachine.pendingCommand & 0xF);
		} else if (action == 6) {
			this.player.gotoStateAndDir(35, 0x10 | this.player.stateMachine.pendingCommand & 0xF);
		} else if (action == 2) {
			// The first press of 2 or 5 only turns to 32 or 49; a press while already facing that
			// way moves.
			if (this.player.stateMachine.pendingCommand == 32) {
				this.player.gotoStateAndDir(35, 32);
			} else {
				this.player.setDirection(32);
			}
		} else if (action == 5) {
			if (this.player.stateMachine.pendingCommand == 49) {
				this.player.gotoStateAndDir(35, 49);
			} else {
				this.player.setDirection(49);
			}
		}
	}

	@Override
	protected final void step() {
		if (this.player.pressFlags <= 0) {
			this.player.setState(36);
		} else {
			this.player.faceLastMoveKey();
		}
	}

	public CountdownTask(MapActor actor) {
		super(actor);

		this.speed = 5;
		this.stopped = true;
		this.active = true;
		this.finished = true;

		this.mapId = 35;
		this.queuedState = 34;

		player = (Player) actor;
	}
}
