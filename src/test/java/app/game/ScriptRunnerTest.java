/*
 * Calls ScriptRunner commands of the village's map1 script directly, with the map loaded into
 * fresh statics and no game loop. One test checks that a continuegame wait ends even when its
 * reply is dispatched at once; the other checks that a command stores a value on the stage.
 * Statics and listeners are reset after each test.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.core.Behavior;
import app.event.Event;
import app.resource.ResourceLoader;

import com.brivira.ajqx.JywActivity;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Script commands on the village (map 1, the elder is object 2), loaded without the game loop.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptRunnerTest {

	private ScriptRunner runner;

	@Before
	public void start() {
		Robolectric.buildActivity(JywActivity.class).create();
		GameStage.instance = new GameStage();
		GameStage.instance.dataStore = new ProgressState();
		GameStage.hero = new Player();
		GameStage.world = new MapScene();
		GameStage.world.loadMap(ResourceLoader.getInstance().loadBytes("m1"));
		runner = ScriptRunner.getScript("map1");
	}

	@After
	public void clear() {
		PacketSender.clearListeners();
		GameStage.instance = null;
		GameStage.hero = null;
		GameStage.world = null;
	}

	private static Vector args(Object... values) {
		Vector v = new Vector();
		for (Object value : values) {
			v.addElement(value);
		}
		return v;
	}

	@Test
	public void aContinueWaitEndsOnAReplyThatComesAtOnce() throws Exception {
		// The handler unsubscribes before dispatching its reply, so it does not receive that reply
		// itself. The reply goes out at once, while continuegame is still waiting.
		Behavior curtain = new Behavior() {
			@Override
			public void handleEvent(Event e) {
				unsubscribeEvent(131072);
				Event reply = new Event();
				reply.setType(131072);
				reply.dispatch();
			}
		};
		curtain.subscribeEvent(131072);
		PacketSender.addListener(curtain);
		// The command runs on a daemon thread joined for 3 s, so a wait that never ends fails the
		// test instead of hanging the run.
		Thread script = new Thread(() -> runner.handleCommand("continuegame", args(2)));
		script.setDaemon(true);
		script.start();
		script.join(3000);
		assertFalse("the script goes on", script.isAlive());
	}

	@Test
	public void setrandomvariableStoresItsNumberUnderTheKey() {
		// Passing 7 as both numbers fixes the expected result at 7.
		runner.handleCommand("setrandomvariable", args("mainVar", 7, 7));
		assertEquals(7, GameStage.instance.mainVar);
	}
}
