/*
 * Moves an actor to targetX/targetY while sending only horizontal speed. Arrival, the facing check
 * and direction correction follow the same rules as the four-way movers, and state 1 is queued
 * when the position equals the target. The speed event's sign comes from the low nibble of the
 * direction rather than from its high facing nibble.
 */
package app.game;

import app.event.Event;

public final class SlideAxisState extends ActorBehavior {

    public SlideAxisState(MapActor entity) {
        super(entity);
        this.mapId = 40;
        this.stopped = true;
        this.active = true;
        this.finished = true;
    }

    /**
     * Same type-1024 event as the other movers, but speedY is always "0", so these events never
     * carry vertical speed.
     */
    private void sendSpeedX(int spdX) {
        Event event = new Event();
        event.setType(1024);
        event.put("subType", "1");
        event.put("speedX", "" + spdX);
        event.put("speedY", "0");
        PacketSender.dispatchTo(event, this.actor.updater);
    }

    @Override
    public final void step() {
        // targetX/targetY is the destination and curX/curY the current position; when they are
        // equal the move is done and state 1 is queued.
        this.destX = this.targetX;
        this.destY = this.targetY;
        this.curX = this.actor.getX();
        this.curY = this.actor.getY();
        if (this.destX == this.curX && this.destY == this.curY) {
            this.queuedState = 1;
        } else {
            int dir = this.actor.stateMachine.pendingCommand;
            boolean arrived = false;
            // The facing check still accepts the vertical facings 0 and 16, so a vertical
            // pendingCommand can count as heading the right way.
            switch (dir & 240) {
                case 0:
                    if (this.destY < this.curY) {
                        arrived = true;
                    }
                    break;
                case 16:
                    if (this.destY > this.curY) {
                        arrived = true;
                    }
                    break;
                case 32:
                    if (this.destX < this.curX) {
                        arrived = true;
                    }
                    break;
                case 48:
                    if (this.destX > this.curX) {
                        arrived = true;
                    }
                    break;
            }

            // Example: at (30,8) heading to (12,8) while facing 48, arrived stays false, Y
            // matches, and 32 is queued. A later step sees facing 32 with a smaller destX and
            // sends -speed.
            if (!arrived) {
                dir = this.actor.stateMachine.pendingCommand;
                if (this.curX == this.destX) {
                    dir &= 15;
                    if (this.destY > this.curY) {
                        dir |= 16;
                    } else if (this.destY < this.curY) {
                        dir |= 0;
                    }
                } else if (this.curY == this.destY) {
                    if (this.destX > this.curX) {
                        dir = 49;
                    } else if (this.destX < this.curX) {
                        dir = 32;
                    }
                } else if (this.curX < this.destX) {
                    dir = 49;
                } else if (this.curX > this.destX) {
                    dir = 32;
                }

                this.queuedDirection = dir;
            } else {
                int speed = MapActor.clampToEdge(this.actor.speed, dir, this.curX, this.curY, this.destX, this.destY);
                // Only the low four bits choose the sign: 0 (facing 32, smaller X) sends -speed, 1
                // (facing 49, larger X) sends +speed, and any other value sends nothing.
                switch (dir & 15) {
                    case 0:
                        this.sendSpeedX(-speed);
                        break;
                    case 1:
                        this.sendSpeedX(speed);
                        break;
                }
            }
        }

    }

    /**
     * curX/curY and destX/destY are refreshed at the start of each step; only targetX/targetY
     * carry over from outside.
     */
    int curY;
    int curX;

    int targetY;
    int targetX;

    int destX;
    int destY;
}
