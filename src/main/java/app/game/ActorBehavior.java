/*
 * Base of one animation-driven actor action. tick calls the subclass's step unless the action is
 * frozen. update runs only while the actor's state machine is in mapId; it either sends a queued
 * state or direction to the actor as type-512 events, or advances the animation. The queue slots
 * use -1 for empty, and the constructor sets them through reset. Every setState clears ready until
 * the subclass calls markReady.
 */
package app.game;

import app.event.Event;

/**
 * Base for one animation-driven action. update only acts while the actor's state machine is in
 * this action's mapId.
 */
abstract class ActorBehavior
{
    MapActor actor;
    int mapId;
    short[] actions;
    int speed;
    public int pauseSteps;
    protected boolean stopped;
    protected boolean active;
    public boolean hitPaused;
    protected boolean enabled = true;
    protected boolean finished;
    protected int queuedIdleState;
    protected int pendingState;
    protected int queuedState;
    protected int queuedDirection;
    protected int prevState;
    protected boolean ready;
    protected boolean waiting;
    public boolean frozen;
    /**
     * Counts the ticks spent frozen; tick sets it back to 0 when it lifts the freeze.
     */
    private int freezeCount = 0;
    /**
     * With 3, a freeze swallows four ticks: counts 1 to 3 keep it, and the fourth tick (count 4)
     * lifts it without stepping, so step runs again on the fifth.
     */
    private int maxFreezeCount = 3;

    public ActorBehavior(MapActor actor)
    {
        this.actor = actor;
        reset();
    }

    /**
     * A queued state or direction takes precedence over animation. At the last frame a pending
     * state wins, a stopped action keeps stepping, and any other non-waiting action falls back to
     * state 1.
     */
    void update()
    {
        // When both a queued state and a queued direction are set, the state request is sent
        // before the direction request in the same update.
        if (this.actor.stateMachine.currentState == this.mapId && !this.frozen)
            {if (this.queuedState < 0 && this.queuedDirection < 0)
            {if (isLastFrame())
                {if (this.pendingState >= 0)
                    {setState(this.pendingState);
                }else if (this.stopped)
                    {this.actor.animator.nextFrame();
                }else if (!this.waiting)
                    {setState(1);}}else
                {this.actor.animator.nextFrame();}}else
            {if (this.queuedState >= 0)
                {setState(this.queuedState);}if (this.queuedDirection >= 0)
                {int direction = this.queuedDirection;
                // subType 2 asks for a direction change; the direction travels as its decimal
                // string under nextDirection.
                Event event = new Event();
                event.setType(512);
                event.put("subType", "2");
                event.put("nextDirection", "" + direction);

                PacketSender.dispatchTo(event, this.actor);}}}
    }

    /**
     * ready is cleared before the type 512 change request is sent; markReady raises it again.
     */
    final void setState(int state)
    {
        this.ready = false;

        Event event = new Event();
        event.setType(512);
        event.put("subType", "1");
        event.put("nextState", "" + state);

        PacketSender.dispatchTo(event, this.actor);
    }

    public void onMove(int keyCode, int gameAction)
    {
    }

    final boolean isLastFrame()
    {
        // True only on the final index: with 5 frames, index 4.
        return this.actor.getFrameIndex() == this.actor.getFrameCount() - 1;
    }

    /**
     * -1 marks each slot empty; update only acts on values of 0 or more.
     */
    final void reset()
    {
        this.queuedState = -1;
        this.pendingState = -1;
        this.queuedDirection = -1;
        this.prevState = -1;
    }

    /**
     * A frozen tick only counts, and the tick that lifts the freeze still does not call step.
     */
    public final void tick()
    {
        // while frozen, skip a few ticks before stepping again
        if (this.frozen)
            {this.freezeCount += 1;
            if (this.freezeCount > this.maxFreezeCount)
                {this.frozen = false;
                this.freezeCount = 0;}}
        else
            {step();}
    }

    protected abstract void step();

    protected void markReady()
    {
        this.ready = true;
    }
}
