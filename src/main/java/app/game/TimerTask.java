/*
 * Runs the player's state 36. Movement actions enter state 35 with a direction from
 * pendingCommand, and key 48 with any action but 8 returns to state 1. Each step switches to state
 * 35 once a key has been held for over 100 ms.
 */
package app.game;

public final class TimerTask extends ActorBehavior {
	Player player;

	@Override
	public final void onMove(int key, int action) {
		if (action == 1) {
			player.gotoStateAndDir(35, player.stateMachine.pendingCommand & 0xf);
		} else if (action == 6) {
			player.gotoStateAndDir(35, 0x10 | player.stateMachine.pendingCommand & 0xf);
		} else if (action == 2) {
			// The first press of 2 or 5 only turns to 32 or 49; a press while already facing that
			// way moves.
			if (player.stateMachine.pendingCommand == 32) {
				player.gotoStateAndDir(35, 32);
			} else {
				player.setDirection(32);
			}
		} else if (action == 5) {
			if (player.stateMachine.pendingCommand == 49) {
				player.gotoStateAndDir(35, 49);
			} else {
				player.setDirection(49);
			}
		} else if (action != 8 && key == 48) {
			player.setState(1);
		}
	}

	@Override
	protected final void step() {
		if (player.pressFlags > 0 && System.currentTimeMillis() - player.lastKeyTime > 100L)
			actor.setState(35);
	}

	public TimerTask(MapActor actor) {
		super(actor);

		this.stopped = true;
		this.active = true;
		this.finished = true;

		this.mapId = 36;

		player = (Player) actor;
	}
}
