/*
 * Player behavior that moves the hero in state 2 and keeps its currentTask in line during step:
 * with no key pressed the hero goes to state 32 and the task to state 1, otherwise both face the
 * last move key. gameAction 8 returns the hero to state 1 at once.
 */
package app.game;

public final class ToggleKeyScreen extends ActorBehavior {
	Player hero;
	boolean flagUnused = false;
	
	public ToggleKeyScreen(MapActor actor) {
		super(actor);
		this.hero = (Player)actor;
		stopped = true;
		speed = 6;
		active = true;
		finished = true;
		mapId = 26;
	}

	@Override
	public final void onMove(int keyCode, int gameAction) {
		if(gameAction == 8) {
			this.hero.setState(1);
			return;
		}
		if(gameAction==1){
			this.hero.gotoStateAndDir(2, this.hero.stateMachine.pendingCommand & 0xf);
			return;
		}
		if(gameAction==6){
			this.hero.gotoStateAndDir(2, this.hero.stateMachine.pendingCommand & 0xf | 0x10);
			return;
		}
		if(gameAction==2){
			 // Needs pendingCommand to be exactly 32, not just its low bits, so a first press
			 // turns the hero and a second press moves it.
			 if(this.hero.stateMachine.pendingCommand == 32) {
	                this.hero.gotoStateAndDir(2, 32);
	            } else {
	                this.hero.setDirection(32);
	            }
			return;
		}
		if(gameAction==5){
			 if(this.hero.stateMachine.pendingCommand == 49) {
	                this.hero.gotoStateAndDir(2, 49);
	            } else {
	                this.hero.setDirection(49);
	            }
			return;
		}
	}

	@Override
	public final void step() {
		if(hero.pressFlags <= 0) {
            hero.setState(32);
            if(hero.currentTask != null) {
                hero.currentTask.setState(1);
            }
        } else {
            hero.faceLastMoveKey();
            if(hero.currentTask != null) {
                hero.currentTask.faceLastMoveKey();
            }
        }
		
	}
}
