/*
 * Turns a player's key input into facing changes and state switches. update runs the base update
 * and then enters state 24 once a key is held (pressFlags above zero) and more than 100 ms have
 * passed since lastKeyTime. onMove maps actions to directions or states.
 */
package app.game;

public final class MenuSelectState extends ActorBehavior {

    public MenuSelectState(MapActor entity) {
        super(entity);
        this.stopped = true;
        this.active = true;
        this.finished = true;
        this.mapId = 23;
        this.player = (Player) entity;
    }

    @Override
    public final void update() {
        super.update();
        if (player.pressFlags > 0 && System.currentTimeMillis() - player.lastKeyTime > 100L) {
            this.actor.setState(24);
        }
    }

    @Override
    public final void onMove(int keyCode, int gameAction) {
        if (gameAction == 1) {
            // Action 1 keeps only the low four bits of pendingCommand; action 6 also sets 16.
            // Example: pendingCommand 49 gives 1 for action 1 and 17 for action 6.
            this.player.gotoStateAndDir(24, this.player.stateMachine.pendingCommand & 15);
        } else if (gameAction == 6) {
            this.player.gotoStateAndDir(24, this.player.stateMachine.pendingCommand & 15 | 16);
        } else if (gameAction == 2) {
            // Actions 2 and 5 first only turn the player to 32 or 49; a second press while already
            // facing that way enters state 24.
            if (this.player.stateMachine.pendingCommand == 32) {
                this.player.gotoStateAndDir(24, 32);
            } else {
                this.player.setDirection(32);
            }
        } else if (gameAction == 5) {
            if (this.player.stateMachine.pendingCommand == 49) {
                this.player.gotoStateAndDir(24, 49);
            } else {
                this.player.setDirection(49);
            }
        } else if (gameAction == 8) {
            this.player.setState(31);
        } else if (keyCode == 48) {
            this.player.setState(1);
        }
    }

    @Override
    protected final void step() {
    }

    Player player;
}
