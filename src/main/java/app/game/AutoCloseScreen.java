package app.game;

public final class AutoCloseScreen extends ActorBehavior {
	Player hero;

	public AutoCloseScreen(MapActor actor) {
		super(actor);
		this.hero = (Player)actor;
		stopped = true;
		active = true;
		finished = true;
		mapId = 1;
	}
	
	@Override
	final void update() {
        super.update();
        // A press held more than 100 ms after the last key event switches to state 2.
        if (hero.pressFlags > 0 && System.currentTimeMillis() - hero.lastKeyTime > 100L) {
            this.actor.setState(2);
        }
    }

	
	@Override
	protected final void step() {
		// During a combo the actor is put in state 1 before checkComboEnd runs.
		if(actor.comboActive) {
            if(actor.stateMachine.currentState != 1) {
                actor.setState(1);
            }
            actor.checkComboEnd();
        }	
	}
	
	@Override
	protected final void markReady() {
		// Besides setting ready, this ends a charge (charging, pendingSpecial) and clears the
		// current task's pending work. The body parts are only reloaded when attackHeld is set.
		this.ready = true;
		this.hero.charging = false;
		this.hero.pendingSpecial = false;
		if(this.hero.attackHeld) {
			this.hero.reloadBodyParts();
		}
		if(this.hero.currentTask != null) {
			this.hero.currentTask.releaseChild();
		}
	}
}
