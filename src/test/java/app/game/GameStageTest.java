/*
 * Plays the shipped data through the real game loop, driving it only by keys, touches and frames
 * sent through GameHost. Each test starts from newGame, which caches the stage and hero statics,
 * and closes the welcome dialog when the test needs free movement. hold presses a key until a
 * condition holds or a frame limit runs out. bag turns the inventory into a string, so a save and
 * a continue can be compared. The host is stopped after each test.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.event.Event;
import app.item.ItemSlot;
import app.screen.ExitDialog;
import app.screen.TaskDialog;
import app.ui.BasePanel;
import app.ui.ListDialog;
import app.ui.OptionList;
import app.ui.PurchaseDialog;
import app.ui2.SaveStore;

import com.brivira.ajqx.GameHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The world's jobs on the shipped data: a new game on map 1 (the village, the elder is object 2,
 * the road east leads to map 2), talking, map scripts, map changes, save and continue.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStageTest {

	private GameHost host;

	private GameStage stage;

	private Player hero;

	@After
	public void end() {
		if (host != null) {
			host.stop();
		}
	}

	/** A new game, its first map loaded, the welcome still to come. */
	private void newGame() {
		host = GameHost.newGameOpening();
		stage = GameStage.instance;
		hero = GameStage.hero;
	}

	/**
	 * The result of until is ignored, so callers check the state themselves. The three frames
	 * after the release let the key-up take effect before the next step.
	 */
	private void hold(int key, java.util.function.BooleanSupplier until, int maxFrames) {
		host.down(key);
		host.until(until, maxFrames);
		host.up(key);
		host.frames(3);
	}

	@Test
	public void aNewGameShowsTheHeroOnTheFirstMapAndTheCameraFollowsHim() {
		newGame();
		assertEquals(1, GameStage.world.mapId);
		// until is used because the spawn position may take a few frames to apply.
		assertTrue("game.initGame puts him at 200,330", host.until(() -> hero.getX() == 200 && hero.getY() == 330, 20));
		assertEquals("h001", hero.animFile);
		host.closeWelcome();
		host.frames(2);
		// The pixel is read 12 px above the hero's feet, converted to screen space by subtracting
		// the camera scroll. The alpha byte is masked off before comparing with the body colour.
		int bodyY = hero.getY() - 12 - GameStage.camera.scrollY;
		assertEquals(0x2F5FD0, host.pixel(hero.getX() - GameStage.camera.scrollX, bodyY) & 0xffffff);
		// Walking down to y 600 forces the camera to scroll more than 130 px while keeping the
		// hero between 100 and 480 on screen.
		hold(KeyEvent.KEYCODE_DPAD_DOWN, () -> hero.getY() >= 600, 120);
		assertTrue(GameStage.camera.scrollY > 130);
		int screenY = hero.getY() - GameStage.camera.scrollY;
		assertTrue("hero on the screen at " + screenY, screenY > 100 && screenY < 480);
	}

	@Test
	public void theHeroTurnsWalksRunsFollowsATouchAndWallsStopHim() {
		newGame();
		host.closeWelcome();
		assertEquals(49, hero.stateMachine.pendingCommand);
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		host.frames(3);
		assertEquals("the first press only turns", 200, hero.getX());
		// pendingCommand goes from 49 to 32 while x stays 200: a single press only records the new
		// facing.
		assertEquals(32, hero.stateMachine.pendingCommand);
		// The condition is never true, so the key is held for the full 40 frames. That ends at the
		// wall near x 44, within 12 px.
		hold(KeyEvent.KEYCODE_DPAD_LEFT, () -> false, 40);
		assertEquals("the wall of column 0 stops him", 44, hero.getX(), 12);
		// A tap followed at once by a hold counts as a double press, which puts the hero in state
		// 3.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.down(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.frames(2);
		assertEquals("a double press runs", 3, hero.stateMachine.currentState);
		host.up(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(host.until(() -> hero.stateMachine.currentState == 1, 60));
		int x = hero.getX();
		int y = hero.getY();
		int screenX = x - GameStage.camera.scrollX;
		int screenY = y - GameStage.camera.scrollY;
		// The touch lands 120 px below the hero on screen and is released once he has moved 40 px
		// down. His unchanged x shows he walked straight toward it.
		host.touch(android.view.MotionEvent.ACTION_DOWN, screenX, screenY + 120);
		host.until(() -> hero.getY() > y + 40, 40);
		host.touch(android.view.MotionEvent.ACTION_UP, screenX, screenY + 120);
		assertTrue("he walks toward the touch", hero.getY() > y + 40);
		assertEquals(x, hero.getX());
		assertTrue("and stops when it ends", host.until(() -> hero.stateMachine.currentState == 1, 60));
		int stopped = hero.getY();
		// Ten further frames with no change show that ending the touch stops him for good.
		host.frames(10);
		assertEquals(stopped, hero.getY());
	}

	@Test
	public void fireNearTheElderOrATapOnHimRunsHisScript() {
		newGame();
		host.closeWelcome();
		// Walking right to x 370 brings him beside the elder, who stands at x 416.
		hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> hero.getX() >= 370, 80);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.until(() -> host.top() instanceof PurchaseDialog, 60));
		// While the script runs, the stage is in state 4 and shows the letterbox.
		assertEquals(4, stage.state);
		assertTrue(stage.letterbox);
		// Each confirm advances the script in turn: greeting, option list, first choice, then the
		// task dialog for id 31.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue("the greeting's wait ended: his menu", host.until(() -> host.top() instanceof OptionList, 60));
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue("the first choice runs", host.until(() -> host.top() instanceof PurchaseDialog, 60));
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.until(() -> host.top() instanceof TaskDialog, 60));
		assertEquals(31, stage.dataStore.currentId);
		host.key(KeyEvent.KEYCODE_BACK);
		// Back closes the task dialog, and the script must finish, leaving nothing on top.
		assertTrue(host.until(() -> host.top() == null && !stage.inScript, 60));
		MapObject elder = GameStage.world.findSpriteById(2);
		host.frames(10);
		// The tap is aimed 20 px above the elder's position, in screen coordinates.
		host.tap(elder.getX() - GameStage.camera.scrollX, elder.getY() - 20 - GameStage.camera.scrollY);
		assertTrue("a tap talks too", host.until(() -> host.top() instanceof PurchaseDialog, 60));
	}

	@Test
	public void aDialogWaitEndsOnItsOwnReplyOnly() {
		newGame();
		assertTrue(host.until(() -> host.top() instanceof PurchaseDialog, 100));
		// A foreign type-1 message sent during the welcome dialog must not end its wait. After 40
		// frames the script is still running, and only the confirm key releases it.
		Event message = new Event();
		message.setType(1);
		message.put("old", "5");
		message.dispatch();
		host.frames(40);
		assertTrue("a message's reply leaves the dialog's wait", stage.inScript);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.until(() -> !stage.inScript, 60));
	}

	@Test
	public void mapScriptsRunOnEnteringAndOnTheirTimer() {
		newGame();
		// mainVar 1 and firstLevel 1 come from the map's onInit, and the welcome dialog comes from
		// onShow.
		assertEquals("onInit", 1, stage.mainVar);
		assertTrue("onShow", host.until(() -> host.top() instanceof PurchaseDialog, 100));
		assertEquals(1, GameStage.firstLevel);
		host.closeWelcome();
		MapActor elder = (MapActor) GameStage.world.findSpriteById(2);
		// The elder's current pendingCommand is recorded, so a change within 300 frames proves the
		// onTime script ran.
		int way = elder.stateMachine.pendingCommand;
		assertTrue("onTime turns the elder", host.until(() -> elder.stateMachine.pendingCommand != way, 300));
		assertEquals(1, stage.scriptValue);
	}

	@Test
	public void theRoadEastLeadsToMapTwoAndTheRoadWestBack() {
		newGame();
		host.closeWelcome();
		// The spot 1150,400 lies just west of the east road trigger, whose left edge is at 1216.
		hero.setX(1150);
		hero.setY(400);
		// stage.mapId changes first; loadProgress reaching 100 with world.mapId 2 confirms the new
		// map is in.
		hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> stage.mapId == 2, 60);
		assertTrue(host.until(() -> stage.loadProgress >= 100 && GameStage.world.mapId == 2, 200));
		assertEquals(120, hero.getX());
		assertEquals(330, hero.getY());
		assertEquals(2, stage.mainVar);
		// The single press turns him west; the hold then walks him onto the west road. He comes
		// back at the same 1150,400 and faces the way he turned (32).
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		hold(KeyEvent.KEYCODE_DPAD_LEFT, () -> stage.mapId == 1, 60);
		assertTrue(host.until(() -> stage.loadProgress >= 100 && GameStage.world.mapId == 1, 200));
		assertEquals(1150, hero.getX());
		assertEquals(400, hero.getY());
		assertEquals(32, hero.stateMachine.pendingCommand);
	}

	@Test
	public void continueRestoresTheSavedMapPlaceStatsAndBag() {
		newGame();
		host.closeWelcome();
		hero.setX(1150);
		hero.setY(400);
		hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> stage.mapId == 2, 60);
		assertTrue(host.until(() -> stage.loadProgress >= 100 && GameStage.world.mapId == 2, 200));
		// Changes made after the map change, so the save must capture them.
		hero.addExp(150);
		hero.coin = 345;
		hero.useItem(ItemSlot.loadItem("112"), 1, 2);
		// Back, down and two confirms save from the system menu, as in the system-menu test.
		host.key(KeyEvent.KEYCODE_BACK);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.frames(5);
		int level = hero.level, exp = hero.exp, hp = hero.hp;
		String bag = bag(hero);

		// The values are read from the hero before the restart, then compared with the continued
		// game's hero.
		host = GameHost.restart(host);
		assertEquals("continue comes first", 1, host.toMenu(KeyEvent.KEYCODE_MENU).menuIndex);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.until(() -> GameStage.instance != null && GameStage.instance.loadProgress >= 100, 300));
		Player back = GameStage.hero;
		assertEquals(2, GameStage.world.mapId);
		assertEquals(120, back.getX());
		assertEquals(330, back.getY());
		// 150 experience on top of a new game gives level 2.
		assertEquals(2, level);
		assertEquals(level, back.level);
		assertEquals(exp, back.exp);
		assertEquals(hp, back.hp);
		assertEquals(345, back.coin);
		// The bag holds the new-game items plus the used "112" with a count of 1.
		assertEquals("2301x10 2401x10 1711x2 1701x10 112x1 ", bag);
		assertEquals(bag, bag(back));
		assertEquals("111", back.equipSlot1.id);
		assertNotNull(back.animator);
	}

	@Test
	public void theSystemMenuSavesGivesSuppliesAndAsksBeforeExit() {
		newGame();
		host.closeWelcome();
		// No record exists under the scene key before the first save.
		SaveStore.open();
		assertNull(SaveStore.readRecord(GameStage.sceneKey));
		SaveStore.close();
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(host.top() instanceof ListDialog);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("存档成功!", BasePanel.tipText);
		SaveStore.open();
		assertNotNull(SaveStore.readRecord(GameStage.sceneKey));
		SaveStore.close();

		// Three downs select the supplies entry; the bag then gains one each of 2301 and 2401,
		// taking both from 10 to 11.
		host.key(KeyEvent.KEYCODE_BACK);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("成功购买补给道具!", BasePanel.tipText);
		assertEquals("2301x11 2401x11 1711x2 1701x10 ", bag(hero));

		host.key(KeyEvent.KEYCODE_BACK);
		// One step up from the first entry, then two confirms, opens the exit prompt instead of
		// quitting.
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue("the exit prompt", host.top() instanceof ExitDialog);
	}

	/**
	 * Each slot is listed as id x count with a trailing space, in inventory order. Equal strings
	 * therefore mean the same items, counts and order.
	 */
	private static String bag(Player hero) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < hero.inventory.size(); i++) {
			ItemSlot slot = (ItemSlot) hero.inventory.elementAt(i);
			text.append(slot.item.id).append('x').append(slot.count).append(' ');
		}
		return text.toString();
	}
}
