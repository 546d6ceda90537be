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
     * Y speed is always sent as "0", so movement stays on the X axis.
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
        // lastX/lastY is the destination and curX/curY the current position; when they are equal
        // the move is done and state 1 is queued.
        this.fromX = this.lastX;
        this.fromY = this.lastY;
        this.curX = this.actor.getX();
        this.curY = this.actor.getY();
        if (this.fromX == this.curX && this.fromY == this.curY) {
            this.queuedState = 1;
        } else {
            int dir = this.actor.stateMachine.pendingCommand;
            boolean arrived = false;
            // arrived is true when the destination lies on the faced side, as in MoveTowardState.
            switch (dir & 240) {
                case 0:
                    if (this.fromY < this.curY) {
                        arrived = true;
                    }
                    break;
                case 16:
                    if (this.fromY > this.curY) {
                        arrived = true;
                    }
                    break;
                case 32:
                    if (this.fromX < this.curX) {
                        arrived = true;
                    }
                    break;
                case 48:
                    if (this.fromX > this.curX) {
                        arrived = true;
                    }
                    break;
            }

            if (!arrived) {
                dir = this.actor.stateMachine.pendingCommand;
                // Otherwise a facing is queued: vertical only when X already matches, else 49
                // toward larger X and 32 toward smaller X.
                if (this.curX == this.fromX) {
                    dir &= 15;
                    if (this.fromY > this.curY) {
                        dir |= 16;
                    } else if (this.fromY < this.curY) {
                        dir |= 0;
                    }
                } else if (this.curY == this.fromY) {
                    if (this.fromX > this.curX) {
                        dir = 49;
                    } else if (this.fromX < this.curX) {
                        dir = 32;
                    }
                } else if (this.curX < this.fromX) {
                    dir = 49;
                } else if (this.curX > this.fromX) {
                    dir = 32;
                }

                this.queuedDirection = dir;
            } else {
                int speed = MapActor.clampToEdge(this.actor.speed, dir, this.curX, this.curY, this.fromX, this.fromY);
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

    int curY;
    int curX;

    int lastY;
    int lastX;

    int fromX;
    int fromY;
}
