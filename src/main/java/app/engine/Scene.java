/*
 * A map scene passes every event it receives to onTimer. listenFor only adds the type's bits to
 * the inherited mask, and handleEvent is final, so subclasses override onTimer instead.
 */
package app.engine;

import app.core.Behavior;
import app.event.Event;

/**
 * Base of a map scene: it receives the timed events it subscribed to in {@link #onTimer}.
 */
public abstract class Scene extends Behavior {

	/**
	 * Starts taking events of the given type anew; they reach {@link #onTimer}.
	 */
	public final void listenFor(int type) {
		subscribeEvent(type);
	}

	@Override
	public final void handleEvent(Event e) {
		onTimer(e);
	}

	public void onTimer(Event e) {
	}
}
