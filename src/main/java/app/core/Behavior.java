/*
 * Base behaviour with a loaded flag, string properties and an event-type bit mask. subscribeEvent
 * and unsubscribeEvent set and clear bits of eventMask, and accepts tests them. handle passes an
 * event on to the overridable handleEvent, and release clears loaded before it calls the onRelease
 * hook.
 */
package app.core;

import app.event.Event;

/**
 * Base of everything that is loaded and released, takes properties, or listens for events.
 * Event types are single bits; a behaviour accepts the types it subscribed to.
 */
public class Behavior {

	public boolean loaded;

	/**
	 * Bits of the event types this behaviour subscribed to.
	 */
	private int eventMask;

	public void load() {
		loaded = true;
	}

	public void release() {
		loaded = false;
		onRelease();
	}

	public void onRelease() {
	}

	public String getProperty(String key) {
		return "";
	}

	public void setProperty(String key, String value) {
	}

	public final void subscribeEvent(int type) {
		eventMask |= type;
	}

	public final void unsubscribeEvent(int type) {
		eventMask &= ~type;
	}

	public boolean accepts(int type) {
		// Any shared bit is enough, so a combined type such as 3 is accepted when either bit 1 or
		// bit 2 was subscribed.
		return (eventMask & type) != 0;
	}

	public final void handle(Event e) {
		handleEvent(e);
	}

	public void handleEvent(Event e) {
	}
}
