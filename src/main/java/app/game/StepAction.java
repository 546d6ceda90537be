/*
 * Implements a map effect that advances once per execute call. Each mode ends it by hiding it,
 * marking it done and dispatching an event through sendPacket. update only records the start time
 * for the wall-clock mode. copyTo duplicates every counter onto another StepAction and then lets
 * the base class copy its fields.
 */
package app.game;

import app.event.Event;

/**
 * step picks how it finishes: 1 = wall time since first update, 0 = animation loops, 2 = number
 * of executions. Finishing hides it, marks it done and sends a type-16 event with objMapId.
 */
public final class StepAction extends MapObject2 {
	int step;
	int stepTarget;
	int stepLimit;
	int accumulated;
	int increment;
	int counter;
	long startTime;
	int loopLimit;
	long loopCount;

	public StepAction() {
		this.startTime = 0;
		// By default, one completed animation loop ends mode 0.
		this.loopLimit = 1;
		this.loopCount = 0;
	}

	private void sendPacket() {
		Event packet = new Event();
		packet.setType(16);
		packet.put("objMapId", this.objMapId + "");
		PacketSender.dispatch(packet);
	}

	@Override
	public final void execute() {
		switch (this.step) {
		case 1:
			// If update has not yet set startTime, it is still 0, so ms is the full clock value
			// and the effect ends at once.
			long ms = System.currentTimeMillis() - this.startTime;
			if (ms >= this.stepTarget) {
				setVisible(false);
				this.done = true;
				sendPacket();
			} else {
				animator.nextFrame();
			}
			break;
		case 0:
			animator.nextFrame();
			this.loopCount = animator.getLoopCount();
			if (this.loopCount >= this.loopLimit) {
				setVisible(false);
				this.done = true;
				sendPacket();
			}
			break;
		case 2:
			this.counter += 1;
			System.out.println("step:" + this.counter);
			// Example: stepLimit 3 ends on the third call, after two growth steps.
			if (this.counter >= this.stepLimit) {
				setVisible(false);
				this.done = true;
				sendPacket();
			} else {
				// Foot height grows by a rising amount each step. With increment 2, it gains 2,
				// then 4, then 6.
				this.accumulated += this.increment;
				setFootHeight(getFootHeight() + this.accumulated);
			}
		}
	}

	public final void copyTo(StepAction dst) {
		if (dst != null) {
			dst.step = this.step;
			dst.stepTarget = this.stepTarget;
			dst.startTime = this.startTime;
			dst.loopLimit = this.loopLimit;
			dst.loopCount = this.loopCount;
			dst.stepLimit = this.stepLimit;
			dst.accumulated = this.accumulated;
			dst.increment = this.increment;
			dst.counter = this.counter;

			// Own fields are copied first, then the base class's; a null dst does nothing.
			super.copyTo(dst);
		}
	}

	@Override
	public final void update() {
		switch (this.step) {
		case 1:
			// Records the start only once, with 0 meaning not yet started.
			if (this.startTime == 0L)
				this.startTime = System.currentTimeMillis();
			break;
		}
	}
}
