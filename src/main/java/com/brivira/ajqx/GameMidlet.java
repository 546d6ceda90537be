package com.brivira.ajqx;

import app.game.GameStage;

import com.game.GameCanvas;
import com.game.MainMenuStage;

import de.enough.polish.b.p;

public final class GameMidlet extends de.enough.polish.android.midlet.a_2 {

	public static GameMidlet instance;
	public static p polishMidlet;
	public static GameCanvas gameCanvas = null;

	public GameMidlet() {
		instance = this;
	}

	@Override
	public final void a() {
		if (GameMidlet.polishMidlet == null) {
			try {
				gameCanvas = new GameCanvas();
				MainMenuStage mms = new MainMenuStage();
				gameCanvas.setScene(mms);
				gameCanvas.start2();

				GameMidlet.polishMidlet = p.a(this);

			} catch (final Exception e) {
				e.printStackTrace();
			}

		}
		polishMidlet.a(gameCanvas);
	}

	@Override
	public final void b() {
		if(polishMidlet == null){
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

			instance.e.b();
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
