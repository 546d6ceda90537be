/*
 * Keeps one static list of Behavior listeners shared by all callers. An event goes, in
 * registration order, to each listener whose accepts returns true for the event's type.
 * addListener ignores a listener that is already in the list, so no listener is stored twice.
 */
package app.game;

import app.core.Behavior;
import app.event.Event;
import java.util.Vector;

public final class PacketSender {

    private static Vector listeners = new Vector(10, 5);

    public static final void clearListeners() {
        listeners.removeAllElements();
    }

    /**
     * Builds a new Event that carries packetType and delivers it like dispatch(Event).
     */
    public static void dispatch(int packetType) {
        Event event = new Event((byte) 0);
        event.setType(packetType);
        for (int i = 0; i < listeners.size(); ++i) {
            Behavior listener = (Behavior) PacketSender.listeners.elementAt(i);
            if (listener.accepts(packetType)) {
                listener.handle(event);
                // a listener that left while handling gave its place to the next one
                if (i < listeners.size() && listeners.elementAt(i) != listener) {
                    // Decrementing before the loop's ++i revisits index i, which now holds the
                    // listener that followed the one removed.
                    --i;
                }
            }
        }
    }

    public static void dispatch(Event event) {
        int type = event.getType();
        for (int i = 0; i < listeners.size(); ++i) {
            // a listener may unregister itself while handling; the next one then takes its place
            if (i <= PacketSender.listeners.size() - 1) {
                Behavior listener = (Behavior) PacketSender.listeners.elementAt(i);
                if (listener.accepts(type)) {
                    listener.handle(event);
                    if (i < listeners.size() && listeners.elementAt(i) != listener) {
                        --i;
                    }
                }
            }
        }
    }

    /**
     * Calls handle directly, without checking accepts or whether the listener is registered.
     */
    public static void dispatchTo(Event event, Behavior listener) {
        listener.handle(event);
    }

    public static final void addListener(Behavior listener) {
        if (PacketSender.listeners.indexOf(listener) < 0) {
            PacketSender.listeners.addElement(listener);
        }
    }

    public static final void removeListener(Behavior listener) {
        PacketSender.listeners.removeElement(listener);
    }
}
