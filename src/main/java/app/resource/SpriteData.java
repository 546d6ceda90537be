/*
 * Plain holder of one animation file's parsed tables. Its only behaviour is unloadImages, which
 * drops named entries from ResourceCache so that the next lookup of those images misses and they
 * are loaded again.
 */
package app.resource;

import app.game.Bounds;

/**
 * The parsed content of one animation file, filled by Sprite.loadData.
 */
public final class SpriteData {

	public String[] imageNames;

	public Bounds bounds;

	public short moduleCount;

	/**
	 * Five shorts per module.
	 */
	public short[] modules;

	public short actionCount;

	/**
	 * Eight shorts per action.
	 */
	public short[] actions;

	/**
	 * Per action, (frame in action, global frame) pairs, one pair per step.
	 */
	public short[][] actionFrames;

	public short minLeft;

	public short minTop;

	public short maxRight;

	public short maxBottom;

	public short frameCount;

	public short[][] frames;

	public short[][] frameParts;

	/**
	 * Releases the given images from the cache so that they load anew.
	 */
	public void unloadImages(String[] names) {
		// A null array does nothing, and release itself skips null names.
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				ResourceCache.getInstance().release(names[i]);
			}
		}
	}
}
