/*
 * Plays combat through a running GameHost. Each test starts a new game on map 2, feeds in key
 * presses and frames, and uses until to wait for positions, states or hp to change. The helpers
 * place objects directly, hold a key until a condition holds, press fire repeatedly, find lying
 * drops and count bag items, and state() gives the hero's state number.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.item.ItemSlot;
import app.screen.MenuScreen;

import com.brivira.ajqx.GameHost;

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
		// host is null only when starting the game failed. Otherwise stopping it ends the running
		// game after every test.
		if (host != null) {
			host.stop();
		}
	}

	/** A new game, the greeting closed, then the road east to map 2. */
	private void toWilds() {
		host = GameHost.newGameInTheWilds();
		stage = GameStage.instance;
		hero = GameStage.hero;
	}

	private void hold(int key, java.util.function.BooleanSupplier until, int maxFrames) {
		// The key stays down until the condition holds or maxFrames pass. The two frames after the
		// release let the key-up be handled before the caller checks anything.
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
		// Presses fire at most presses times, one frame apart, stopping early once the condition
		// holds. Up to 40 more frames are then allowed for the last press to take effect.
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
		assertNull(wolf.aiController.target);
		assertEquals("the king stands", 1, king.stateMachine.currentState);
		assertEquals(900, king.getX());

		// From 200 to the wolf's left the hero is seen. Within 120 frames the wolf must walk more
		// than 60 toward him and bite.
		place(hero, wolf.getX() - 200, wolf.getY());
		int x = wolf.getX();
		int hp = hero.hp;
		assertTrue("he comes and bites", host.until(() -> hero.hp < hp, 120));
		assertTrue(wolf.getX() < x - 60);
		assertEquals(hero, wolf.aiController.target);

		// The wolf is moved well away so that only the king can bite. A dodge rate of 0 makes
		// every bite land, and hp at a third puts the king below half.
		place(wolf, 100, 560);
		place(hero, king.getX() - 60, king.getY());
		hero.dodgeRate = 0;
		king.hp = king.hpTotal / 3;
		boolean bitten = false;
		// A frame counts only if hp falls while the king is in state 7. Whenever the hero is back
		// at rest, he is put back beside the king.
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
		// Key 1 first uses the invincibility item, as the quick-key test shows. Wolf hp of 1000
		// keeps the combo from killing him.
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
			// Each new action id seen in state 8 is added once as " nn". Fire is pressed again
			// while fewer than five ids are recorded, since five entries make 15 characters.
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
		// With the wolf down (state 27), fire from 40 to his left becomes the ground attack rather
		// than a combo.
		place(hero, wolf.getX() - 40, wolf.getY());
		int hp = wolf.hp;
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("the ground attack", 29, state());
		assertTrue(host.until(() -> wolf.hp < hp, 20));
		assertTrue("then he gets up", host.until(() -> wolf.stateMachine.currentState == 1, 40));

		host.until(() -> state() == 1, 20);
		place(hero, wolf.getX() - 100, wolf.getY());
		int before = wolf.hp;
		// Tapping and then holding right makes the hero run (state 3). Fire during the run is the
		// run attack (state 6), which throws the wolf (state 20).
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
		// At 200,600 no enemy is near, so only the charge states appear: 34 while charging, 36
		// once charged after about 600 ms (the check allows 500 ms for timing), and 37 for the
		// released strike.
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
		// Key 0 while charged cancels the charge. A new charge starts over at 34, and releasing it
		// before 36 strikes nothing.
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

	/** Whether a digit of the damage numbers (ui_n01, 0xF7DC6F) shows above the actor. */
	private boolean numberOver(MapActor actor) {
		// Map position minus the camera scroll gives the screen position. The scan covers 30 px on
		// either side and runs from 170 to 40 px above the actor's y, clamped at 0.
		int x0 = actor.getX() - GameStage.camera.scrollX;
		int y0 = actor.getY() - GameStage.camera.scrollY;
		android.graphics.Bitmap screen = host.screen();
		for (int y = Math.max(0, y0 - 170); y < y0 - 40; y++) {
			for (int x = Math.max(0, x0 - 30); x < x0 + 30; x++) {
				if ((screen.getPixel(x, y) & 0xffffff) == 0xF7DC6F) {
					return true;
				}
			}
		}
		return false;
	}

	/** Walks right onto the drop and presses fire. */
	private void pickUp(Summoner drop) {
		assertTrue(host.until(() -> state() == 1, 30));
		// The hero starts 60 to the left of the drop and walks right until it enters
		// pendingPickups; fire then takes it.
		place(hero, drop.getX() - 60, drop.getY());
		host.frames(1);
		hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> hero.pendingPickups.contains(drop), 20);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.frames(2);
	}

	@Test
	public void aKilledWolfShowsTheNumbersGivesExpAndDropsAndTheBagTakesWhatLies() {
		toWilds();
		MapActor wolf = actor(3);
		MapActor king = actor(4);
		host.key(KeyEvent.KEYCODE_1);
		place(hero, 640, 300);
		place(wolf, 700, 300);
		wolf.commonDropList = new String[][] {{"1801", "100"}};
		hero.attackRate = 0; // a critical number is drawn in other colours
		// Up to 3 fire presses are allowed until the wolf is hurt, after which the number must
		// appear within 3 frames. Up to 10 more presses are allowed until he is dead, which is
		// worth 40 exp.
		assertTrue(strike(() -> wolf.hp < wolf.hpTotal, 3));
		assertTrue("the number over him", host.until(() -> numberOver(wolf), 3));
		assertTrue(strike(() -> wolf.done, 10));
		assertEquals("his exp", 40, hero.exp);
		Summoner coins = dropOf("1801");
		assertEquals(wolf.getX(), coins.getX());
		int coin = hero.coin;
		// A coin drop adds 20 coins instead of a bag item, and the drop is then marked done.
		pickUp(coins);
		assertEquals("money goes to the coins", coin + 20, hero.coin);
		assertTrue(host.until(() -> coins.done, 5));

		king.commonDropRate = new int[] {100, 1};
		king.commonDropList = new String[][] {{"2101", "100"}};
		king.dropItems();
		hero.hp = 100;
		String bag = hero.inventory.toString();
		// Potion 2101 is used as soon as it is picked up, so hp 100 becomes 150 and the bag holds
		// none.
		pickUp(dropOf("2101"));
		assertEquals("an instant potion is used at once", 150, hero.hp);
		assertEquals(0, count("2101"));

		king.commonDropList = new String[][] {{"112", "100"}};
		king.dropItems();
		Summoner sword = dropOf("112");
		// Capping maxItems at the current count fills the bag, so pickup sets the hint text and
		// the sword stays. After maxItems is restored to 12, fire takes it.
		hero.maxItems = hero.inventory.size();
		pickUp(sword);
		assertEquals("包裹已满", hero.hintText);
		assertFalse(sword.done);
		hero.maxItems = 12;
		assertTrue(host.until(() -> state() == 1, 20));
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("into the bag", 1, count("112"));
	}

	@Test
	public void theWaveOfSkill800KillsBothWolvesTheirScriptEndsTheTaskAndTheExpRaisesTheLevel() {
		toWilds();
		MapActor wolf = actor(3);
		MapActor king = actor(4);
		place(hero, 400, 300);
		place(wolf, 650, 300);
		place(king, 700, 420);
		wolf.hp = 1;
		king.hp = 1;
		host.frames(1);
		int mp = hero.mp;
		// Key 7 casts skill 800, and both wolves, at hp 1, die in its wave. Their onDie script
		// then sets page state 31.
		host.key(KeyEvent.KEYCODE_7);
		assertTrue(host.until(() -> wolf.done && king.done, 60));
		assertTrue("onDie of beast_d (a script): both are dead", host.until(() -> stage.dataStore.getPageState(31) == 1, 20));
		assertEquals(2, hero.level);
		// Exp of 40 + 90 = 130 passes 100 once, giving level 2 with 30 left and 320 needed. hp and
		// mp are refilled to the new totals, and the level effect is the hero's only floating
		// effect.
		assertEquals("40 + 90 - 100", 30, hero.exp);
		assertEquals(320, hero.nextExp);
		assertEquals("herolv row 2 and the charm", 520 + 20, hero.hpTotal);
		assertEquals(hero.hpTotal, hero.hp);
		assertEquals("mana full, after the skill's 20", 110, hero.mpTotal);
		assertEquals(hero.mpTotal, hero.mp);
		assertTrue(mp - 20 < hero.mp);
		assertEquals("apBase 24 and the wooden sword", 30, hero.ap);
		assertEquals(1, hero.floatingEffects.size());
		assertEquals("the level effect", 5, ((MapObject2) hero.floatingEffects.elementAt(0)).animator.getActionId());
	}

	@Test
	public void theChestOpensWithFireAndStaysOpenTheCrateIsGrabbedPushedAndPulled() {
		toWilds();
		Gate chest = (Gate) actor(5);
		place(hero, chest.getX() - 40, chest.getY() + 10);
		// Facing left, away from the chest, fire does not open it. After he turns right, fire
		// opens it and its action becomes 2.
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse("not while he turns his back", chest.isOpen);
		assertTrue(host.until(() -> state() == 1, 20));
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(chest.isOpen);
		assertTrue(host.until(() -> chest.animator.getActionId() == 2, 3));

		MapActor crate = actor(6);
		// From 36 to the left of the crate, fire grabs it (state 32). Holding right pushes it 30
		// or more, and holding left pulls it back with the hero staying on its left.
		place(hero, crate.getX() - 36, crate.getY());
		host.frames(2);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("grabbed", 32, state());
		int x = crate.getX();
		hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> crate.getX() >= x + 30, 20);
		assertTrue("pushed", crate.getX() >= x + 30);
		assertEquals(32, state());
		hold(KeyEvent.KEYCODE_DPAD_LEFT, () -> crate.getX() <= x, 20);
		assertTrue("pulled", crate.getX() <= x);
		assertTrue(hero.getX() < crate.getX());
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("let go", 1, state());

		// Walking off the west edge loads map 1, and the east edge of map 1 leads back to map 2,
		// where the chest must still be open.
		place(hero, 80, 384);
		hold(KeyEvent.KEYCODE_DPAD_LEFT, () -> stage.mapId == 1, 60);
		assertTrue(host.until(() -> stage.loadProgress >= 100 && GameStage.world.mapId == 1, 200));
		place(hero, 1150, 400);
		hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> stage.mapId == 2, 60);
		assertTrue(host.until(() -> stage.loadProgress >= 100 && GameStage.world.mapId == 2, 200));
		assertTrue("open after leaving the map", ((Gate) actor(5)).isOpen);
		host.key(KeyEvent.KEYCODE_BACK);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.frames(5);

		// The host is restarted and the game continued from the menu; it must be back on map 2
		// with the chest open and showing action 2.
		host = GameHost.restart(host);
		host.toMenu(KeyEvent.KEYCODE_MENU);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.until(() -> GameStage.instance != null && GameStage.instance.loadProgress >= 100, 300));
		assertEquals(2, GameStage.world.mapId);
		Gate saved = (Gate) actor(5);
		assertTrue("open after continue", saved.isOpen);
		assertTrue(host.until(() -> saved.animator.getActionId() == 2, 3));
	}

	@Test
	public void theHeroWalksUpToTheCrateGrabsItPushesItRightAndPullsItLeft() {
		toWilds();
		MapActor crate = actor(6);
		// Here the hero walks there on his own: down to y 460, then right until pendingTasks is no
		// longer empty, and then fire grabs the crate.
		hold(KeyEvent.KEYCODE_DPAD_DOWN, () -> hero.getY() >= 460, 30);
		hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> !hero.pendingTasks.isEmpty(), 60);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("grabbed", 32, state());
		int x = crate.getX();
		hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> crate.getX() >= x + 30, 20);
		assertTrue("pushed", crate.getX() >= x + 30);
		assertEquals("still holding", 32, state());
		hold(KeyEvent.KEYCODE_DPAD_LEFT, () -> crate.getX() <= x, 20);
		assertTrue("pulled", crate.getX() <= x);
	}

	@Test
	public void quickKeysUsePotionsTheInvincibilityItemTheTwoSkillsAndOpenTheMap() {
		toWilds();
		hero.hp = 100;
		hero.mp = 10;
		// Potion 2301 adds 30% of max hp: 100 + 144 = 244. Potion 2401 adds 30% of max mp: 28.5
		// rounds to 29, so 10 becomes 39.
		host.key(KeyEvent.KEYCODE_STAR);
		assertEquals("30% of 480", 244, hero.hp);
		assertEquals(9, count("2301"));
		host.key(KeyEvent.KEYCODE_POUND);
		assertEquals("30% of 95, rounded", 39, hero.mp);
		assertEquals(9, count("2401"));

		// Key 1 uses item 1711, mp falls from 39 to 29, and recentlyHit soon turns on. A second
		// press while that lasts uses nothing.
		host.key(KeyEvent.KEYCODE_1);
		assertEquals(1, count("1711"));
		assertEquals(29, hero.mp);
		assertTrue(host.until(() -> hero.recentlyHit, 2));
		host.key(KeyEvent.KEYCODE_1);
		assertEquals("not while it lasts", 1, count("1711"));

		// Key 7 casts skill 800 for 20 mp (29 down to 9) and one 1701 charm. An immediate repeat
		// only sets a hint, and 16 frames later, with 9 mp against the skill's 20, it sets another
		// hint and takes no charm.
		host.key(KeyEvent.KEYCODE_7);
		assertEquals(7, state());
		assertEquals("skill 800 takes its mana", 9, hero.mp);
		assertEquals("and a charm", 9, count("1701"));
		assertTrue(host.until(() -> state() == 1, 20));
		host.key(KeyEvent.KEYCODE_7);
		assertEquals("技能冷却", hero.hintText);
		host.frames(16);
		host.key(KeyEvent.KEYCODE_7);
		assertEquals("魔法不足", hero.hintText);
		assertEquals(9, count("1701"));

		MapActor king = actor(4);
		place(king, hero.getX() + 40, hero.getY());
		int hp = king.hp;
		// Key 9 casts skill 600 on the king placed 40 to the right. Key 3 then opens the menu at
		// the map page, and back closes it.
		host.key(KeyEvent.KEYCODE_9);
		assertEquals("skill 600", 7, state());
		assertTrue("its effect strikes", host.until(() -> king.hp < hp, 10));
		assertTrue(host.until(() -> state() == 1, 20));

		host.key(KeyEvent.KEYCODE_3);
		assertTrue(host.until(() -> host.top() instanceof MenuScreen, 5));
		assertEquals("the map page", 3, host.top().currentPage);
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(host.until(() -> host.top() == null, 5));
	}

	@Test
	public void aTrapHurtsTheHeartbeatRegeneratesAKnockedDownHeroRollsAndAtZeroFallsAndStaysDead() {
		toWilds();
		MapObject trap = GameStage.world.findSpriteById(7);
		int hp = hero.hp;
		place(hero, trap.getX(), trap.getY());
		assertTrue(host.until(() -> hero.hp < hp, 10));
		assertEquals("5 against defence 10: the floor", hp - 1, hero.hp);

		// With regen of 7 and 3, one heartbeat raises hp from 200 to 207 and mp from 20 to 23.
		hero.hpRegen = 7;
		hero.mpRegen = 3;
		hero.hp = 200;
		hero.mp = 20;
		assertTrue(host.until(() -> hero.hp > 200, 100));
		assertEquals(207, hero.hp);
		assertEquals(23, hero.mp);

		MapActor wolf = actor(3);
		place(hero, 500, 300);
		place(wolf, 540, 300);
		// Four hits counted in a window that starts now make the next wolf bite the fifth within
		// 10 s.
		hero.hitCount = 4;
		hero.hitWindowStart = System.currentTimeMillis();
		assertTrue("the fifth bite in 10 s knocks him down", host.until(() -> state() == 27, 60));
		host.frames(5);
		// Pressing up while knocked down rolls him away (state 22). At hp 1 the next bites kill
		// him: he falls (state 5) and stays there with hp 0.
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		assertTrue("and he rolls away", host.until(() -> state() == 22, 30));
		hero.hp = 1;
		assertTrue(host.until(() -> hero.hp <= 0, 100));
		assertTrue("he falls", host.until(() -> state() == 5, 40));
		host.frames(30);
		assertEquals("and stays dead", 5, state());
		assertEquals(0, hero.hp);
	}
}
