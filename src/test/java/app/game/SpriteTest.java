/*
 * Checks the sprite files the game loads: every action the hero's states and combo table name must
 * exist in "h001", and strikes hit a target only on their hit step, facing either way and within
 * reach. A second test edits the loaded wolf data in place so its strike frames repeat, then asks
 * both sprites whether they collide. The last test checks the template file's steps and that a
 * missing or non-animation file loads as null. Listeners registered during a test are cleared
 * after it.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.resource.ResourceCache;
import app.resource.SpriteData;

import com.brivira.ajqx.JywActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpriteTest {

	@Before
	public void start() {
		// Creates JywActivity before each test so the game's startup has run before any sprite
		// file is loaded.
		Robolectric.buildActivity(JywActivity.class).create();
	}

	@After
	public void clear() {
		// PacketSender's listeners are static, so without this clear they would carry over into
		// the next test.
		PacketSender.clearListeners();
	}

	/**
	 * Builds a sprite on the given action, placed at x with y fixed at 300, so two sprites differ
	 * only by x; it fails at once if the file lacks the action.
	 */
	private static Sprite at(String file, int action, int x) {
		Sprite sprite = new Sprite(Sprite.loadData(file));
		assertTrue(file + " action " + action, sprite.setAction(action));
		sprite.posX = x;
		sprite.posY = 300;
		return sprite;
	}

	@Test
	public void theHeroFileHasTheActionsOfEveryStateAndStrikesOnlyOnItsHitStep() {
		Player player = new Player();
		player.initState();
		Sprite hero = new Sprite(Sprite.loadData("h001"));
		assertEquals(3, hero.images.length);
		for (int i = 0; i < player.stateMachine.states.size(); i++) {
			short[] actions = ((ActorBehavior) player.stateMachine.states.elementAt(i)).actions;
			for (int k = 0; k < actions.length; k++) {
				assertTrue("action " + actions[k], hero.setAction(actions[k]));
			}
		}
		MoveTask combo = (MoveTask) player.getStateItem(8);
		for (int i = 0; i < combo.actionTable.length; i++) {
			assertTrue(hero.setAction(combo.actionTable[i][0]) && hero.setAction(combo.actionTable[i][1]));
		}
		// setAction returns false for an id the file lacks, and the sprite is left on its first
		// action, id 1.
		assertFalse("an unknown id falls back to the first action", hero.setAction(500));
		assertEquals(1, hero.getActionId());

		Sprite strike = at("h001", 41, 100);
		Sprite wolf = at("mon_b", 1, 140);
		// On the first frame of action 41 there is no collision box, so nothing is hit;
		// setFrame(2) reaches the hit step and the wolf 40 pixels away is hit, but not at 100
		// pixels.
		assertFalse(strike.hasCollisionBox());
		assertFalse(Sprite.checkCollision(strike, wolf));
		strike.setFrame(2);
		assertTrue(Sprite.checkCollision(strike, wolf));
		wolf.posX = 200;
		assertFalse("out of reach", Sprite.checkCollision(strike, wolf));
		// Action 42 faces left: at x 230 with the wolf at 200, the strike reaches back over it.
		Sprite back = at("h001", 42, 230);
		back.setFrame(2);
		assertTrue("facing left he strikes on his left", Sprite.checkCollision(back, wolf));
	}

	@Test
	public void aStrikeWhoseFramesRepeatHitsOnItsLaterStepsWhicheverSpriteIsAsked() {
		// The wolf's strikes as a file that holds their first two frames two steps each: the hit
		// frame, third of four, comes on step 5 of 6.
		SpriteData data = Sprite.loadData("mon_b");
		// The edits go into the cached SpriteData, so the sprites built below by loadData see
		// them. An action whose entry 5 (of 8 per action) is 1 gets its frame table doubled on the
		// first two frames and its entry 7 set to 6 steps.
		for (int a = 0; a < data.actionCount; a++) {
			if (data.actions[a * 8 + 5] == 1) {
				short f = data.actionFrames[a][1];
				data.frames[f][9] = 2;
				data.frames[f + 1][9] = 2;
				data.actionFrames[a] = new short[] {0, f, 0, f, 1, (short) (f + 1), 1, (short) (f + 1), 2, (short) (f + 2), 3, (short) (f + 3)};
				data.actions[a * 8 + 7] = 6;
			}
		}
		Sprite wolf = at("mon_b", 13, 100);
		Sprite hero = at("h001", 1, 140);
		// The answer is the same whichever of the two sprites the question is put to, and with an
		// explicit action id 12 as well.
		assertTrue(wolf.collidesWith(wolf, hero));
		assertTrue(wolf.collidesWithAction(wolf, (short) 12, hero));
		assertTrue("asked of the hero's sprite", hero.collidesWith(wolf, hero));
		assertTrue(hero.collidesWithAction(wolf, (short) 12, hero));
		hero.posX = 300;
		assertFalse("out of reach", wolf.collidesWith(wolf, hero));
		// The cache holds the edited data; releasing it makes any later load read the file afresh.
		ResourceCache.getInstance().release("mon_b");
	}

	@Test
	public void theTemplateFileHasElevenDigitStepsAndAMissingFileIsNull() {
		Sprite marks = new Sprite(Sprite.loadData(GameData.skill01ImageKey));
		// The template file must hold at least 11 steps on action 2, and actions 1 to 5 must all
		// be present.
		assertTrue(marks.getFrameCountForAction(2) >= 11);
		for (int id = 1; id <= 5; id++) {
			assertTrue(marks.setAction(id));
		}
		assertNotNull(Sprite.loadData(GameData.itemsImageKey));
		assertNull(Sprite.loadData("no_such_file"));
		// "tiles" exists as a shipped image, yet loadData still returns null because it is no
		// animation file.
		assertNull("an image is no animation file", Sprite.loadData("tiles"));
	}
}
