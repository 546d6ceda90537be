/*
 * A message made of an int type and a table of string parameters; dispatch hands the event itself
 * to PacketSender.dispatch.
 */
package app.event;

import app.game.PacketSender;

import java.util.Hashtable;

/**
 * A typed message with string parameters, delivered through {@link PacketSender}.
 */
public class Event {

	private int type;

	private final Hashtable params = new Hashtable();

	public Event() {
	}

	/**
	 * The byte is widened to int, so a negative byte gives a negative type; setType takes the full
	 * int range.
	 */
	public Event(byte type) {
		this.type = type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final int getType() {
		return type;
	}

	public final void put(String key, String value) {
		params.put(key, value);
	}

	/**
	 * Returns null for a key that was never put.
	 */
	public final String get(String key) {
		return (String) params.get(key);
	}

	public final void dispatch() {
		PacketSender.dispatch(this);
	}
}
