package app.game;

public final class EnterSceneState extends ActorBehavior {

    public EnterSceneState(MapActor entity) {
        super(entity);
        this.mapId = 15;
    }

    @Override
    public final void onMove(int keyCode, int gameAction) {
        // Any move input ends the state when the skill's limitType is 1; attack must be set before
        // this runs.
        if (this.attack.limitType == 1) {
            this.queuedState = 1;
        }

    }

    @Override
    public final void step() {
        // Collisions run on every waiting frame, and the last frame queues state 1.
        if (this.actor.animator.hasCollisionBox()) {
            this.actor.handleCollide(this.actor);
        }

        if (this.isLastFrame()) {
            this.queuedState = 1;
        }

    }

    SkillConfig attack;
    int sceneIndex;
}
