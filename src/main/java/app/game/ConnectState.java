/*
 * Serves an actor state with mapId 30 that always queues state 23. Its only real work is in
 * markReady: it creates a ScriptEvent from the stage's event template, places it at the actor's
 * position with action 1, and adds it to sprite layer 2.
 */
package app.game;

public final class ConnectState extends ActorBehavior {

    public ConnectState(MapActor entity) {
        super(entity);
        this.stopped = true;
        this.active = true;
        this.finished = true;
        this.mapId = 30;
        this.queuedState = 23;
    }

    @Override
    final void update() {
        super.update();
    }

    @Override
    protected final void step() {
    }

    @Override
    protected final void markReady() {
        super.markReady();
        this.queuedState = 23;
        // The template is copied first and X/Y are set afterwards, so the actor's position
        // replaces whatever position the copy carried.
        ScriptEvent scriptEvent = new ScriptEvent();
        GameStage.instance.eventTemplate.copyTo(scriptEvent);
        scriptEvent.setX(this.actor.getX());
        scriptEvent.setY(this.actor.getY());
        scriptEvent.setAction(1);
        GameStage.world.addSpriteToLayer(2, scriptEvent);
    }
}
