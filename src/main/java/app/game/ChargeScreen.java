package app.game;

public final class ChargeScreen extends ActorBehavior {

	Player game;
	
	public ChargeScreen(MapActor game1) {
		super(game1);
		speed = 0;
		this.game = (Player)game1;
		stopped = true;
		active = true;
		finished = true;
		mapId = 32;
	}
	
	@Override
	public final void onMove(int keyCode, int gameAction) {
		// Every branch below also drives currentTask, so no input is handled without one.
		if(this.game.currentTask == null) {
			return;
		}
		
		// Only the low four bits count here. 32 gives 0 and 49 gives 1, so each direction check
		// asks whether the hero already faces that way.
		int moveX = this.game.stateMachine.pendingCommand&0x000F; 
		if(gameAction == 1) {
			this.game.gotoStateAndDir(26, this.game.stateMachine.pendingCommand & 0xf);
			this.game.currentTask.gotoStateAndDir(2, this.game.currentTask.stateMachine.pendingCommand & 0xf);
			return;
		}
		if(gameAction == 6) {
			this.game.gotoStateAndDir(26, this.game.stateMachine.pendingCommand & 0xf | 0x10);
			this.game.currentTask.gotoStateAndDir(2, this.game.currentTask.stateMachine.pendingCommand & 0xf | 0x10);
            return;
		}
		if(gameAction==2){
			if (moveX == 0) {
				this.game.setState(26);
				this.game.currentTask.gotoStateAndDir(2, 32);
			}
			else {
				this.game.gotoStateAndDir(33, 32);
				this.game.currentTask.gotoStateAndDir(2, 32);
			}
			return;
		}
		if(gameAction==5){
			if (moveX == 1) {
				this.game.setState(26);
				this.game.currentTask.gotoStateAndDir(2, 49);
			}
			else {
				this.game.gotoStateAndDir(33, 49);
				this.game.currentTask.gotoStateAndDir(2, 49);
			}
			return;
		}
		// Code 8 is ignored while the state machine kind is already 1.
		if (gameAction == 8 && this.game.stateMachine.currentState != 1) {
			this.game.setState(1);
		}
	}

	@Override
	protected final void step() {
		
	}
	
	@Override
	public final void update() {
		super.update();
		Player hero = (Player)actor;
		// A press held more than 100 ms after the last key event switches to state 26.
		if (hero.pressFlags > 0 && System.currentTimeMillis() - hero.lastKeyTime > 100L) {
			this.actor.setState(26);
		}
	}
}
