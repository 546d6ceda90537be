/*
 * Builds a Player's state table with initState and checks it without Android or a map. Every state
 * the player can enter must have its ActorBehavior under its own id, with actions, and selected
 * states must share arrays in Player.pairTable. A second test checks that freezing a behaviour
 * again skips the same number of ticks.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class PlayerStateTableTest {

	/**
	 * Clearing the listeners keeps any that were registered from leaking into later tests.
	 */
	@After
	public void clear() {
		PacketSender.clearListeners();
	}

	@Test
	public void everyStateThePlayerEntersHasItsBehaviourAndActions() {
		Player hero = new Player();
		hero.initState();
		// Ids 9 to 19 and 21 are left out of the list.
		int[] entered = { 1, 2, 3, 4, 5, 6, 7, 8, 20, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35,
				36, 37, 38, 39 };
		for (int i = 0; i < entered.length; i++) {
			ActorBehavior state = hero.getStateItem(entered[i]);
			assertNotNull("state " + entered[i], state);
			assertEquals(entered[i], state.mapId);
			assertNotNull("actions of state " + entered[i], state.actions);
		}
		// Actions are shared by reference, so assertSame checks the exact table array.
		assertSame(Player.pairTable[2], hero.getStateItem(1).actions);
		assertSame(Player.pairTable[3], hero.getStateItem(2).actions);
		assertTrue(hero.getStateItem(8) instanceof MoveTask);
		assertEquals(42, hero.getStateItem(8).actions[0]);
	}

	@Test
	public void aSecondFreezeSkipsAsManyTicksAsTheFirst() {
		Player hero = new Player();
		hero.initState();
		ActorBehavior rest = hero.getStateItem(1);
		// Three ticks leave the behaviour frozen and the fourth clears it; the second round
		// repeats this, so the skip count starts over each time.
		for (int freeze = 1; freeze <= 2; freeze++) {
			rest.frozen = true;
			for (int i = 0; i < 3; i++) {
				rest.tick();
			}
			assertTrue("freeze " + freeze, rest.frozen);
			rest.tick();
			assertFalse(rest.frozen);
		}
	}
}
