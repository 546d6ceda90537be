/*
 * Game entry point. The first startApp builds a GameCanvas showing MainMenuStage, starts it and
 * caches the Display, and later calls only show that same canvas again. pauseApp hides the canvas,
 * or ends the game when no display was ever obtained. destroyGame saves a running GameStage before
 * notifying the bridge.
 */
package com.brivira.ajqx;

import app.game.GameStage;

import com.game.GameCanvas;
import com.game.MainMenuStage;

import de.enough.polish.ui.Display;

public final class GameMidlet extends de.enough.polish.android.midlet.MIDlet {

	public static GameMidlet instance;
	public static Display display;
	public static GameCanvas gameCanvas = null;

	public GameMidlet() {
		instance = this;
	}

	@Override
	public final void startApp() {
		// display is assigned only after the canvas has started, so it marks setup as done and
		// later resumes skip rebuilding.
		if (GameMidlet.display == null) {
			try {
				gameCanvas = new GameCanvas();
				gameCanvas.setScene(new MainMenuStage());
				gameCanvas.start();

				GameMidlet.display = Display.getDisplay(this);

			} catch (final Exception e) {
				e.printStackTrace();
			}

		}
		display.setCurrent(gameCanvas);
	}

	@Override
	public final void pauseApp() {
		if(display == null){
			destroyGame();
		}else{
			gameCanvas.hideNotify();  
		}
	}

	public static void destroyGame() {
		try {
			if (gameCanvas.getScene() instanceof GameStage) {
				GameStage.instance.saveGame();
			}

			instance.midletBridge.notifyDestroyed();
			GameMidlet.instance = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the game-Instance
	 * 
	 * @return returns the current instance of the midlet
	 */
	public static GameMidlet getInstance() {
		return GameMidlet.instance;
	}
}
