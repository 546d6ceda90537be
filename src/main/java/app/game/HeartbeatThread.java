/*
 * One shared worker thread sends a type-8192 event through PacketSender, carrying an increasing
 * tick number, until running is cleared.
 */
package app.game;

import app.event.Event;
import app.ui2.UiUtils;

public final class HeartbeatThread implements Runnable {
	Thread worker;

	int tick;

	/**
	 * The field is volatile, so a false written by another thread ends the loop at its next check.
	 */
	volatile boolean running = true;

	Event tickEvent;

	private static HeartbeatThread instance;

	public static HeartbeatThread getInstance() {
		HeartbeatThread result;
		if (instance != null) {
			result = instance;
		} else {
			result = new HeartbeatThread();
			instance = result;
		}
		return result;
	}

	public final void start() {
		// run sets worker to null when it ends, so the next start builds a new Thread; a live
		// worker is never started twice.
		if (worker == null)
			worker = new Thread(this);
		running = true;
		if (!worker.isAlive())
			worker.start();
	}

	// sends a numbered heartbeat about once a second
	@Override
	public final void run() {
		while (running) {
			long millis = System.currentTimeMillis();
			tickEvent.put("num", tick + "");
			PacketSender.dispatch(tickEvent);
			tick++;
			// The counter wraps from 9999999 back to 0.
			if (tick > 9999999)
				tick = 0;
			// The sleep subtracts the dispatch time: 300 ms of work leaves a 700 ms sleep, and
			// 1000 ms or more leaves no sleep.
			millis = System.currentTimeMillis() - millis;
			if (1000L > millis)
				UiUtils.sleep(1000L - millis);
		}
		worker = null;
	}

	private HeartbeatThread() {
		tickEvent = new Event();
		tickEvent.setType(8192);
	}
}
