package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.item.ItemSlot;
import app.screen.MenuScreen;
import app.ui.PurchaseDialog;

import com.brivira.ajqx.GameHost;
import com.game.MainMenuStage;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The fighting jobs on map 2, the wilds: a wolf (object 3, at 700,300), the wolf king (4, at
 * 900,450, skill 701), a chest (5), a crate (6) and spike traps. The hero arrives at 120,330, out
 * of the wolves' sight.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CombatTest {

	private GameHost host;

	private GameStage stage;

	private Player hero;

	@After
	public void end() {
		if (host != null) {
			host.stop();
		}
	}

	/** A new game, the greeting closed, then the road east to map 2. */
	private void toWilds() {
		host = GameHost.start();
		MainMenuStage.saveGame();
		assertTrue(host.until(() -> GameStage.instance != null && GameStage.instance.loadProgress >= 100, 300));
		stage = GameStage.instance;
		hero = GameStage.hero;
		assertTrue(host.until(() -> host.top() instanceof PurchaseDialog, 100));
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.until(() -> !stage.inScript && stage.state == 1, 100));
		hero.setX(1150);
		hero.setY(400);
		hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> stage.mapId == 2, 60);
		assertTrue(host.until(() -> stage.loadProgress >= 100 && GameStage.world.mapId == 2, 200));
		host.frames(2);
	}

	private void hold(int key, java.util.function.BooleanSupplier until, int maxFrames) {
		host.down(key);
		host.until(until, maxFrames);
		host.up(key);
		host.frames(2);
	}

	private static MapActor actor(int id) {
		return (MapActor) GameStage.world.findSpriteById(id);
	}

	private void place(MapObject object, int x, int y) {
		object.setX(x);
		object.setY(y);
	}

	private int state() {
		return hero.stateMachine.currentState;
	}

	/** Fire repeatedly until the condition holds. */
	private boolean strike(java.util.function.BooleanSupplier until, int presses) {
		for (int i = 0; i < presses && !until.getAsBoolean(); i++) {
			host.key(KeyEvent.KEYCODE_DPAD_CENTER);
			host.frames(1);
		}
		return host.until(until, 40);
	}

	private static Summoner dropOf(String id) {
		Vector items = GameStage.world.getLayerSprites(2);
		for (int i = 0; i < items.size(); i++) {
			if (items.elementAt(i) instanceof Summoner && ((Summoner) items.elementAt(i)).linkedItem.id.equals(id)
					&& !((Summoner) items.elementAt(i)).done) {
				return (Summoner) items.elementAt(i);
			}
		}
		return null;
	}

	private static int count(String id) {
		ItemSlot slot = ItemSlot.findByKey(id);
		return slot == null ? 0 : slot.count;
	}

	@Test
	public void theWolfPatrolsSeesTheHeroComesAndBitesAndTheKingBelowHalfUsesHisSkill() {
		toWilds();
		MapActor wolf = actor(3);
		MapActor king = actor(4);
		assertTrue("unseen, the wolf patrols", host.until(() -> wolf.stateMachine.currentState == 2, 200));
		assertNull(wolf.aiController.entity);
		assertEquals("the king stands", 1, king.stateMachine.currentState);
		assertEquals(900, king.getX());

		place(hero, wolf.getX() - 200, wolf.getY());
		int x = wolf.getX();
		int hp = hero.hp;
		assertTrue("he comes and bites", host.until(() -> hero.hp < hp, 120));
		assertTrue(wolf.getX() < x - 60);
		assertEquals(hero, wolf.aiController.entity);

		place(wolf, 100, 560);
		place(hero, king.getX() - 60, king.getY());
		hero.dodgeRate = 0;
		king.hp = king.hpTotal / 3;
		boolean bitten = false;
		for (int i = 0; i < 200 && !bitten; i++) {
			int before = hero.hp;
			host.frames(1);
			bitten = king.stateMachine.currentState == 7 && hero.hp < before;
			if (hero.stateMachine.currentState == 1) {
				place(hero, king.getX() - 60, king.getY());
			}
		}
		assertTrue("skill 701 bites through its effect", bitten);
	}

	@Test
	public void fireRunsTheComboTheFifthStepKnocksDownAndFireOverTheDownedWolfStrikesTheGround() {
		toWilds();
		MapActor wolf = actor(3);
		host.key(KeyEvent.KEYCODE_1);
		place(hero, 640, 300);
		place(wolf, 700, 300);
		wolf.hp = wolf.hpTotal = 1000;
		StringBuilder actions = new StringBuilder();
		host.down(KeyEvent.KEYCODE_DPAD_CENTER);
		host.up(KeyEvent.KEYCODE_DPAD_CENTER);
		for (int i = 0; i < 60 && wolf.stateMachine.currentState != 20; i++) {
			host.frames(1);
			int action = hero.animator.getActionId();
			if (state() == 8 && actions.indexOf(" " + action) < 0) {
				actions.append(' ').append(action);
			}
			if (state() == 8 && actions.length() < 15) {
				host.down(KeyEvent.KEYCODE_DPAD_CENTER);
				host.up(KeyEvent.KEYCODE_DPAD_CENTER);
			}
		}
		assertEquals(" 41 43 45 47 49", actions.toString());
		assertTrue(wolf.hp < 1000);
		assertTrue("the fifth hit knocks him down", host.until(() -> wolf.stateMachine.currentState == 27, 40));
		assertTrue(host.until(() -> state() == 1, 20));
		place(hero, wolf.getX() - 40, wolf.getY());
		int hp = wolf.hp;
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("the ground attack", 29, state());
		assertTrue(host.until(() -> wolf.hp < hp, 20));
		assertTrue("then he gets up", host.until(() -> wolf.stateMachine.currentState == 1, 40));

		host.until(() -> state() == 1, 20);
		place(hero, wolf.getX() - 100, wolf.getY());
		int before = wolf.hp;
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.down(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(host.until(() -> state() == 3, 5));
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("fire while running", 6, state());
		assertTrue(host.until(() -> wolf.hp < before, 20));
		host.up(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue("the run attack throws him", host.until(() -> wolf.stateMachine.currentState == 20, 5));
	}

	@Test
	public void holdingFireChargesReleasingStrikesAndKeyZeroCancels() {
		toWilds();
		place(hero, 200, 600);
		int mp = hero.mp;
		host.down(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.until(() -> state() == 34, 20));
		assertEquals("the charge costs 5 mp", mp - 5, hero.mp);
		long start = System.currentTimeMillis();
		assertTrue(host.until(() -> state() == 36, 30));
		assertTrue("it takes 600 ms", System.currentTimeMillis() - start >= 500);
		host.up(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("released: the strike", 37, state());
		assertTrue(host.until(() -> state() == 1, 20));

		host.down(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.until(() -> state() == 36, 40));
		host.down(KeyEvent.KEYCODE_0);
		host.up(KeyEvent.KEYCODE_0);
		host.up(KeyEvent.KEYCODE_DPAD_CENTER);
		host.frames(5);
		assertEquals("cancelled: no strike", 1, state());
		host.down(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.until(() -> state() == 34, 20));
		host.frames(3);
		assertEquals("a new charge takes its time again", 34, state());
		host.up(KeyEvent.KEYCODE_DPAD_CENTER);
		host.frames(2);
		assertEquals("released early: nothing", 1, state());
	}
}
