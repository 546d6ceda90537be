package app.game;

public final class MenuKeyController extends ActorBehavior {

    public MenuKeyController(MapActor entity) {
        super(entity);
        this.speed = 5;
        this.stopped = true;
        this.active = true;
        this.finished = true;
        this.mapId = 24;
        this.queuedState = 23;
        this.player = (Player) entity;
    }

    @Override
    public final void onMove(int keyCode, int gameAction) {
        if (gameAction == 8 && !GameStage.world.scrollable) {
            this.queuedState = 23;
        }

        // Action 1 keeps the low four bits of direction and clears the rest; action 6 does the same
        // and also sets bit 16.
        if (gameAction == 1) {
            this.player.gotoStateAndDir(24, this.player.stateMachine.pendingCommand & 15);
        } else if (gameAction == 6) {
            this.player.gotoStateAndDir(24, this.player.stateMachine.pendingCommand & 15 | 16);
        } else if (gameAction == 2) {
            // Actions 2 and 5 at first only turn to 32 or 49; state 24 is entered only on a repeat
            // while already facing that way.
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
        } else {
            this.queuedState = 23;
        }
    }

    @Override
    protected final void step() {
        // State 23 returns as soon as no press flags remain.
        if (player.pressFlags <= 0) {
            player.setState(23);
        } else {
            player.faceLastMoveKey();
        }
    }

    Player player;
}
