/*
 * Runs the player's state 34. Each update moves to state 36 with pendingSpecial set once the
 * cooldown is ready, and otherwise advances the animation. A key held for over 100 ms switches to
 * state 2. Movement actions enter state 2 with a direction from pendingCommand, and key 48 with
 * any action but 8 returns to state 1.
 */
package app.game;

public final class FadeTask extends ActorBehavior {
Player player;

@Override
public final void update() {
if (this.player.isCooldownReady()) {
this.player.pendingSpecial = true;
this.player.setState(36);
} else {
this.player.animator.nextFrame();
}
// A key pressed at t=1000 and checked at t=1150 is 150 ms old, which is over 100, so the actor
// switches to state 2.
if (this.player.pressFlags > 0 && System.currentTimeMillis() - this.player.lastKeyTime > 100L) {
this.actor.setState(2);
return;
}
}

@Override
public final void onMove(int key, int action) {
if (action == 1) {
this.player.gotoStateAndDir(2, this.player.stateMachine.pendingCommand & 0xF);
} else if (action == 6) {
this.player.gotoStateAndDir(2, 0x10 | this.player.stateMachine.pendingCommand & 0xF);
} else if (action == 2) {
if (this.player.stateMachine.pendingCommand == 32) {
this.player.gotoStateAndDir(2, 32);
} else {
this.player.setDirection(32);
}
} else if (action == 5) {
if (this.player.stateMachine.pendingCommand == 49) {
this.player.gotoStateAndDir(2, 49);
} else {
this.player.setDirection(49);
}
} else if (action != 8 && key == 48) {
this.player.setState(1);
}
}

@Override
protected final void step() {
// Repeats the switch to state 36 on each step while pendingSpecial stays set.
if (this.player.pendingSpecial)
this.player.setState(36);
}

@Override
public final void markReady() {
super.markReady();
// State 36 is queued, and the charge start is stamped on each activation.
this.queuedState = 36;
this.player.chargeStartTime = System.currentTimeMillis();
}

public FadeTask(MapActor actor) {
super(actor);
this.stopped = true;
this.active = true;
this.finished = true;
this.mapId = 34;
this.player = (Player)actor;
}
}
