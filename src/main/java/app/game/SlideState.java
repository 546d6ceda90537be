/*
 * Slides an actor to targetX/targetY with speed events, stepping by speedBase rather than the
 * actor's own speed. On arrival it queues state 10 if getStateItem(10) is non-null and prevState
 * otherwise, and it dispatches a type-2 event whose src is the actor's objMapId. Facing checks,
 * direction correction and speed signs follow the same four-way rules as the other movers.
 */
package app.game;

import app.event.Event;

/**
 * 滑行状态 — 向目标点移动，到达后切换状态并发送通知。
 */
public final class SlideState extends ActorBehavior {

    public SlideState(MapActor entity) {
        super(entity);
        this.stopped = true;
        this.finished = true;
        // enabled is false here and active is never set, unlike the walking states. speedBase
        // starts at 0, so clampToEdge receives 0 until a caller sets it.
        this.enabled = false;
        this.mapId = 9;
    }

    private void sendSpeed(int spdX, int spdY) {
        Event event = new Event();
        event.setType(1024);
        event.put("subType", "1");
        event.put("speedX", "" + spdX);
        event.put("speedY", "" + spdY);
        PacketSender.dispatchTo(event, this.actor.updater);
    }

    @Override
    protected final void step() {
        // destX/destY copy the destination targetX/targetY, and curX/curY hold the current
        // position.
        this.destX = this.targetX;
        this.destY = this.targetY;
        this.curX = this.actor.getX();
        this.curY = this.actor.getY();
        // The arrival branch runs on every step that finds the actor at the target, so the type-2
        // event is sent on each such step, not just the first.
        if (this.destX == this.curX && this.destY == this.curY) {
            if (this.actor.getStateItem(10) != null) {
                this.queuedState = 10;
            } else {
                this.queuedState = this.prevState;
            }

            Event event = new Event();
            event.setType(2);
            // src is the objMapId turned into a string by concatenation.
            event.put("src", this.actor.objMapId + "");
            PacketSender.dispatch(event);
        } else {
            int dir = this.actor.stateMachine.pendingCommand;
            int destX = this.destX;
            int destY = this.destY;
            boolean arrived = false;
            switch (dir & 240) {
                case 0:
                    if (destY < this.curY) {
                        arrived = true;
                    }
                    break;
                case 16:
                    if (destY > this.curY) {
                        arrived = true;
                    }
                    break;
                case 32:
                    if (destX < this.curX) {
                        arrived = true;
                    }
                    break;
                case 48:
                    if (destX > this.curX) {
                        arrived = true;
                    }
                    break;
            }

            // Example: at (4,9) heading to (4,2) while facing 49, arrived stays false, X matches,
            // and 49 & 15 = 1 is queued; facing 0 then finds the destination ahead.
            if (!arrived) {
                dir = this.actor.stateMachine.pendingCommand;
                if (this.curX == destX) {
                    dir &= 15;
                    if (destY > this.curY) {
                        dir |= 16;
                    } else if (destY < this.curY) {
                        dir |= 0;
                    }
                } else if (this.curY == destY) {
                    if (destX > this.curX) {
                        dir = 49;
                    } else if (destX < this.curX) {
                        dir = 32;
                    }
                } else if (this.curX < destX) {
                    dir = 49;
                } else if (this.curX > destX) {
                    dir = 32;
                }

                this.queuedDirection = dir;
            } else {
                // moveStep holds the most recent clamped step, taken from speedBase instead of
                // actor.speed.
                this.moveStep = MapActor.clampToEdge(this.speedBase, dir, this.curX, this.curY, this.destX, this.destY);
                switch (dir & 240) {
                    case 0:
                        this.sendSpeed(0, -this.moveStep);
                        break;
                    case 16:
                        this.sendSpeed(0, this.moveStep);
                        break;
                    case 32:
                        this.sendSpeed(-this.moveStep, 0);
                        break;
                    case 48:
                        this.sendSpeed(this.moveStep, 0);
                        break;
                }
            }
        }

    }

    int curY;
    int curX;

    int destX;
    int destY;

    int moveStep;
    int speedBase;

    /**
     * Public targets default to (0,0). step rereads them each time, so they can be changed while
     * sliding.
     */
    public int targetX = 0;
    public int targetY = 0;
}
