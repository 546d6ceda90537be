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
     * Speeds go out as decimal strings under event code 1024, subtype "1", to the actor's updater.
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
        // lastX/lastY is where the actor heads and toX/toY holds its current position; when they
        // are equal the move is done, so state 1 is queued.
        this.fromX = this.lastX;
        this.fromY = this.lastY;
        this.toX = this.actor.getX();
        this.toY = this.actor.getY();
        if (this.fromX == this.toX && this.fromY == this.toY) {
            this.queuedState = 1;
        } else {
            int dir = this.actor.stateMachine.pendingCommand;
            int fromX = this.fromX;
            int fromY = this.fromY;
            boolean arrived = false;
            // arrived is true when the destination lies on the faced side: high bits 0 mean up
            // (smaller Y), 16 down, 32 left and 48 right.
            switch (dir & 240) {
                case 0:
                    if (fromY < this.toY) {
                        arrived = true;
                    }
                    break;
                case 16:
                    if (fromY > this.toY) {
                        arrived = true;
                    }
                    break;
                case 32:
                    if (fromX < this.toX) {
                        arrived = true;
                    }
                    break;
                case 48:
                    if (fromX > this.toX) {
                        arrived = true;
                    }
                    break;
            }

            if (!arrived) {
                dir = this.actor.stateMachine.pendingCommand;
                // Otherwise a facing is queued rather than applied: vertical when X already
                // matches, else horizontal, 49 for right and 32 for left.
                if (this.toX == fromX) {
                    dir &= 15;
                    if (fromY > this.toY) {
                        dir |= 16;
                    } else if (fromY < this.toY) {
                        dir |= 0;
                    }
                } else if (this.toY == fromY) {
                    if (fromX > this.toX) {
                        dir = 49;
                    } else if (fromX < this.toX) {
                        dir = 32;
                    }
                } else if (this.toX < fromX) {
                    dir = 49;
                } else if (this.toX > fromX) {
                    dir = 32;
                }

                this.queuedDirection = dir;
            } else {
                // Example: at (100, 50) heading for (60, 50) while facing 48, the first step
                // queues 32; once the actor faces 32, the next step sends speedX -speed.
                int speed = MapActor.clampToEdge(this.actor.speed, dir, this.toX, this.toY, this.fromX, this.fromY);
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

    int lastY;
    int lastX;

    int toX;
    int toY;

    int fromX;
    int fromY;
}
