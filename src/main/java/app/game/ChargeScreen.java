/*
 * Drives the hero and its currentTask together from move input: the hero goes to state 26 or 33
 * and the task to state 2, both with a matching direction. onMove does nothing while currentTask
 * is null. After the base update, update puts the hero in state 26 once a key has been held for
 * more than 100 ms.
 */
package app.game;

public final class ChargeScreen extends ActorBehavior {

	Player hero;
	
	public ChargeScreen(MapActor actor) {
		super(actor);
		speed = 0;
		this.hero = (Player)actor;
		stopped = true;
		active = true;
		finished = true;
		mapId = 32;
	}
	
	@Override
	public final void onMove(int keyCode, int gameAction) {
		if(this.hero.currentTask == null) {
			return;
		}
		
		// Low four bits of pendingCommand. Directions 32 and 49 have low bits 0 and 1, so when
		// facing already matches the requested side only the hero's state changes.
		int facing = this.hero.stateMachine.pendingCommand&0x000F; 
		if(gameAction == 1) {
			this.hero.gotoStateAndDir(26, this.hero.stateMachine.pendingCommand & 0xf);
			this.hero.currentTask.gotoStateAndDir(2, this.hero.currentTask.stateMachine.pendingCommand & 0xf);
			return;
		}
		if(gameAction == 6) {
			this.hero.gotoStateAndDir(26, this.hero.stateMachine.pendingCommand & 0xf | 0x10);
			this.hero.currentTask.gotoStateAndDir(2, this.hero.currentTask.stateMachine.pendingCommand & 0xf | 0x10);
            return;
		}
		if(gameAction==2){
			if (facing == 0) {
				this.hero.setState(26);
				this.hero.currentTask.gotoStateAndDir(2, 32);
			}
			else {
				this.hero.gotoStateAndDir(33, 32);
				this.hero.currentTask.gotoStateAndDir(2, 32);
			}
			return;
		}
		if(gameAction==5){
			if (facing == 1) {
				this.hero.setState(26);
				this.hero.currentTask.gotoStateAndDir(2, 49);
			}
			else {
				this.hero.gotoStateAndDir(33, 49);
				this.hero.currentTask.gotoStateAndDir(2, 49);
			}
			return;
		}
		if (gameAction == 8 && this.hero.stateMachine.currentState != 1) {
			this.hero.setState(1);
		}
	}

	@Override
	protected final void step() {
		
	}
	
	@Override
	public final void update() {
		super.update();
		if (hero.pressFlags > 0 && System.currentTimeMillis() - hero.lastKeyTime > 100L) {
			this.actor.setState(26);
		}
	}
}
