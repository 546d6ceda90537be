/*
 * Exercises the combat rules directly on objects built in start(), with no game loop running. Each
 * test sets fields such as ap, dp and the rates to fixed values, calls the rule method and asserts
 * the exact numbers. start() builds the stage, hero and world in order and loads map 2 before the
 * hero is initialised. clear() resets the shared statics and listeners so that every test starts
 * fresh.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.item.ItemSlot;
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
 * The rules the fighting rests on, on map 2 loaded without the game loop: the hero of a new game,
 * the wolf (object 3) and the wolf king (4).
 */
@RunWith(RobolectricTestRunner.class)
public class CombatRulesTest {

	private Player hero;

	private MapActor wolf;

	@Before
	public void start() {
		// The Activity is built before any resource is read, because ResourceLoader takes its
		// resources from the running Activity.
		Robolectric.buildActivity(JywActivity.class).create();
		GameStage.instance = new GameStage();
		GameStage.instance.dataStore = new ProgressState();
		hero = new Player();
		GameStage.hero = hero;
		GameStage.world = new MapScene();
		GameStage.instance.initSprites();
		GameStage.world.loadMap(ResourceLoader.getInstance().loadBytes("m2"));
		hero.initGameState();
		GameStage.camera = new CameraController();
		GameStage.world.updateScene(0, 0, 854, 480);
		wolf = (MapActor) GameStage.world.findSpriteById(3);
	}

	@After
	public void clear() {
		PacketSender.clearListeners();
		GameStage.instance = null;
		GameStage.hero = null;
		GameStage.world = null;
		GameStage.camera = null;
	}

	/**
	 * Returns the hp that one wolf bite costs. setState(1) first puts the hero back to rest, since
	 * a hit during the hurt state 4 does nothing.
	 */
	private int bitten() {
		hero.setState(1);
		int hp = hero.hp;
		hero.attackBy(wolf);
		return hp - hero.hp;
	}

	@Test
	public void damageIsAttackLessDefenceAtLeastOneTwiceOnACriticalAndNoneOnADodgeOrWhileInvincible() {
		// up to an attack of 7 the roll of +-7% adds nothing
		wolf.ap = 7;
		hero.dp = 3;
		hero.dodgeRate = 0;
		assertEquals(4, bitten());
		assertEquals("the hurt state", 4, hero.stateMachine.currentState);
		int hp = hero.hp;
		hero.attackBy(wolf);
		assertEquals("no hit while hurt", hp, hero.hp);
		hero.dp = 100;
		assertEquals("the floor", 1, bitten());
		hero.dp = 3;
		wolf.attackRate = 100;
		// An attack of 7 against a defence of 3 gives 4, which a critical doubles to 8.
		assertEquals("critical", 8, bitten());
		int[] number = (int[]) hero.damageNumbers.lastElement();
		assertEquals(-8, number[0]);
		assertEquals("the critical number", 1, number[2]);
		wolf.attackRate = 0;
		hero.dodgeRate = 100;
		assertEquals("dodged", 0, bitten());
		assertEquals(1, hero.counterState);
		// Calling updateAttackCooldown right after an attack makes the hero invincible.
		// counterState, which was 1 after the dodge, becomes 2 for this bite.
		hero.dodgeRate = 0;
		hero.lastAttackTime = System.currentTimeMillis();
		hero.updateAttackCooldown();
		assertEquals("invincible", 0, bitten());
		assertEquals(2, hero.counterState);

		hero.ap = 4;
		hero.attackRate = 0;
		wolf.dodgeRate = 0;
		hp = wolf.hp;
		wolf.attackBy(hero);
		assertEquals("4 against 2", hp - 2, wolf.hp);
		wolf.setState(1);
		// The fifth combo step multiplies the attack before the defence is taken off: 4 x 1.5 = 6,
		// less the wolf's 2, gives 4.
		hero.lastComboIndex = 4;
		hp = wolf.hp;
		wolf.attackBy(hero);
		assertEquals("the fifth step strikes at 150%", hp - 4, wolf.hp);
	}

	@Test
	public void aStrikeHitsOnlyOnItsHitStepAndTheComboChainsOnlyOnAFireWithin250ms() {
		hero.setX(640);
		hero.setY(300);
		wolf.setX(700);
		wolf.setY(300);
		hero.castAttack();
		MoveTask combo = (MoveTask) hero.getStateItem(8);
		assertEquals(41, hero.animator.getActionId());
		int hp = wolf.hp;
		combo.step();
		hero.animator.nextFrame();
		combo.step();
		assertEquals("no hit before the hit step", hp, wolf.hp);
		// The second nextFrame reaches the hit step, so this step is the one that deals the
		// damage.
		hero.animator.nextFrame();
		combo.step();
		assertTrue(wolf.hp < hp);
		combo.step();
		combo.step();

		// onMove(0, 8) registers a fire press. Whether the combo chains is decided when the last
		// frame is reached and update runs.
		combo.onMove(0, 8);
		while (!combo.isLastFrame()) {
			hero.animator.nextFrame();
		}
		combo.update();
		assertEquals("chained", 43, hero.animator.getActionId());
		assertEquals(1, hero.lastComboIndex);
		combo.onMove(0, 8);
		// Moving lastTapTime 300 ms into the past puts the press outside the 250 ms window.
		hero.lastTapTime = System.currentTimeMillis() - 300;
		while (!combo.isLastFrame()) {
			hero.animator.nextFrame();
		}
		combo.update();
		assertEquals("too late: back to rest", 1, hero.stateMachine.currentState);
		hero.checkComboTimeout();
		assertEquals(0, hero.comboIndex);
	}

	@Test
	public void expRaisesOneLevelACallFromTheHerolvRowWithFullHpAndMp() {
		assertEquals(1, hero.level);
		assertEquals(100, hero.nextExp);
		hero.addExp(90);
		assertEquals(1, hero.level);
		hero.hp = 10;
		// 90 + 350 = 440, which passes 100 once. Only one level is gained per call, so 340 carries
		// over. hpBase and apBase come from the second herolv row, and hp and mp are refilled.
		hero.addExp(350);
		assertEquals(2, hero.level);
		assertEquals("the rest carries over", 340, hero.exp);
		assertEquals(320, hero.nextExp);
		assertEquals(520, hero.hpBase);
		assertEquals(24, hero.apBase);
		assertEquals(hero.hpTotal, hero.hp);
		assertEquals(hero.mpTotal, hero.mp);
		// 340 already covers the new 320, so even adding 0 raises a level and leaves 20.
		hero.addExp(0);
		assertEquals(3, hero.level);
		assertEquals(20, hero.exp);
	}

	@Test
	public void aToolSkillWhoseChosenSlotHoldsNoItemLacksItsItem() {
		SkillConfig toolSkill = new SkillConfig();
		toolSkill.type = 6;
		hero.equippedTool = new ItemSlot();
		int mp = hero.mp;
		// An empty equipped slot makes cast return -2 before any mana is spent.
		assertEquals(-2, toolSkill.cast(hero));
		assertEquals(mp, hero.mp);
	}

	/**
	 * Counts the lying drops of one item id on layer 2, and checks that each one sits on passable
	 * ground within 100 of the wolf at 700,300.
	 */
	private static int drops(String id) {
		int n = 0;
		Vector items = GameStage.world.getLayerSprites(2);
		for (int i = 0; i < items.size(); i++) {
			if (items.elementAt(i) instanceof Summoner && ((Summoner) items.elementAt(i)).linkedItem.id.equals(id)) {
				Summoner drop = (Summoner) items.elementAt(i);
				assertEquals(0, MapScene.checkPassable(drop.getBounds()));
				assertTrue(Math.abs(drop.getX() - 700) < 100 && Math.abs(drop.getY() - 300) < 100);
				n++;
			}
		}
		return n;
	}

	@Test
	public void theDropTableDropsItsCountOfItemsByTheirChancesOnFreeGroundNearby() {
		wolf.setX(700);
		wolf.setY(300);
		// commonDropRate is {table chance %, number of drops}, and each commonDropList entry is
		// {item id, chance %}. Two drops with 2101 at 0% both come out as 1801.
		wolf.commonDropRate = new int[] {100, 2};
		wolf.commonDropList = new String[][] {{"2101", "0"}, {"1801", "100"}};
		wolf.dropItems();
		assertEquals(2, drops("1801"));
		assertEquals(0, drops("2101"));
		// A table chance of 0 drops nothing, even with an entry at 100%. Later counts include
		// drops from earlier calls, since layer 2 keeps them.
		wolf.commonDropRate = new int[] {0, 1};
		wolf.commonDropList = new String[][] {{"2102", "100"}};
		wolf.dropItems();
		assertEquals("the table's chance failed", 0, drops("2102"));
		wolf.commonDropRate = new int[] {100, 1};
		wolf.dropItems();
		assertEquals(1, drops("2102"));
	}

	/** Whether the drop ends within five seconds; a hung one is then let go. */
	private boolean dropEnds() throws InterruptedException {
		Thread drop = new Thread(wolf::dropItems);
		drop.setDaemon(true);
		drop.start();
		drop.join(5000);
		boolean ended = !drop.isAlive();
		wolf.commonDropRate = new int[] {100, 0};
		return ended;
	}

	@Test
	public void aDropEndsWhenNoEntryHasAChanceOrNoGroundIsFree() throws InterruptedException {
		wolf.setX(700);
		wolf.setY(300);
		wolf.commonDropRate = new int[] {100, 2};
		// A null chance counts as no chance and 0% never wins, so the drop must stop with nothing
		// to place.
		wolf.commonDropList = new String[][] {{"2101", "0"}, {"1801", null}};
		assertTrue("no chance", dropEnds());
		// At x -200 there is no free ground nearby, so the drop must also end, placing nothing.
		wolf.setX(-200);
		wolf.commonDropRate = new int[] {100, 2};
		wolf.commonDropList = new String[][] {{"1801", "100"}};
		assertTrue("beyond the map's edge", dropEnds());
		assertEquals(0, drops("1801"));
	}

	private static Summoner lying(Vector items) {
		for (int i = 0; i < items.size(); i++) {
			if (items.elementAt(i) instanceof Summoner && !((Summoner) items.elementAt(i)).done) {
				return (Summoner) items.elementAt(i);
			}
		}
		return null;
	}

	@Test
	public void aDropLeavesTheHerosListAndTakesItsGuardAlongWhenItIsUnloaded() {
		hero.setX(700);
		hero.setY(300);
		wolf.setX(700);
		wolf.setY(300);
		wolf.commonDropRate = new int[] {100, 1};
		wolf.commonDropList = new String[][] {{"1801", "100"}};
		wolf.dropItems();
		Vector items = GameStage.world.getLayerSprites(2);
		Summoner drop = lying(items);
		// The first updateScene puts the nearby drop into the hero's pendingPickups and its guard
		// on layer 2. Once the drop is done, two further updates are needed before the guard is
		// removed.
		GameStage.world.updateScene(0, 0, 854, 480);
		assertTrue(hero.pendingPickups.contains(drop));
		assertTrue(items.contains(drop.guard));
		drop.done = true;
		GameStage.world.updateScene(0, 0, 854, 480);
		GameStage.world.updateScene(0, 0, 854, 480);
		assertFalse("the guard", items.contains(drop.guard));

		wolf.dropItems();
		Summoner next = lying(items);
		GameStage.world.updateScene(0, 0, 854, 480);
		assertTrue(hero.pendingPickups.contains(next));
		// release empties pendingPickups, as loading a new map needs.
		GameStage.world.release();
		assertTrue("a new map", hero.pendingPickups.isEmpty());
	}

	@Test
	public void theAiWalksToATargetOutOfReachStrikesOneInReachAndTheKingBelowHalfCasts() {
		wolf.setX(700);
		wolf.setY(300);
		hero.setX(550);
		hero.setY(300);
		wolf.aiController.update();
		assertEquals("seen: walk to him", 2, wolf.stateMachine.currentState);
		MoveTowardState walk = (MoveTowardState) wolf.getStateItem(2);
		// The walk target stops nearDistance to the hero's right, which is the side facing the
		// wolf.
		assertEquals(550 + wolf.nearDistance, walk.targetX);
		assertEquals(300, walk.targetY);
		hero.setX(660);
		wolf.aiController.update();
		assertEquals("in reach: strike", 8, wolf.stateMachine.currentState);
		wolf.setState(1);
		hero.setX(100);
		hero.setY(600);
		wolf.aiController.update();
		// Once the hero is out of sight the target is dropped, but the walk keeps the last x where
		// he was seen, 660.
		assertNull("out of sight", wolf.aiController.target);
		assertEquals("search where he was", 660, walk.targetX);

		MapActor king = (MapActor) GameStage.world.findSpriteById(4);
		hero.setX(king.getX() - 60);
		hero.setY(king.getY());
		king.hp = king.hpTotal / 3;
		// With hp at a third of the total, below half, each forced think (nextThink 0) must pick
		// either the skill state 7 or a strike 8. Up to 40 thinks are allowed for 7 to come up.
		for (int i = 0; i < 40 && king.stateMachine.currentState != 7; i++) {
			king.setState(1);
			king.aiController.nextThink = 0;
			king.aiController.update();
			assertTrue("" + king.stateMachine.currentState, king.stateMachine.currentState == 7 || king.stateMachine.currentState == 8);
		}
		assertEquals("skill 701", 7, king.stateMachine.currentState);
	}

	/** A slide turns to its destination first (execute, as a paint does), then moves to it. */
	@Test
	public void theSlideOfState40GoesAlongTheRowToItsDestinationOnEitherSide() {
		wolf.setX(700);
		wolf.setY(300);
		SlideAxisState slide = (SlideAxisState) wolf.getStateItem(40);
		for (int destination : new int[] {760, 640}) {
			slide.targetX = destination;
			slide.targetY = 300;
			wolf.setState(40);
			// Each round runs update and then execute, as one frame would, until the slide returns
			// to state 1.
			for (int i = 0; i < 100 && wolf.stateMachine.currentState == 40; i++) {
				wolf.update();
				wolf.execute();
			}
			assertEquals(destination, wolf.getX());
			assertEquals(300, wolf.getY());
			assertEquals(1, wolf.stateMachine.currentState);
		}
	}
}
