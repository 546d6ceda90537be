/*
 * Checks a race in GameCanvas.setScene. A scene's update sets a slow scene whose onEnter blocks
 * for 300 ms, and while it blocks, the test thread sets a third scene. After a few frames, the
 * third scene must be the current one.
 */
package com.game;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brivira.ajqx.GameHost;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameCanvasTest {

	/**
	 * An empty paintContent is all that is needed for a concrete ScreenManager.
	 */
	static class Scene extends ScreenManager {
		@Override
		protected void paintContent(de.enough.polish.android.lcdui.Graphics g) {
		}
	}

	@Test
	public void aSceneSetWhileTheLoopSwapsScenesIsTheOneThatStays() throws InterruptedException {
		GameHost host = GameHost.start();
		GameCanvas canvas = host.canvas();
		// The latch opens once the game loop is inside slow.onEnter, so the next setScene surely
		// happens during the swap.
		CountDownLatch entering = new CountDownLatch(1);
		Scene slow = new Scene() {
			@Override
			public void onEnter() {
				entering.countDown();
				try {
					// Holds the loop inside the swap long enough for the test thread's setScene to
					// overlap it.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		};
		canvas.setScene(new Scene() {
			@Override
			public void update() {
				canvas.setScene(slow);
			}
		});
		// The test fails instead of hanging if the loop never reaches onEnter within five seconds.
		assertTrue(entering.await(5, TimeUnit.SECONDS));
		Scene latest = new Scene();
		canvas.setScene(latest);
		// Three frames let the loop finish the slow swap and then apply the latest scene.
		host.frames(3);
		assertSame(latest, host.scene());
		host.stop();
	}
}
