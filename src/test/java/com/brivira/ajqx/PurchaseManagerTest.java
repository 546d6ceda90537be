/*
 * Drives PurchaseManager.current through orders and checks their effects. Each test starts a
 * GameHost, places orders with buyProduct, and idles the host so the result is delivered. It then
 * reads the latest toast, the hero's fields, the prefs and MidletBridge values, and SdkAgent's
 * event count. One test checks the order the game places by itself at level six and its two-second
 * throttle. The other checks every product's grant and reloads the save after a restart. The
 * @After hook stops whichever host the field holds last, including one replaced by
 * GameHost.restart.
 */
package com.brivira.ajqx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.game.GameStage;
import app.game.MapActor;
import app.game.Player;

import com.xiaoao.sdk.SdkAgent;

import de.enough.polish.android.midlet.MidletBridge;

import mm.purchasesdk.b_2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Billing through the stand-in, which answers every order as not paid unless the test itself
 * calls b_2.succeedNextOrder(): its set-up at start, the full-game activation the game asks for,
 * and what a paid order of each product grants and the save keeps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseManagerTest {

	/**
	 * Built from the same b_2.a lookup the code uses, so the test follows that text instead of
	 * hard-coding it.
	 */
	private static final String NOT_PAID = "订购结果：" + b_2.a(b_2.ORDER_FAILED);

	private GameHost host;

	@After
	public void end() {
		// The field stays null if GameHost.start or newGame threw before the assignment.
		if (host != null) {
			host.stop();
		}
	}

	@Test
	public void theBillingSetUpAtStartIsShownAsAToast() {
		host = GameHost.start();
		assertEquals("初始化：初始化结果：" + b_2.a(b_2.INIT_OK), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fromLevelSixTheGameAsksToBuyItNotPaidNothingIsGrantedAndItAsksAgainAfterTwoSeconds() {
		host = GameHost.newGame();
		Player hero = GameStage.hero;
		// An unpaid order must add no events, so the count before it is the baseline.
		int events = SdkAgent.getEventCount();
		// The order is expected on reaching level 6, so the toast count is taken at level 5, just
		// before it.
		while (hero.level < 5) {
			levelUp(hero);
		}
		// Two frames let the game handle the level change before any count is read.
		host.frames(2);
		int toasts = ShadowToast.shownToastCount();
		levelUp(hero);
		host.frames(2);
		// The two-second window is measured from here, just after the first order's result.
		long asked = System.currentTimeMillis();
		assertEquals(6, hero.level);
		assertEquals("game_jh", PurchaseManager.currentProductId);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(NOT_PAID, ShadowToast.getTextOfLatestToast());
		assertEquals(0, PurchaseManager.current.prefs.getInt("jhspf_wz", 0));
		assertFalse(PurchaseManager.current.doubleExpFlag);
		assertEquals(events, SdkAgent.getEventCount());

		// Level 7 arrives well inside two seconds, so the throttle must keep the toast count
		// unchanged.
		levelUp(hero);
		host.frames(2);
		assertTrue(System.currentTimeMillis() - asked < 2000);
		assertEquals("no order within two seconds", toasts + 1, ShadowToast.shownToastCount());
		// Waits past 2100 ms, a 100 ms margin over the throttle, for at most 60 frames.
		host.until(() -> System.currentTimeMillis() - asked > 2100, 60);
		levelUp(hero);
		host.frames(2);
		// Level 8 confirms each levelUp call gave exactly one level.
		assertEquals(8, hero.level);
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals(0, PurchaseManager.current.prefs.getInt("jhspf_wz", 0));
	}

	@Test
	public void aPaidOrderGrantsItsProductAndTheSaveKeepsItAnOrderNotPaidGrantsNothing() {
		host = GameHost.newGame();
		Player hero = GameStage.hero;
		int coin = hero.coin, level = hero.level, events = SdkAgent.getEventCount();
		// succeedNextOrder was not called, so this order comes back unpaid.
		PurchaseManager.current.buyProduct("cash");
		host.idle();
		assertEquals(NOT_PAID, ShadowToast.getTextOfLatestToast());
		assertEquals(coin, hero.coin);
		assertEquals(0, MidletBridge.f.getInt("cash", 0));
		assertEquals(events, SdkAgent.getEventCount());

		// Each grant is checked both on the live object and in its stored value, so the restart
		// below can prove the save.
		buy("game_jh");
		assertTrue(PurchaseManager.current.doubleExpFlag);
		assertEquals(100000, PurchaseManager.current.prefs.getInt("jhspf_wz", 0));
		buy("cash");
		assertEquals(coin + 20000, hero.coin);
		assertEquals(coin + 20000, MidletBridge.f.getInt("cash", 0));
		buy("kuchong");
		assertEquals(90, hero.maxItems);
		assertEquals(90, MidletBridge.g.getInt("ispaybg", 0));
		buy("doubleH");
		assertTrue(hero.autoMode);
		assertTrue(MidletBridge.g.getBoolean("isDoubleExp", false));
		// The hero is hit by sprite 2 until hp drops, for at most 40 frames, so that the life
		// product has something to restore.
		MapActor elder = (MapActor) GameStage.world.findSpriteById(2);
		assertTrue(host.until(() -> {
			hero.attackBy(elder);
			return hero.hp < hero.hpTotal;
		}, 40));
		buy("life");
		assertEquals("您已成功复活!", ShadowToast.getTextOfLatestToast());
		assertEquals(hero.hpTotal, hero.hp);
		buy("sj_level");
		assertEquals(level + 5, hero.level);
		// Six paid products, one event each. The unpaid order added none.
		assertEquals(events + 6, SdkAgent.getEventCount());
		int hp = hero.hp;

		// After the restart, CENTRE on the menu continues the saved game. Loading ends when
		// loadProgress reaches 100.
		host = GameHost.restart(host);
		host.toMenu(KeyEvent.KEYCODE_MENU);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.until(() -> GameStage.instance != null && GameStage.instance.loadProgress >= 100, 300));
		Player back = GameStage.hero;
		assertEquals(coin + 20000, back.coin);
		assertEquals(90, back.maxItems);
		assertEquals(level + 5, back.level);
		assertEquals(hp, back.hp);
		assertTrue(back.autoMode);
		assertEquals(100000, PurchaseManager.current.prefs.getInt("jhspf_wz", 0));
	}

	/** One paid order; the two-second throttle between orders has its own test above. */
	private void buy(String product) {
		// Clearing the time of the last order lets back-to-back orders pass the two-second
		// throttle.
		PurchaseManager.current.lastRequestTime = 0;
		// Must come before buyProduct so that this order is the paid one.
		b_2.succeedNextOrder();
		PurchaseManager.current.buyProduct(product);
		host.idle();
	}

	/** The exp the next level needs, through the game's own exp path. */
	private static void levelUp(Player hero) {
		// Adds exactly the missing exp, so each call raises the hero by one level.
		hero.addExp(hero.nextExp - hero.exp);
	}
}
