/*
 * Stores one map layer and keeps its near-camera subset in ascending y order through insertByY,
 * which does a binary-search insert into visible.
 */
package app.game;

import com.game.GameConfig;
import java.util.Vector;

/**
 * One object layer of a map: its type (1-5, 3 is the actor layer), parallax speeds, weather
 * effect, all its objects and the ones near the camera. bounds.right and bounds.bottom hold a
 * width and a height, twice the screen, so the visible set covers the screen while the camera
 * moves within one screen of the point where the set was last rebuilt. left and top start far
 * away, so the first update rebuilds the set.
 */
public final class SceneLayer {
	public int type;
	public int speedX;
	public int speedY;
	public int effectId;
	public Vector objects = new Vector();
	public Vector visible = new Vector();
	public Bounds bounds = new Bounds();

	public SceneLayer() {
		bounds.left = -10000;
		bounds.top = -10000;
		bounds.right = GameConfig.screenWidth * 2;
		bounds.bottom = GameConfig.screenHeight * 2;
	}

	/**
	 * Inserts into visible in ascending y order, so later objects are drawn in front; an object
	 * with the same y as another goes before it.
	 */
	public final void insertByY(MapObject object) {
		int low = 0;
		int high = visible.size() - 1;
		int y = object.getY();
		while (low <= high) {
			int middle = (low + high) / 2;
			// This is a binary search for the first index whose y is not below the new one.
			// Example: with visible ys 10, 20, 20, 30 and a new y of 20, middle 1 (y 20) sets high
			// to 0, then middle 0 (y 10) sets low to 1. The object goes in at index 1, ahead of
			// both 20s. An empty list gives index 0.
			if (((MapObject) visible.elementAt(middle)).getY() < y) {
				low = middle + 1;
			} else {
				high = middle - 1;
			}
		}
		visible.insertElementAt(object, low);
	}
}
