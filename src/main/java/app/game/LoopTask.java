package app.game;

public final class LoopTask extends ActorBehavior {
Player player;

boolean flagUnused = false;

@Override
public final void onMove(int keyCode, int gameAction) {
// Action 8 returns to state 1. Actions 1, 6, 2 and 5 follow the movement rules into state 2, with
// the first press of 2 or 5 only turning.
if (gameAction == 8) {
this.player.setState(1);
} else if (gameAction == 1) {
this.player.gotoStateAndDir(2, this.player.stateMachine.pendingCommand & 0xF);
} else if (gameAction == 6) {
this.player.gotoStateAndDir(2, 0x10 | this.player.stateMachine.pendingCommand & 0xF);
} else if (gameAction == 2) {
if (this.player.stateMachine.pendingCommand == 32) {
this.player.gotoStateAndDir(2, 32);
} else {
this.player.setDirection(32);
} 
} else if (gameAction == 5) {
if (this.player.stateMachine.pendingCommand == 49) {
this.player.gotoStateAndDir(2, 49);
} else {
this.player.setDirection(49);
} 
} 
}

@Override
public final void step() {
// On release the speed is zeroed, the player turns between 32 and 49 and enters state 32, and any
// current task is reset to state 1.
if (player.pressFlags <= 0) {
this.speed = 0;
if (player.stateMachine.pendingCommand == 32) {
player.setDirection(49);
} else {
player.setDirection(32);
} 
player.setState(32);
if (player.currentTask != null)
player.currentTask.setState(1); 
} else {
// While a key is held, the player and the current task move together.
player.faceLastMoveKey();
if (player.currentTask != null)
player.currentTask.faceLastMoveKey(); 
} 
}

@Override
public final void markReady() {
super.markReady();
// The speed is restored to 6 because step zeroes it on release.
this.speed = 6;
}

public LoopTask(MapActor actor) {
super(actor);
this.player = (Player)actor;
this.speed = 6;
this.stopped = true;
this.active = true;
this.finished = true;
this.mapId = 33;
}
}
