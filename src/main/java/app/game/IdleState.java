/*
 * Idle behavior with mapId 14: it sets the stopped, active and finished flags and does nothing in
 * step.
 */
package app.game;

public final class IdleState extends ActorBehavior {

    public IdleState(MapActor entity) {
        super(entity);
        this.mapId = 14;
        this.stopped = true;
        this.active = true;
        this.finished = true;
    }

    @Override
    public final void step() {
    }
}
