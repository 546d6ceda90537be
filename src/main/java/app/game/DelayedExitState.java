/*
 * Keeps an actor in this state while the hero's pressFlags stay positive, turning it each step to
 * the last move key. It sets state 1 once pressFlags drop to zero or below.
 */
package app.game;

public final class DelayedExitState extends ActorBehavior {

    public DelayedExitState(MapActor entity) {
        super(entity);
        this.speed = entity.speed;
        this.stopped = true;
        this.active = true;
        this.finished = true;
        this.mapId = 2;
    }

    @Override
    public final void step() {
        if (GameStage.hero.pressFlags <= 0) {
            this.actor.setState(1);
        } else {
            this.actor.faceLastMoveKey();
        }
    }

    boolean pending = false;
    int maxFrames;
}
