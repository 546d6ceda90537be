/*
 * Drives the item menu of the bag page in a fresh game: use, bind to the heal slot, sell, discard,
 * equip and unequip. Each action runs only after its yes/no question is answered yes. Every step
 * checks the tip text, the hero's hp, coins, ap or worn items, and the bag's stacks in order,
 * built by bag(). tipGone() dismisses each tip before the next keys, because a tip takes the next
 * key.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.game.GameStage;
import app.game.Player;
import app.item.ItemSlot;
import app.screen.MenuScreen;

import com.brivira.ajqx.GameHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The bag page's item actions on a new game's bag (2301x10, 2401x10, 1711x2, 1701x10; the
 * starting set 111, 211, 311, 411 worn), each after its yes/no question.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemActionMenuTest {

	private static final int UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN,
			LEFT = KeyEvent.KEYCODE_DPAD_LEFT, RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT, FIRE = KeyEvent.KEYCODE_DPAD_CENTER;

	private GameHost host;

	private Player hero;

	@After
	public void end() {
		if (host != null) {
			host.stop();
		}
	}

	/** A new game with the greeting closed; the menu's bag page entered at cell 0. */
	private MenuScreen bag() {
		host = GameHost.newGame();
		hero = GameStage.hero;
		// MENU opens page 0, RIGHT turns to the bag page, DOWN enters its grid.
		keys(KeyEvent.KEYCODE_MENU, RIGHT, DOWN);
		return (MenuScreen) host.top();
	}

	private void keys(int... codes) {
		for (int code : codes) {
			host.key(code);
		}
	}

	/** A tip takes the next key; the left soft key has no other use on the bag page. */
	private void tipGone() {
		host.key(KeyEvent.KEYCODE_MENU);
		assertNull(BasePanel.tipText);
	}

	@Test
	public void aBagItemIsUsedBoundSoldAndDiscarded() {
		MenuScreen menu = bag();
		hero.hp = 100;
		keys(FIRE);
		ItemActionMenu actions = (ItemActionMenu) host.top();
		// The action ids are listed in the menu's order; the first, 6, closes it.
		assertArrayEquals("close, use, bind, sell, discard", new int[] {6, 1, 3, 8, 4}, actions.actions);
		// The first DOWN and FIRE choose use; the second DOWN and FIRE answer no, which leaves the
		// menu open and hp unchanged.
		keys(DOWN, FIRE, DOWN, FIRE);
		assertSame("no leaves the item alone", actions, host.top());
		assertEquals(100, hero.hp);
		keys(FIRE, FIRE);
		assertEquals("使用成功!", BasePanel.tipText);
		assertSame(menu, host.top());
		// 2301 heals 30% of hpTotal, and its stack drops from 10 to 9.
		assertEquals(100 + hero.hpTotal * 30 / 100, hero.hp);
		assertEquals("2301x9 2401x10 1711x2 1701x10 ", bag(hero));

		tipGone();
		keys(FIRE, DOWN, DOWN, FIRE, FIRE);
		assertEquals("绑定成功!", BasePanel.tipText);
		assertEquals("2301", hero.healPotion.item.id);
		// Puts 2302 ×5 in the bag.
		hero.useItem(ItemSlot.loadItem("2302"), 5, 3);
		tipGone();
		// Binding 2301 took its stack out of the bag, leaving 2401, 1711, 1701 and 2302, so cell 3
		// is 2302. Binding it sends the 2301 stack back to the end.
		keys(RIGHT, RIGHT, RIGHT, FIRE, DOWN, DOWN, FIRE, FIRE);
		assertEquals("2302", hero.healPotion.item.id);
		assertEquals("the heal slot's 2301 went back", "2401x10 1711x2 1701x10 2301x9 ", bag(hero));

		tipGone();
		// Back at cell 0 (2401), the fourth entry sells.
		keys(LEFT, LEFT, LEFT, FIRE, DOWN, DOWN, DOWN, FIRE);
		TradeDialog sell = (TradeDialog) host.top();
		keys(LEFT);
		assertEquals("below 1 the amount wraps to the stack", 10, sell.count);
		// From 10, RIGHT wraps to 1 and then goes to 2.
		keys(RIGHT, RIGHT);
		assertEquals(2, sell.count);
		keys(FIRE);
		// Two sold at 8 each give 16, so coins go from 12 to 28 and the stack from 10 to 8.
		assertEquals("获得16银两!", BasePanel.tipText);
		assertEquals(12 + 16, hero.coin);
		assertSame(menu, host.top());
		assertEquals("2401x8 1711x2 1701x10 2301x9 ", bag(hero));

		tipGone();
		// UP from close wraps to the last entry, discard, and the whole stack of 8 leaves the bag.
		keys(FIRE, UP, FIRE, FIRE);
		assertEquals("丢弃成功!", BasePanel.tipText);
		assertEquals("1711x2 1701x10 2301x9 ", bag(hero));
	}

	@Test
	public void equipmentIsWornFromItsLevelOnAndTakenOffWhileTheBagHasRoom() {
		MenuScreen menu = bag();
		hero.useItem(ItemSlot.loadItem("112"), 1, 2);
		// Cell 4 holds the 112 just added.
		keys(RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
		assertArrayEquals("close, equip, sell, discard", new int[] {6, 2, 8, 4}, ((ItemActionMenu) host.top()).actions);
		keys(DOWN, FIRE, FIRE);
		assertEquals("112 needs level 3", "级别不足!", BasePanel.tipText);
		assertEquals("111", hero.equipSlot1.id);

		tipGone();
		// Two turns bring the hero from level 1 to level 3, which 112 needs.
		hero.advanceTurns(2);
		assertEquals(3, hero.level);
		int ap = hero.ap;
		keys(FIRE, DOWN, FIRE, FIRE);
		assertEquals("装备成功!", BasePanel.tipText);
		assertEquals("112", hero.equipSlot1.id);
		// The swap trades the sword of 6 for the sword of 14, so ap rises by 8, and the old 111
		// goes to the end of the bag.
		assertEquals("the sword of 14 for the one of 6", ap + 8, hero.ap);
		assertEquals("2301x10 2401x10 1711x2 1701x10 111x1 ", bag(hero));

		tipGone();
		// Four steps up from cell 4 leave the bag grid for the worn items, where slot 1 is
		// selected.
		keys(UP, UP, UP, UP, FIRE);
		assertSame(hero.equipSlot1, menu.selectedItem);
		assertArrayEquals("close, unequip", new int[] {6, 5}, ((ItemActionMenu) host.top()).actions);
		while (hero.inventory.size() < hero.maxItems) {
			hero.useItem(ItemSlot.loadItem("212"), 1, 2);
		}
		keys(DOWN, FIRE, FIRE);
		assertEquals("包裹栏位不足!", BasePanel.tipText);
		assertEquals("112", hero.equipSlot1.id);

		tipGone();
		ItemSlot.removeAt(0);
		keys(FIRE, DOWN, FIRE, FIRE);
		assertEquals("卸载成功!", BasePanel.tipText);
		assertNull(hero.equipSlot1);
		// Unequipping removes the 14 of 112 from ap + 8, which leaves ap − 6, and 112 joins the
		// bag's end.
		assertEquals(ap - 6, hero.ap);
		assertEquals("112", ((ItemSlot) hero.inventory.lastElement()).item.id);
	}

	/**
	 * Each stack as id, "x", count, followed by a space, in bag order.
	 */
	static String bag(Player hero) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < hero.inventory.size(); i++) {
			ItemSlot slot = (ItemSlot) hero.inventory.elementAt(i);
			text.append(slot.item.id).append('x').append(slot.count).append(' ');
		}
		return text.toString();
	}
}
