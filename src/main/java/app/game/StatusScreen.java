/*
 * Player behavior whose move state is 3: gameAction 8 queues state 28 or 6 depending on whether
 * the world is ready, and unhandled input queues 28. step drops to state 28 with help stage 5 once
 * no key is pressed.
 */
package app.game;

public final class StatusScreen extends ActorBehavior {
	Player hero;
	
	public StatusScreen(MapActor actor) {
		super(actor);
		this.hero = (Player)actor;
		stopped = true;
		speed = 15;
		active = true;
		finished = true;
		mapId = 3;
	}
	
	@Override
	public final void onMove(int keyCode, int gameAction) {
		if(gameAction==8){
			if (!GameStage.world.ready) {
				queuedState = 28;
				return;
			}
			queuedState = 6;
			return;
		}
		if(gameAction==1){
			this.hero.gotoStateAndDir(3, this.hero.stateMachine.pendingCommand & 0xf);
			return;
		}
		if(gameAction==6){
			this.hero.gotoStateAndDir(3, this.hero.stateMachine.pendingCommand & 0xf | 0x10);
			return;
		}
		if(gameAction==2){
			 // The first press toward a side only turns the hero; a second press while
			 // pendingCommand is exactly 32 moves it in state 3.
			 if(this.hero.stateMachine.pendingCommand == 32) {
	                this.hero.gotoStateAndDir(3, 32);
	            } else {
	                this.hero.setDirection(32);
	            }
			return;
		}
		if(gameAction==5){
			 if(this.hero.stateMachine.pendingCommand == 49) {
	                this.hero.gotoStateAndDir(3, 49);
	            } else {
	                this.hero.setDirection(49);
	            }
			return;
		}
		queuedState = 28;
		
	}
	
	@Override
	public final void step() {
		if(hero.pressFlags <= 0) {
			this.actor.setState(28);
			hero.setHelpStage(5);
		} else {
			hero.faceLastMoveKey();
        }
	}
}
