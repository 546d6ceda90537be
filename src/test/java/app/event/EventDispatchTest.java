/*
 * Checks event delivery through PacketSender's static listener list, using Recorder behaviours
 * that log each event as type:num. The tests cover filtering by subscription, a listener that
 * removes itself during delivery, and direct delivery with dispatchTo.
 */
package app.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.core.Behavior;
import app.game.PacketSender;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class EventDispatchTest {

	static class Recorder extends Behavior {
		final Vector seen = new Vector();

		@Override
		public void handleEvent(Event e) {
			seen.addElement(e.getType() + ":" + e.get("num"));
		}
	}

	@After
	public void clear() {
		// Listeners are static, so they are cleared after every test to keep one test's recorders
		// from receiving the next test's events.
		PacketSender.clearListeners();
	}

	@Test
	public void aListenerGetsOnlyTheTypesItSubscribedTo() {
		Recorder beat = new Recorder();
		beat.subscribeEvent(8192);
		Recorder moves = new Recorder();
		moves.subscribeEvent(2 | 1024);
		PacketSender.addListener(beat);
		PacketSender.addListener(moves);

		Event e = new Event();
		e.setType(8192);
		e.put("num", "7");
		e.dispatch();
		PacketSender.dispatch(1024);

		assertEquals("[8192:7]", beat.seen.toString());
		// dispatch(int) sends an event with no num entry, hence the null. beat is subscribed only
		// to 8192, so it gets nothing from this dispatch.
		assertEquals("[1024:null]", moves.seen.toString());

		moves.unsubscribeEvent(1024);
		PacketSender.dispatch(1024);
		assertEquals(1, moves.seen.size());
	}

	@Test
	public void aListenerThatLeavesWhileHandlingDoesNotHideTheNextOne() {
		Recorder leaving = new Recorder() {
			@Override
			public void handleEvent(Event e) {
				PacketSender.removeListener(this);
			}
		};
		leaving.subscribeEvent(64);
		Recorder next = new Recorder();
		next.subscribeEvent(64);
		PacketSender.addListener(leaving);
		PacketSender.addListener(next);
		new Event((byte) 64).dispatch();
		PacketSender.removeListener(next);
		PacketSender.addListener(leaving);
		// Both listeners are registered again in the same order, and after the two dispatches next
		// must have seen two events.
		PacketSender.addListener(next);
		PacketSender.dispatch(64);
		assertEquals("[64:null, 64:null]", next.seen.toString());
	}

	@Test
	public void dispatchToReachesOneBehaviourWithoutSubscription() {
		Recorder target = new Recorder();
		Event e = new Event();
		e.setType(512);
		PacketSender.dispatchTo(e, target);
		// target was never added as a listener, so this broadcast adds no second entry.
		e.dispatch();
		assertEquals("[512:null]", target.seen.toString());
		assertNull(e.get("absent"));
	}
}
