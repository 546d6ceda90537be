package app.game;

public final class CountdownState extends ActorBehavior {

    public CountdownState(MapActor entity) {
        super(entity);
        this.stopped = true;
        this.enabled = false;
        this.mapId = 16;
    }

    @Override
    public final void step() {
        if (this.isLastFrame()) {
            ++this.elapsed;
        }

        // elapsed counts finished loops; while it equals limit, state 10 is queued, and done is
        // set only when triggerNext is true.
        if (this.elapsed == this.limit) {
            this.queuedState = 10;
            if (this.triggerNext) {
                this.actor.done = true;
            }
        }

    }

    boolean triggerNext;
    int limit;
    int elapsed = 0;
}
