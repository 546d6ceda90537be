/*
 * Moves an actor toward targetX/targetY one axis at a time by sending speed events rather than
 * setting its position. Each step reads the actor's position and queues state 1 when it equals the
 * target. Otherwise it checks whether the current facing, the high nibble of pendingCommand, still
 * points at the target. If it does, a clamped speed is dispatched to the actor's updater; if not,
 * a corrected direction is queued and nothing moves that step.
 */
package app.game;

import app.event.Event;

public final class MoveTowardState extends ActorBehavior {

    public MoveTowardState(MapActor entity) {
        super(entity);
        this.mapId = 2;
        this.stopped = true;
        this.active = true;
        this.finished = true;
    }

    /**
     * Builds a type-1024 event with subType "1" and both speeds as decimal strings, and dispatches
     * it to the actor's updater.
     */
    private void sendSpeed(int spdX, int spdY) {
        Event event = new Event();
        event.setType(1024);
        event.put("subType", "1");
        event.put("speedX", "" + spdX);
        event.put("speedY", "" + spdY);
        PacketSender.dispatchTo(event, this.actor.updater);
    }

    @Override
    public final void step() {
        // targetX/targetY is where the actor heads and curX/curY holds its current position; when
        // they are equal the move is done, so state 1 is queued.
        this.destX = this.targetX;
        this.destY = this.targetY;
        this.curX = this.actor.getX();
        this.curY = this.actor.getY();
        if (this.destX == this.curX && this.destY == this.curY) {
            this.queuedState = 1;
        } else {
            int dir = this.actor.stateMachine.pendingCommand;
            int destX = this.destX;
            int destY = this.destY;
            boolean arrived = false;
            // Facing 0 means toward smaller Y, 16 larger Y, 32 smaller X and 48 larger X. arrived
            // is true when the destination lies ahead in the current facing; any other high nibble
            // leaves it false.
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

            // Example: at (10,5) with destination (10,20) and pendingCommand 49, X already
            // matches, so dir becomes 49 & 15 | 16 = 17 and is queued.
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
                // The actor's speed goes through clampToEdge together with the facing and both
                // points, and the result is sent with the sign of the facing, for example -speed
                // on X when facing 32.
                int speed = MapActor.clampToEdge(this.actor.speed, dir, this.curX, this.curY, this.destX, this.destY);
                switch (dir & 240) {
                    case 0:
                        this.sendSpeed(0, -speed);
                        break;
                    case 16:
                        this.sendSpeed(0, speed);
                        break;
                    case 32:
                        this.sendSpeed(-speed, 0);
                        break;
                    case 48:
                        this.sendSpeed(speed, 0);
                        break;
                }
            }
        }

    }

    /**
     * step copies targetX/targetY into destX/destY every time, so changing the targets mid-move
     * takes effect on the next step.
     */
    int targetY;
    int targetX;

    int curX;
    int curY;

    int destX;
    int destY;
}
