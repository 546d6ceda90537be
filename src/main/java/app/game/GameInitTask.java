/*
 * Runs the game's first load: it sets up the sprites, queues the game script's initGame call,
 * initializes the hero and loads the starting map named from mapId.
 */
package app.game;

import app.resource.ResourceLoader;
import java.util.Vector;

final class GameInitTask implements Runnable {
    final GameStage owner;

    GameInitTask(GameStage stage) {
        super();
        owner = stage;
    }

    @Override
    public final void run() {
    	try {
    		owner.initSprites();
            ScriptRunner script = ScriptRunner.loadScript("game");
            // Without the game script, the hero and the map still load, but initGame is never
            // queued.
            if(script == null) {
            	System.out.println("游戏初始化错误");
            }
            else {
            	script.load();
                script.enqueue("initGame", new Vector());
            }

            owner.hero.initGameState();
            owner.world.loadMap(ResourceLoader.getInstance().loadBytes("m" + owner.mapId));
    	}
    	catch(final Exception e) {
    		e.printStackTrace();
    	}

        // This runs after any exception too, so loadProgress always ends at 100 and the hero is
        // set to state 49 whether or not loading succeeded.
        System.gc();
        owner.loadProgress = 99;
        owner.hero.setState(49);
        owner.loadProgress = 100;
    }
}
