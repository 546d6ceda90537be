/*
 * Holds an actor for a number of animation loops while keeping it turned toward its target.
 * markReady resets loopCount and clears paused and retreated. update runs the base update, clears
 * attacked on every call and counts loops. step turns the actor toward the target's X whenever
 * canReach reports it out of reach.
 */
package app.game;

/**
 * 等待状态 — 动画播放若干轮后结束。
 */
public final class WaitState extends ActorBehavior {

    public WaitState(MapActor entity) {
        super(entity);
        this.mapId = 1;
        this.stopped = true;
        this.active = true;
        this.finished = true;
    }

    @Override
    final void update() {
        super.update();
        this.actor.attacked = false;
        // Each finished loop clears invincible; after maxLoops loops, 4 by default, the state
        // switches to -1.
        if (this.isLastFrame()) {
            this.actor.invincible = false;
            ++this.loopCount;
            if (this.loopCount >= this.maxLoops) {
                // Example: with maxLoops 4, the fourth time the last frame shows, loopCount
                // reaches 4 and setState(-1) runs.
                this.setState(-1);
            }
        }

    }

    @Override
    public final void step() {
        if (this.actor.getTarget() != null) {
            int targetX = this.actor.getTarget().getX();
            if (!this.actor.canReach(targetX)) {
                this.actor.setDirection(this.actor.chooseDirection(targetX));
            }
        }

    }

    @Override
    protected final void markReady() {
        // markReady sets ready directly instead of calling the base markReady, and it resets
        // loopCount so each entry counts loops from zero.
        this.ready = true;
        this.actor.paused = false;
        this.actor.retreated = false;
        this.loopCount = 0;
    }

    int loopCount;
    int maxLoops = 4;
}
