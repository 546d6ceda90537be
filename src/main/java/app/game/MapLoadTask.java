/*
 * Switches the world to another map. It places the hero at the stage's start position and state,
 * resets the combo, releases the old map and then loads the new one from the given resource key.
 */
package app.game;

import app.resource.ResourceLoader;

final class MapLoadTask implements Runnable {
    final GameStage owner;
    private final String mapResKey;

    MapLoadTask(GameStage stage, String resKey) {
        super();
        owner = stage;
        mapResKey = resKey;
    }

    @Override
    public final void run() {
        owner.hero.setX(owner.startX);
        owner.hero.setY(owner.startY);
        owner.hero.setState(owner.startState);
        owner.hero.resetCombo();
        owner.world.release();
        System.gc();
        byte[] mapData = ResourceLoader.getInstance().loadBytes(this.mapResKey);
        try {
            owner.world.loadMap(mapData);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        System.gc();
        // Set even when loadMap fails, so anything waiting on loadProgress sees it finish either
        // way.
        owner.loadProgress = 100;
    }
}
