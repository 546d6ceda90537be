package app.game;

public final class AlarmTask extends ActorBehavior {

@Override
final void update() {
// The last frame sets tutorial stage 7 here, and step sets it too.
super.update();
if (isLastFrame())
GameStage.hero.setHelpStage(7); 
}

@Override
protected final void step() {
if (isLastFrame()) {
GameStage.hero.setHelpStage(7);
this.actor.setState(1);
} 
}

public AlarmTask(MapActor actor) {
super(actor);
this.stopped = true;
this.active = true;
this.finished = true;
this.mapId = 25;
}
}
