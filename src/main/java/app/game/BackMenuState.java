package app.game;

public final class BackMenuState extends ActorBehavior {

    public BackMenuState(MapActor entity) {
        super(entity);
        this.player = (Player) entity;
        this.stopped = true;
        this.speed = 15;
        this.active = true;
        this.finished = true;
        this.mapId = 22;
        this.queuedState = 1;
    }

    @Override
    public final void onMove(int keyCode, int gameAction) {
        if (gameAction == 8) {
            // Action 8 enters state 29 only with a skill target and no enemy nearby; otherwise it
            // casts with comboIndex 2.
            if (this.actor.hasAttackerNearby() && !this.actor.hasEnemyNearby()) {
                this.actor.setState(29);
            } else {
                this.player.comboIndex = 2;
                this.player.castAttack();
            }
        } else {
            // Any other action goes straight to startMove.
            this.actor.startMove(gameAction);
        }

    }

    @Override
    protected final void step() {
        if (this.isLastFrame()) {
            this.actor.setState(1);
        }

    }

    Player player;
}
