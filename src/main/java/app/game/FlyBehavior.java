/*
 * Moves a MapActor across the map on each tick while it is in auto-move, either along one of four
 * headings (mode 1) or by a free per-axis velocity (mode 2), and reports refused moves as a
 * collide event. update drives the per-tick movement, and handleEvent feeds it settings and
 * one-off nudges from type-1024 events. Before any position change the target is checked against
 * the map bounds, against MapScene passability through collisionAt, and against the actor's own
 * isBlocked. In mode 1 a blocked forward step starts a sideways detour: update stores the chosen
 * side in facing and sets blocked, and alignDirection keeps stepping that way on later ticks until
 * the forward step clears.
 */
package app.game;

import app.core.Behavior;
import app.event.Event;
import app.ui2.UiUtils;

public final class FlyBehavior extends Behavior
{

    MapActor actor;
    /**
     * 1 selects heading-based movement and 2 velocity-based movement; with any other value update
     * moves nothing. Only subType-2 events change it.
     */
    int mode = 1;
    /**
     * Heading is read from the high nibble (direction & 240): 0 up, 16 down, 32 left, 48 right.
     * The low four bits are ignored, so 33 also means left, and any other high nibble, such as 64,
     * gives a zero step.
     */
    int direction;
    /**
     * Pixels per tick along the heading; zero stops mode-1 forward movement.
     */
    int speed;
    /**
     * Sideways heading of an active detour, in the same encoding as direction; the detour search
     * sets it to -1 when it finds no free side.
     */
    int facing;

    int speedZ;
    /**
     * Per-tick x and y offsets used by mode 2 and set by subType-2 events; unlike the one-off
     * subType-1 move, they apply on every tick.
     */
    int speedX;
    int speedY;
    /**
     * True while a detour is in progress; update then calls alignDirection instead of stepping
     * forward, except when the actor is in state 26.
     */
    boolean blocked = false;

    public FlyBehavior(MapActor actor)
    {
        this.actor = actor;
    }

    /**
     * Moves the actor by an offset if the target is inside the map, passable and not refused by
     * isBlocked, and sends a collide event otherwise. When the actor already stands outside the
     * map it does nothing at all, and sends no event either.
     */
    private void tryMove(int moveX, int moveY)
    {
        if (this.isInBounds(0, 0)) {
            if (!this.isInBounds(moveX, moveY) || this.collisionAt(this.actor.getX() + moveX, this.actor.getY() + moveY) != 0) {
                this.sendCollide();
            } else if (this.actor.isBlocked(moveX, moveY)) {
                this.sendCollide();
            } else {
                this.actor.setX(this.actor.getX() + moveX);
                this.actor.setY(this.actor.getY() + moveY);
            }
        }
    }

    /**
     * Adds the offset to the actor's position and tests it against the map rectangle with every
     * edge inclusive; the top edge is cellPixelOffset rather than 0. Example: with mapPixelWidth
     * 640, x = 640 counts as inside and 641 as outside.
     */
    private boolean isInBounds(int moveX, int moveY) {
        boolean inBounds = false;
        Point point = new Point();
        point.x = this.actor.getX() + moveX;
        point.y = this.actor.getY() + moveY;
        if (point.x >= 0 && point.x <= GameStage.world.mapPixelWidth && point.y >= GameStage.world.cellPixelOffset && point.y <= GameStage.world.totalPixelHeight) {
            inBounds = true;
        }

        return inBounds;
    }

    /**
     * Takes absolute coordinates, not offsets, and shifts the actor's left and top padding there,
     * narrowed to short; right and bottom are passed as they are. Every caller treats a nonzero
     * result from checkPassable as blocked.
     */
    private int collisionAt(int nextX, int nextY) {
        Bounds box = new Bounds();
        box.left = (short)(this.actor.padding.left + nextX);
        box.top = (short)(this.actor.padding.top + nextY);
        box.right = this.actor.padding.right;
        box.bottom = this.actor.padding.bottom;
        return MapScene.checkPassable(box);
    }

    /**
     * Runs one detour tick: it steps by speed along facing through tryMove, then tests the forward
     * step along direction from the new spot and clears blocked once that step is free. Example:
     * heading right at speed 4 with facing up, each call moves 4 pixels up until the spot 4 pixels
     * to the right is passable.
     */
    private void alignDirection()
    {
        // Unrecognised facing values, including the -1 left by a failed search (-1 & 240 = 240),
        // give a zero step.
        int facingAngle = this.facing & 240;
        int moveX;
        int moveY;
        if (facingAngle == '\u0020') // 32 向左走
        {
            moveX = -this.speed;
            moveY = 0;
        }
        else if (facingAngle == 48) //向右走
        {
            moveX = this.speed;
            moveY = 0;
        }
        else if (facingAngle == 16) //向下走
        {
            moveX = 0;
            moveY = this.speed;
        }
        else if (facingAngle == 0) //向上走
        {
            moveX = 0;
            moveY = -this.speed;
        }
        else
        {
            moveX = 0;
            moveY = 0;
        }

        // If the sideways step itself is refused, tryMove sends a collide event, and blocked stays
        // set unless the forward check below clears it.
        this.tryMove(moveX, moveY);
        int direct = this.direction & 240;
        int nextX;
        int nextY;
        if (direct == 32)
        {
            nextX = -this.speed;
            nextY = 0;
        }
        else if (direct == 48)
        {
            nextX = this.speed;
            nextY = 0;
        }
        else if (direct == 16)
        {
            nextX = 0;
            nextY = this.speed;
        }
        else if (direct == 0)
        {
            nextX = 0;
            nextY = -this.speed;
        }
        else
        {
            nextX = 0;
            nextY = 0;
        }

        // stop detouring once the original direction is free again
        if (!this.isInBounds(nextX, nextY) || this.collisionAt(nextX + this.actor.getX(), nextY + this.actor.getY()) == 0)
        {
            // A forward step that would leave the map also ends the detour; update then takes the
            // normal path, which reports that step as a collision.
            this.blocked = false;
        }
    }

    /**
     * Sends a type-1024 event with subType 3 to the actor, then clears the actor's target through
     * resetTarget. handleEvent here acts only on subTypes 1 and 2.
     */
    private void sendCollide() {
        Event event = new Event();
        event.setType(1024);
        event.put("subType", "3");
        event.put("collideType", "0");
        PacketSender.dispatchTo(event, this.actor);
        this.actor.resetTarget();
    }

    /**
     * Runs one movement tick, and only while the actor's isAutoMove flag is set. Mode 1 either
     * continues a detour or tries one forward step, and mode 2 applies speedX and speedY.
     */
    public final void update()
    {
        if (this.actor.isAutoMove) {
            int[] candidates;
            int moveX;
            int moveDirection;
            int moveY;
            if (this.mode == 1) {
                // In state 26 the detour is bypassed and the forward step is retried, which can
                // start a new search.
                if (this.blocked && this.actor.stateMachine.currentState != 26) {
                    this.alignDirection();
                } else if (this.speed != 0) {
                    moveDirection = this.direction & 240;
                    if (moveDirection == '\u0020') // 向左走
                    {
                        moveX = -this.speed;
                        moveY = 0;
                    }
                    else if (moveDirection == 48) //向右走
                    {
                        moveX = this.speed;
                        moveY = 0;
                    }
                    else if (moveDirection == 16) //向下走
                    {
                        moveX = 0;
                        moveY = this.speed;
                    }
                    else if (moveDirection == 0) //向上走
                    {
                        moveX = 0;
                        moveY = -this.speed;
                    }
                    else
                    {
                        moveX = 0;
                        moveY = 0;
                    }

                    // Here bounds and isBlocked are checked before passability, unlike in tryMove.
                    // Only a passability failure leads to a detour search; the other two report a
                    // collision at once.
                    if (!this.isInBounds(moveX, moveY)) {
                        this.sendCollide();
                    } else if (this.actor.isBlocked(moveX, moveY)) {
                        this.sendCollide();
                    } else {
                        // From here on, moveX and moveY are absolute target coordinates, not
                        // offsets.
                        moveX += this.actor.getX();
                        moveY += this.actor.getY();
                        if (this.collisionAt(moveX, moveY) != 0) {
                            // look for a free perpendicular detour
                            candidates = new int[]{-1, -1};
                            // Sides are tried in order: up then down for horizontal headings, left
                            // then right for vertical ones. An unrecognised heading leaves both
                            // candidates at -1, so the search is skipped and a collision is
                            // reported.
                            int heading = this.direction & 240;
                            if (heading == '\u0020') // 向左走
                            {
                                candidates[0] = 0;
                                candidates[1] = 16;
                            }
                            else if (heading == 48) //向右走
                            {
                                candidates[0] = 0;
                                candidates[1] = 16;
                            }
                            else if (heading == 16) //向下走
                            {
                                candidates[0] = 32;
                                candidates[1] = 48;
                            }
                            else if (heading == 0) //向上走
                            {
                                candidates[0] = 32;
                                candidates[1] = 48;
                            }

                            // Example: tileWidth 32 gives a probeStep of 8. Heading right at speed
                            // 4 from (100, 50), the up candidate probes (104, 42), (104, 34) and
                            // so on to (104, 10) before the down candidate is tried.
                            int probeStep = GameStage.world.tileWidth / 4;
                            int originX = this.actor.getX();
                            int originY = this.actor.getY();
                            int found = -1;

                            search:
                            for (int index = 0; index < candidates.length; ++index) {
                                if (candidates[index] >= 0) {
                                    // Each side gets up to five probes, each one probeStep further
                                    // out and one forward step ahead; the first passable probe
                                    // picks that side.
                                    for (int distance = 1; distance <= 5; ++distance) {
                                        int probeY;
                                        int probeX;
                                        if (candidates[index] == '\u0020') // 向左走
                                        {
                                            probeX = originX - probeStep * distance;
                                            probeY = originY;
                                        }
                                        else if (candidates[index] == 48) //向右走
                                        {
                                            probeX = originX + probeStep * distance;
                                            probeY = originY;
                                        }
                                        else if (candidates[index] == 16) //向下走
                                        {
                                            probeY = originY + probeStep * distance;
                                            probeX = originX;
                                        }
                                        else if (candidates[index] == 0) { //向上走
                                            probeY = originY - probeStep * distance;
                                            probeX = originX;
                                        } else {
                                            probeY = originY;
                                            probeX = originX;
                                        }

                                        if (heading == '\u0020') {
                                            probeX -= this.speed;
                                        } else if (heading == 48) {
                                            probeX += this.speed;
                                        } else if (heading == 16) {
                                            probeY += this.speed;
                                        } else if (heading == 0) {
                                            probeY -= this.speed;
                                        }

                                        if (this.collisionAt(probeX, probeY) == 0) {
                                                found = candidates[index];
                                            break search;
                                        }
                                    }
                                }
                            }

                            // The search only picks a side and does not move the actor to the
                            // probe point. On success the detour starts at once with one sideways
                            // step on this tick.
                            this.facing = found;
                            if (this.facing >= 0) {
                                this.blocked = true;
                                this.alignDirection();
                            } else {
                                this.sendCollide();
                            }
                            // Returning here skips the forward move below, which would otherwise
                            // put the actor on the blocked spot.
                            return;
                        }

                        this.actor.setX(moveX);
                        this.actor.setY(moveY);
                    }
                }
            } else if (this.mode == 2) {
                // Mode 2 has no detour. Any bounds, passability or isBlocked failure just sends a
                // collide event, and a diagonal step is taken only as a whole.
                if (this.isInBounds(this.speedX, this.speedY) && this.collisionAt(this.actor.getX() + this.speedX, this.actor.getY() + this.speedY) == 0) {
                    if (this.actor.isBlocked(this.speedX, this.speedY)) {
                        this.sendCollide();
                    } else {
                        this.actor.setX(this.actor.getX() + this.speedX);
                        this.actor.setY(this.actor.getY() + this.speedY);
                    }
                } else {
                    this.sendCollide();
                }
            }

        }
    }

    /**
     * Acts only on type-1024 events. SubType 1 makes a one-off move by the event's speedX and
     * speedY. SubType 2 changes only the settings whose keys are present, passing each field's
     * current value as the parse fallback.
     */
    @Override
    public final void handleEvent(Event event) {
        if (event.getType() == 1024) {
            int subType = UiUtils.parseIntOr(event.get("subType"), 0);
            if (subType == 1) {
                int x = UiUtils.parseIntOr(event.get("speedX"), 0);
                int y = UiUtils.parseIntOr(event.get("speedY"), 0);
                // Missing values default to 0, so tryMove(0, 0) tests only the current spot, and
                // an actor standing on impassable ground gets a collide event.
                this.tryMove(x, y);
            } else if (subType == 2) {
                if (event.get("mode") != null) {
                    this.mode = UiUtils.parseIntOr(event.get("mode"), this.mode);
                }

                if (event.get("direction") != null) {
                    // A new direction does not clear blocked, so an active detour continues until
                    // the step along the new direction is free.
                    this.direction = UiUtils.parseIntOr(event.get("direction"), this.direction);
                }

                if (event.get("speed") != null) {
                    this.speed = UiUtils.parseIntOr(event.get("speed"), this.speed);
                }

                if (event.get("speedZ") != null) {
                    this.speedZ = UiUtils.parseIntOr(event.get("speedZ"), this.speedZ);
                }

                if (event.get("speedX") != null) {
                    this.speedX = UiUtils.parseIntOr(event.get("speedX"), this.speedX);
                }

                if (event.get("speedY") != null) {
                    this.speedY = UiUtils.parseIntOr(event.get("speedY"), this.speedY);
                }
            }
        }

    }
}
