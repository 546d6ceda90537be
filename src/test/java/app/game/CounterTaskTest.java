/*
 * Kills the hero in the wilds with the wolf king's own skill, then checks the revive purchase that
 * follows. The "life" product is requested, its order fails with a toast, no SDK event is added,
 * and the hero stays at zero HP under the death dialog. Both tests share dieUnrevived and differ
 * only in the key pressed on that dialog: back goes straight to the main menu, while menu goes
 * through an exit prompt first.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.screen.ExitDialog;
import app.ui.PurchaseDialog;

import com.brivira.ajqx.GameHost;
import com.brivira.ajqx.PurchaseManager;
import com.game.MainMenuStage;
import com.xiaoao.sdk.SdkAgent;

import mm.purchasesdk.b_2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The hero's death: the revive purchase he asks for, and the death dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CounterTaskTest {

	/**
	 * Assigned only inside dieUnrevived, so it stays null if the game fails to start.
	 */
	private GameHost host;

	@After
	public void end() {
		// Skipping a null host keeps a failed start from adding a NullPointerException to the real
		// failure.
		if (host != null) {
			host.stop();
		}
	}

	/** A new game in the wilds, where the wolf king's bite kills the hero: the death dialog. */
	private void dieUnrevived() {
		host = GameHost.newGameInTheWilds();
		Player hero = GameStage.hero;
		hero.setX(820);
		hero.setY(450);
		host.frames(3);
		MapActor king = (MapActor) GameStage.world.findSpriteById(4);
		SkillConfig bite = SkillConfig.loadById(701);
		// A snapshot of the event count, so the check after the failed order can prove that no
		// event was added.
		int events = SdkAgent.getEventCount();
		// The wolf king's bite, dealt as the game deals it, until the hero falls.
		for (int i = 0; i < 600 && hero.hp > 0; i++) {
			// A new bite starts only when the previous action has ended; the 600-frame cap makes a
			// missed kill fail the assertion below instead of looping forever.
			if (!hero.isActing()) {
				hero.attackWithSkill(king, bite);
			}
			host.frames(1);
		}
		assertEquals(0, hero.hp);
		assertTrue(host.until(() -> host.top() instanceof PurchaseDialog, 100));
		PurchaseDialog death = (PurchaseDialog) host.top();
		// Twenty frames let the purchase request run and its toast appear before the checks.
		host.frames(20);
		assertEquals("life", PurchaseManager.currentProductId);
		assertEquals("订购结果：" + b_2.a(b_2.ORDER_FAILED), ShadowToast.getTextOfLatestToast());
		assertEquals(events, SdkAgent.getEventCount());
		assertEquals("not paid: he stays dead", 5, hero.stateMachine.currentState);
		assertEquals(0, hero.hp);
		assertSame(death, host.top());
	}

	@Test
	public void theDeadHeroAsksToBeRevivedNotPaidHeStaysDeadAndTheDeathDialogsCancelLeadsToTheMenu() {
		dieUnrevived();
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(host.until(() -> host.scene() instanceof MainMenuStage, 20));
		// Leaving by cancel must not leave the flag set for the next game.
		assertFalse(PurchaseDialog.returnToMenu);
	}

	@Test
	public void theDeathDialogsOkUnrevivedOpensTheSoundPromptWhoseAnswerLeadsToTheMenu() {
		dieUnrevived();
		host.key(KeyEvent.KEYCODE_MENU);
		assertTrue(host.until(() -> host.top() instanceof ExitDialog, 20));
		assertTrue(host.scene() instanceof MainMenuStage);
		// The sound prompt: its answer opens the main menu's carousel.
		host.key(KeyEvent.KEYCODE_MENU);
		assertTrue(host.until(() -> host.scene() instanceof MainMenuStage && ((MainMenuStage) host.scene()).state == 4, 20));
		// A new game from there opens with its welcome, not with the death dialog.
		MainMenuStage.startNewGame();
		assertTrue(host.until(() -> host.top() instanceof PurchaseDialog, 300));
		// A fresh game's welcome dialog carries no revive request, so returnToMenu stays false.
		assertFalse("no revive request", PurchaseDialog.returnToMenu);
	}
}
