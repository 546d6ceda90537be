/*
 * Behavior with mapId 1 that sets the stopped, active and finished flags and leaves step empty.
 */
package app.game;

public final class NoopState extends ActorBehavior {

    public NoopState(MapActor entity) {
        super(entity);
        this.stopped = true;
        this.active = true;
        this.finished = true;
        this.mapId = 1;
    }

    @Override
    protected final void step() {
    }
}
