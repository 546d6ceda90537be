/*
 * Holds an actor in a short animation and then picks its next state from hp and the last recorded
 * key. markReady clears the key and stamps enterTime. onMove records keys after a short delay.
 * update keeps calling nextFrame during a hold window measured from enterTime, and once the window
 * has passed and the last frame shows, it routes the actor.
 */
package app.game;

import com.game.GameCanvasBase;

/**
 * 按键缓冲状态 — 进入后的短时间内只推进动画，播完后根据记录的按键切换状态。
 */
public final class KeyRepeatState extends ActorBehavior {

    public KeyRepeatState(MapActor entity) {
        super(entity);
        this.mapId = 27;
    }

    @Override
    final void update() {
        boolean holding = false;
        // At hp zero or below, the animation is held for 250 ms after enterTime; otherwise it is
        // held for 1000 ms.
        if (this.actor.hp <= 0) {
            if (System.currentTimeMillis() - this.enterTime < 250L) {
                holding = true;
            }
        } else if (System.currentTimeMillis() - this.enterTime < 1000L) {
            holding = true;
        }

        // After the hold window update no longer calls nextFrame, so the transition below runs
        // only on a step where isLastFrame is already true.
        if (holding) {
            this.actor.animator.nextFrame();
        } else if (this.isLastFrame()) {
            // Example: hp 0 queues state 5 whatever key was pressed. A player whose last action
            // was 8 goes to 39. A direction key starts a move. With no key recorded, gameAction is
            // still -1 from markReady and leads to state 38 unless isDirectionKey accepts -1.
            // Non-player actors go to 1.
            if (this.actor.hp <= 0) {
                this.actor.queueState(5);
            } else if (this.actor.isPlayer()) {
                if (this.gameAction == 8) {
                    this.actor.setState(39);
                } else if (GameCanvasBase.isDirectionKey(this.gameAction)) {
                    this.actor.startMove(this.gameAction);
                } else {
                    this.actor.setState(38);
                }
            } else {
                this.actor.setState(1);
            }
            // attacked is cleared whichever branch ran, but only on the step that makes the
            // transition.
            this.actor.attacked = false;
        }
    }

    @Override
    public final void onMove(int keyCode, int gameAction) {
        // Keys are recorded only from 200 ms after enterTime, and each later key overwrites the
        // previous one.
        if (System.currentTimeMillis() - this.enterTime >= 200L) {
            this.gameAction = gameAction;
            this.keyTime = System.currentTimeMillis();
        }
    }

    @Override
    protected final void step() {
    }

    @Override
    public final void markReady() {
        super.markReady();
        this.gameAction = -1;
        this.keyTime = 0L;
        this.enterTime = System.currentTimeMillis();
    }

    public long enterTime;
    public long keyTime;
    public int gameAction;
}
