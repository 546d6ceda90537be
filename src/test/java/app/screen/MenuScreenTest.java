/*
 * Drives the in-game menu of a fresh game through GameHost with real key presses and taps. It
 * reads the menu's layout fields to aim taps and to sample pixels of the painted frame. Each test
 * starts its own game in start(), keeps the hero in a field and stops the host afterwards, so
 * statics from one game do not reach the next. The shop, mall and bag tests check coins, stack
 * counts and bag size after each purchase path, including refusals when coins or room run short.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import app.game.GameStage;
import app.game.Item;
import app.game.Player;
import app.item.ItemSlot;
import app.ui.BasePanel;
import app.ui.ItemActionMenu;
import app.ui.ListDialog;
import app.ui.PurchaseDialog;
import app.ui.TradeDialog;

import com.brivira.ajqx.GameHost;
import com.game.GameConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The in-game menu on a new game: its tabs, the character, task and map pages, the shop, the
 * item mall and the bag's expansion.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuScreenTest {

	/**
	 * Android key codes under short names, as the game maps them: MENU is the left soft key, BACK
	 * the right one, and FIRE the centre key.
	 */
	private static final int UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN,
			LEFT = KeyEvent.KEYCODE_DPAD_LEFT, RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT, FIRE = KeyEvent.KEYCODE_DPAD_CENTER,
			MENU = KeyEvent.KEYCODE_MENU, BACK = KeyEvent.KEYCODE_BACK;

	/**
	 * Set by start(); end() stops it only if a test got that far.
	 */
	private GameHost host;

	private Player hero;

	@After
	public void end() {
		if (host != null) {
			host.stop();
		}
	}

	/** A new game with the greeting closed. */
	private void start() {
		// newGame has already answered the sound prompt and closed the welcome dialog, so the
		// stage is idle on map 1.
		host = GameHost.newGame();
		hero = GameStage.hero;
	}

	/** The left soft key opens the menu on its first page. */
	private MenuScreen menu() {
		host.key(MENU);
		return (MenuScreen) host.top();
	}

	private void keys(int... codes) {
		for (int code : codes) {
			host.key(code);
		}
	}

	/**
	 * Drops the alpha byte so that colours compare as 0xRRGGBB.
	 */
	private int rgb(int x, int y) {
		return host.pixel(x, y) & 0xffffff;
	}

	@Test
	public void tabsTurnByKeysAndTapsBackClosesAndTheFirstPageShowsTheHero() {
		start();
		// With hp at half of hpTotal, the bar is red up to its middle. The sample 90 px into the
		// bar must be red and the one at 110 px must not be, so the bar is about 200 px wide.
		hero.hp = hero.hpTotal / 2;
		MenuScreen menu = menu();
		host.frames(1);
		assertEquals(0, menu.currentPage);
		assertEquals("the level digit (ui_n02) beside the level icon", 0xC0392B,
				rgb(menu.contentX + menu.hpIconWidth - menu.levelDigitWidth + 3, menu.contentY + 3));
		int barX = menu.contentX + menu.hpIconWidth + menu.levelDigitWidth;
		int barY = menu.contentY + menu.hpIconStep * 2 + 16 - menu.hpBarHeight / 2;
		assertEquals("half the hp bar is filled", 0xE74C3C, rgb(barX + 90, barY));
		assertNotEquals(0xE74C3C, rgb(barX + 110, barY));

		keys(RIGHT);
		assertEquals(1, menu.currentPage);
		keys(LEFT, LEFT);
		// From page 1, two steps left pass page 0 and wrap to the last tab, page 4.
		assertEquals("left wraps to the shop", 4, menu.currentPage);
		// Tabs sit tabNormalWidth + 2 apart, so this aims 10 px into the tab at index 2.
		host.tap(menu.tabStartX + (menu.tabNormalWidth + 2) * 2 + 10, menu.tabY + 10);
		assertEquals(2, menu.currentPage);
		// The left arrow lies just left of the first tab; its centre is half an arrow width before
		// tabStartX.
		host.tap(menu.tabStartX - menu.tabArrowWidth / 2, menu.tabY + menu.tabNormalHeight / 2);
		assertEquals("the left arrow", 1, menu.currentPage);
		keys(BACK);
		assertNull(host.top());
		// Closing the menu returns the hero to state 1.
		assertEquals(1, hero.stateMachine.currentState);
	}

	@Test
	public void theTaskPageShowsTheTaskTheEldersNoticeGave() {
		start();
		MenuScreen menu = menu();
		keys(RIGHT, RIGHT);
		String first = menu.taskText[0];
		keys(BACK);
		// The hero walks east to x 370, where fire starts a scripted talk. It shows dialog, option
		// list, dialog and then the task, one fire each.
		host.down(RIGHT);
		host.until(() -> hero.getX() >= 370, 80);
		host.up(RIGHT);
		host.frames(3);
		host.key(FIRE);
		assertTrue(host.until(() -> host.top() instanceof PurchaseDialog, 60));
		host.key(FIRE);
		assertTrue(host.until(() -> host.top() instanceof app.ui.OptionList, 60));
		host.key(FIRE);
		assertTrue(host.until(() -> host.top() instanceof PurchaseDialog, 60));
		host.key(FIRE);
		assertTrue(host.until(() -> host.top() instanceof TaskDialog, 60));
		keys(BACK);
		assertTrue(host.until(() -> host.top() == null && !GameStage.instance.inScript, 60));
		menu = menu();
		keys(RIGHT, RIGHT);
		// After the talk the data store's current task is 31, and the task page shows its first
		// page of text instead of the earlier one.
		assertEquals(31, GameStage.instance.dataStore.currentId);
		assertEquals(GameStage.instance.dataStore.getPageText()[0], menu.taskText[0]);
		assertNotEquals(first, menu.taskText[0]);
	}

	@Test
	public void theMapMarksTheHerosPlaceAndScrollsByHeldKeysAndArrowTaps() {
		start();
		MenuScreen menu = menu();
		host.tap(menu.tabStartX + (menu.tabNormalWidth + 2) * 3 + 10, menu.tabY + 10);
		assertEquals(3, menu.currentPage);
		host.frames(1);
		int place = 0;
		// Finds the entry of mapLinks whose third value is the current map id 1; its first two
		// values are the column and row on the map page.
		while (GameConfig.mapLinks[place][2] != 1) {
			place++;
		}
		// Rows are cellHeight + 10 apart and columns cellWidth apart. The sample sits at half the
		// name width and half the cell height, where the marker is painted.
		assertEquals("the marker (ui_ctx) on map 1's place", 0xE74C3C,
				rgb(menu.mapOffsetX + GameConfig.mapLinks[place][0] * menu.cellWidth + GameConfig.nameTextWidth / 2,
						menu.mapOffsetY + GameConfig.mapLinks[place][1] * (menu.cellHeight + 10) + menu.cellHeight / 2));
		assertFalse(menu.showUpArrow);

		int y = menu.mapOffsetY;
		host.down(DOWN);
		host.frames(8);
		host.up(DOWN);
		// 8 held frames must scroll at least 75 px (5 × 15), which allows a few frames before the
		// scrolling starts.
		assertTrue("held down scrolls on", menu.mapOffsetY <= y - 5 * 15);
		y = menu.mapOffsetY;
		host.frames(4);
		// Four more frames after release leave the offset unchanged.
		assertEquals("and stops with the key", y, menu.mapOffsetY);
		assertTrue(menu.showUpArrow);

		host.tap(menu.vertArrowX + 5, menu.upArrowY + 5);
		assertTrue("the up arrow's tap", menu.mapOffsetY > y);
		int x = menu.mapOffsetX;
		host.touch(MotionEvent.ACTION_DOWN, menu.rightArrowX + 5, menu.horizArrowY + 5);
		host.frames(4);
		host.touch(MotionEvent.ACTION_UP, menu.rightArrowX + 5, menu.horizArrowY + 5);
		// Holding the arrow by touch for 4 frames scrolls at least 45 px (3 × 15), as a held key
		// does.
		assertTrue("a held right arrow", menu.mapOffsetX <= x - 3 * 15);
	}

	@Test
	public void theShopSellsItsItemsThroughTheTradeDialog() {
		start();
		// MENU opens page 0; LEFT wraps to the shop, page 4; DOWN enters its grid at cell 0.
		keys(MENU, LEFT, DOWN);
		MenuScreen shop = (MenuScreen) host.top();
		assertEquals("2301 2401 1001 1701 112 212 ", ids(shop));
		keys(FIRE);
		ItemActionMenu item = (ItemActionMenu) host.top();
		keys(DOWN, FIRE);
		TradeDialog buy = (TradeDialog) host.top();
		keys(LEFT);
		// The amount starts at 1, and one step below it wraps to the maximum, 100.
		assertEquals("below 1 the amount wraps to 100", 100, buy.count);
		// From 100, RIGHT wraps to 1, then goes to 2 and 3.
		keys(RIGHT, RIGHT, RIGHT);
		assertEquals(3, buy.count);
		keys(FIRE);
		// Three of the first item cost 60 and the hero has 12, so the buy is refused and no coin
		// is taken.
		assertEquals("12 coins for 60", "银两不足!", BasePanel.tipText);
		assertEquals(12, hero.coin);

		keys(MENU);
		hero.coin = 500;
		keys(FIRE, RIGHT, FIRE);
		assertEquals("购买成功!", BasePanel.tipText);
		// The hero buys two at 20 each, 500 − 40 = 460, and the first bag stack of 2301 grows from
		// 10 to 12.
		assertEquals(460, hero.coin);
		assertEquals(12, ((ItemSlot) hero.inventory.firstElement()).count);

		keys(MENU);
		while (hero.inventory.size() < hero.maxItems) {
			hero.useItem(ItemSlot.loadItem("212"), 1, 2);
		}
		keys(FIRE, FIRE);
		// With every bag cell taken, one more 2301 still goes onto its stack: 460 − 20 = 440.
		assertEquals("a full bag still tops up a stack", 440, hero.coin);
		// The steps walk to item 112, which has no stack in the bag, and try to buy it. The bag is
		// full, so the buy is refused and the coins stay at 440.
		keys(MENU, BACK, RIGHT, RIGHT, RIGHT, RIGHT, FIRE, DOWN, FIRE, FIRE);
		assertEquals("112", ((ItemActionMenu) host.top()).item.id);
		assertEquals("包裹已满!", BasePanel.tipText);
		assertEquals(440, hero.coin);
	}

	@Test
	public void anEmptyShopCellPastTheListOpensNothingByTapOrKey() {
		start();
		keys(MENU, LEFT, DOWN);
		MenuScreen shop = (MenuScreen) host.top();
		// Cells are slotWidth + 18 apart, so this taps cell 7. The list holds only 6 items, at
		// cells 0 to 5. The first tap selects the cell, and a second tap on a filled cell would
		// open its item menu.
		int x = shop.gridStartX + (shop.slotWidth + 18) * 7 + 5, y = shop.gridStartY + 5;
		host.tap(x, y).tap(x, y);
		assertEquals(7, shop.shopIndex);
		assertEquals("no item menu", shop, host.top());
		// From cell 7, two steps left and one right end on cell 6, which is also empty, so fire
		// opens nothing.
		keys(LEFT, LEFT, RIGHT, FIRE);
		assertEquals(6, shop.shopIndex);
		assertEquals(shop, host.top());
	}

	@Test
	public void theMallGrantsItsItemsAndOnlyAPaidBagGrowsAndScrolls() {
		start();
		// From the stage, these keys reach the mall, page 5.
		keys(BACK, DOWN, DOWN, FIRE);
		MenuScreen mall = (MenuScreen) host.top();
		assertEquals(5, mall.currentPage);
		assertEquals("2302 1711 113 412 ", ids(mall));
		keys(FIRE, DOWN, FIRE);
		assertTrue(host.top() instanceof PurchaseDialog);
		keys(MENU);
		assertEquals("购买成功!", BasePanel.tipText);
		assertEquals("2302", ((ItemSlot) hero.inventory.lastElement()).item.id);
		// A mall item is granted with no coins taken, so the hero keeps 12.
		assertEquals(12, hero.coin);
		keys(MENU, BACK, BACK);
		assertNull(host.top());

		MenuScreen bag = menu();
		// On the bag page, two steps left from cell 0 reach an empty cell, whose fire offers the
		// bag's expansion.
		keys(RIGHT, DOWN, LEFT, LEFT, FIRE);
		assertTrue("an empty cell offers more room", host.top() instanceof ListDialog);
		keys(FIRE);
		assertTrue(host.top() instanceof PurchaseDialog);
		keys(MENU);
		// Without a paid order, closing the purchase leaves the bag at 12 cells.
		assertEquals("not paid", 12, hero.maxItems);
		host.frames(30);
		keys(FIRE, FIRE);
		// Once succeedNextOrder has been called, the same steps end with the bag at 90 cells.
		mm.purchasesdk.b_2.succeedNextOrder();
		keys(MENU);
		assertEquals(90, hero.maxItems);
		assertTrue("the bag's scroll bar", bag.scrollBar.pageCount > 0);

		while (hero.inventory.size() < hero.maxItems) {
			hero.useItem(ItemSlot.loadItem("212"), 1, 2);
		}
		keys(RIGHT, RIGHT);
		assertEquals(0, bag.selectedIndex);
		// 8 cells to a row, so each DOWN adds 8. Once the cursor passes row 0, the view keeps its
		// row as the lower of the two shown: on row 3 the offset is 2 × (slotHeight + 10).
		for (int row = 1; row < 12; row++) {
			keys(DOWN);
			assertEquals(row * 8, bag.selectedIndex);
			assertEquals("the cursor's row stays the lower one shown", Math.max(0, row - 1) * (bag.slotHeight + 10),
					bag.gridY - bag.scrollOffset);
		}
		// 90 cells make 12 rows, 0 to 11. Row 11 starts at cell 88, so DOWN there stays put.
		keys(DOWN);
		assertEquals(88, bag.selectedIndex);
		// UP goes to row 10 at cell 80. The view does not move, and row 9 stays on top, at 9 rows
		// of offset.
		keys(UP);
		assertEquals(80, bag.selectedIndex);
		assertEquals(9 * (bag.slotHeight + 10), bag.gridY - bag.scrollOffset);
	}

	/**
	 * Item ids of the page's list, each followed by a space, in list order.
	 */
	private static String ids(MenuScreen shop) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < shop.itemList.size(); i++) {
			text.append(((Item) shop.itemList.elementAt(i)).id).append(' ');
		}
		return text.toString();
	}
}
