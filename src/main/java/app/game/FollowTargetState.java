/*
 * Plays an attack animation toward the actor's target and deals hits on frames that carry a
 * collision box. markReady turns the actor to face its target. update advances frames unless a hit
 * pause is on, and sets state 1 on the last frame. step scans the visible main-layer sprites, hits
 * each overlapping opponent and starts the pause, so frames stop advancing for two steps after a
 * hit.
 */
package app.game;

import java.util.Vector;

public final class FollowTargetState extends ActorBehavior {

    public FollowTargetState(MapActor entity) {
        super(entity);
        this.mapId = 8;
    }

    @Override
    final void update() {
        // While hitPaused is set, neither nextFrame nor setState runs, so the animation freezes on
        // the frame that landed the hit.
        if (!this.hitPaused) {
            if (!this.isLastFrame()) {
                this.actor.animator.nextFrame();
            } else if (this.isLastFrame()) {
                this.setState(1);
            }
        }
    }

    @Override
    public final void step() {
        // After a hit, hitPaused stays set for two more steps: pauseSteps goes from 0 to 1, then
        // the next step clears hitPaused.
        if (this.hitPaused) {
            if (this.pauseSteps <= 0) {
                ++this.pauseSteps;
            } else {
                this.hitPaused = false;
            }
        } else if (this.actor.animator.hasCollisionBox()) {
            Vector sprites = GameStage.world.getVisibleMainLayerSprites();

            // Every overlapping opponent found in one step is hit, not only the first, and each
            // hit resets pauseSteps to 0.
            for (int i = 0; i < sprites.size(); ++i) {
                MapActor entry = (MapActor) sprites.elementAt(i);
                if (this.actor.isOpponent(entry) && this.actor.isOverlapping(this.actor, entry)) {
                    entry.attackBy(this.actor);
                    this.hitPaused = true;
                    this.pauseSteps = 0;
                }
            }
        }
    }

    @Override
    protected final void markReady() {
        // markReady sets ready itself and does not call the base markReady; getTarget must be
        // non-null, because its X is read without a check.
        this.ready = true;
        int targetX = this.actor.getTarget().getX();
        int dir = this.actor.chooseDirection(targetX);
        // setDirection runs only when the chosen direction differs from pendingCommand, so an
        // actor already facing the target is left as it is.
        if (dir != this.actor.stateMachine.pendingCommand) {
            this.actor.setDirection(dir);
        }

    }
}
