/*
 * Handles move input for this actor: gameAction 8 queues state 6, gameActions 1, 6, 2 and 5 only
 * turn the actor, and anything else returns it to state 1, as does reaching the last frame in
 * step.
 */
package app.game;

public final class PassiveScreen extends ActorBehavior {
	public PassiveScreen(MapActor actor) {
		super(actor);
		speed = 4;
		stopped = true;
		active = true;
		finished = true;
		mapId = 28;
	}
	
	@Override
	public final void onMove(int keyCode, int gameAction) {
		if(gameAction==8){
			queuedState = 6;
			return;
		}
		if(gameAction==1){
			this.actor.setDirection(this.actor.stateMachine.pendingCommand & 0xf);
			return;
		}
		if(gameAction==6){
			this.actor.setDirection(this.actor.stateMachine.pendingCommand & 0xf | 0x10);
			return;
		}
		if(gameAction==2){
			this.actor.setDirection(32);
			return;
		}
		if(gameAction==5){
			this.actor.setDirection(49);
			return;
		}
		this.actor.setState(1);
		return;
	}

	@Override
	public final void step() {
		if(isLastFrame()) {
            this.actor.setState(1);
        }
	}
}
