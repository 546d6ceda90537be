/*
 * Base class for sprite-backed map objects. Before onLoad, position and foot height live in
 * private fields. onLoad builds a Sprite from animFile and copies them in; after that, position
 * and foot-height getters and setters go through the animator. paint draws the sprite and any
 * child overlay, then calls execute to advance the animation when the object is enabled. onUpdate
 * calls update when enabled, and onUnload releases the sprite's images and data file to
 * ResourceCache and drops the animator.
 */
package app.game;

import java.util.Vector;
import app.ui2.UiUtils;
import app.resource.ResourceCache;
import app.resource.SpriteData;
import de.enough.polish.android.lcdui.Graphics;
import de.enough.polish.android.lcdui.Image;

public class MapObject2 extends MapObject {
	public String animFile;
	public int animId;
	public int hue;
	public Sprite animator;
	public MapObject2 child;
	/**
	 * posX, posY and footHeight only matter while no animator exists. They are never updated from
	 * the animator, so after onUnload getX returns the value last stored here.
	 */
	private int posX;
	private int posY;
	private int footHeight;
	/**
	 * Returned in place of the sprite size while no animator exists.
	 */
	private int cachedWidth;
	private int cachedHeight;
	public SpriteData animData;
	int flags;

	public MapObject2() {
		posX = 0;
		posY = 0;
		footHeight = 0;
		cachedWidth = 0;
		cachedHeight = 0;
		hue = 0;
		flags = 0;
		typeId = 1;
	}

	public static void release(MapObject2 target) {
		if (target != null) {
			target.onUnload();
		}
	}

	public static boolean isNear(MapObject2 first, MapObject2 second) {
		// Near means a vertical gap of at most 20 px: y 100 and 118 are near, 100 and 121 are not.
		// A null argument is never near.
		return first != null && second != null
				&& Math.abs(first.getY() - second.getY()) <= 20;
	}

	@Override
	public final int getWidth() {
		return animator != null ? animator.getWidth() : cachedWidth;
	}

	@Override
	public final int getHeight() {
		return animator != null ? animator.getHeight() : cachedHeight;
	}

	public void execute() {
		// Needs a loaded animator; paint only calls it when one exists.
		animator.nextFrame();
	}

	@Override
	public String getProperty(String key) {
		if (key.equals("afile"))
			return animFile;
		if (key.equals("aid"))
			return String.valueOf(animId);
		if (key.equals("hue"))
			return String.valueOf(hue);
		else
			return super.getProperty(key);
	}

	public void draw(Graphics graphics, int sceneX, int sceneY) {
		animator.paint(graphics, sceneX, sceneY);
		drawChild(graphics, sceneX, sceneY);
	}

	@Override
	public void setProperty(String key, String value) {
		if (key.equals("afile")) {
			animFile = value;
		} else if (key.equals("aid")) {
			// Applied to a loaded animator at once; otherwise onLoad applies it. A new afile only
			// takes effect at the next onLoad or reloadAnim.
			animId = UiUtils.parseIntOr(value, 0);
			if (animator != null)
				animator.setAction(animId);
		} else if (key.equals("hue")) {
			hue = UiUtils.parseIntOr(value, 0);
		} else {
			super.setProperty(key, value);
		}
	}

	public final boolean isOverlapping(MapObject2 first,
			MapObject2 second) {
		// The cheap vertical check runs first, so Sprite.checkCollision is skipped for distant
		// pairs.
		if (isNear(first, second)) {
			if (Sprite.checkCollision(first.animator,
					second.animator)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps position, action, visibility and foot height across the reload.
	 */
	public final boolean reloadAnim(String fileNames[]) {
		int x = getX();
		int y = getY();
		int actionId = animator.getActionId();
		int foot = getFootHeight();
		animData.unloadImages(fileNames);
		animData = Sprite.loadData(animFile);
		// On failure it returns false without replacing the animator.
		if (animData == null) {
			return false;
		}
		animator = new Sprite(animData);
		animator.setAction(actionId);
		animator.setVisible(visible);
		animator.posX = x;
		animator.posY = y;
		animator.groundOffset = foot;
		return true;
	}

	public final int getOffsetY() {
		// Same source as getAnchorY; the two differ only in their fallback, cachedHeight versus 0.
		return animator != null ? animator.getBaseOffsetY() : cachedHeight;
	}

	public final int getAnchorY() {
		return animator != null ? animator.getBaseOffsetY() : 0;
	}

	public final int getAnchorX() {
		return animator != null ? animator.getWidth() : 0;
	}

	public final int getFrameIndex() {
		return animator != null ? animator.getFrame() : -1;
	}

	public final boolean isLastFrame() {
		// Without an animator this compares -1 with -2, so the result is false.
		return getFrameIndex() == getFrameCount() - 1;
	}

	public final int getFrameCount() {
		return animator != null ? animator.getFrameCount() : -1;
	}

	public final void releaseChild() {
		if (child != null) {
			child.onUnload();
			child = null;
		}
	}

	@Override
	public final void paint(Graphics graphics, int sceneX, int sceneY) {
		if (animator != null && visible) {
			// The current frame is drawn before execute advances it, so hidden or disabled objects
			// do not animate.
			draw(graphics, sceneX, sceneY);
			if (enabled) {
				execute();
			}
		}
	}

	public final void createChild(String fileName, String action) {
		child = new MapObject2();
		child.setProperty("afile", fileName);
		child.onLoad();
		child.setX(getX());
		// Places the child above the head: y 200, offset 60 and foot 10 give 130. drawChild later
		// puts it 8 px higher, at 122.
		child.setY((getY() - getOffsetY()) - getFootHeight());
		child.setAction(UiUtils.parseIntOr(action, 0));
	}

	public final boolean collidesWith(MapObject2 first,
			MapObject2 second) {
		// Uses this object's own animator, which must be loaded.
		return isNear(first, second)
				&& animator.collidesWith(first.animator,
						second.animator);
	}

	public void update() {
	}

	public final void copyTo(MapObject2 target) {
		if (target == null) {
			return;
		}
		target.animId = animId;
		target.hue = hue;
		target.animFile = animFile;
		target.flags = flags;
		target.animData = animData;
		// The target gets its own Sprite and image array, holding the same Image objects and
		// sharing animData. The new sprite's position and action are not set here.
		target.animator = new Sprite(target.animData);
		target.animator.images = new Image[animator.images.length];
		for (int i = 0; i < animator.images.length; i++) {
			target.animator.images[i] = animator.images[i];
		}

		if (target != null) {
			target.objMapId = objMapId;
			target.id = id;
			target.name = name;
			target.typeId = typeId;
			target.scriptName = scriptName;
			target.name = name;
			target.visible = visible;
			target.done = done;
			target.enabled = enabled;
			target.padding.left = padding.left;
			target.padding.top = padding.top;
			target.padding.right = padding.right;
			target.padding.bottom = padding.bottom;
		}
	}

	// Only actors of type 50, 52, 53 or 70 block the shifted box
	public final boolean isBlocked(int dx, int dy) {
		boolean blocked = false;
		Vector sprites = GameStage.world.getVisibleMainLayerSprites();
		for (int k = 0; k < sprites.size(); k++) {
			MapActor actor = (MapActor) sprites.elementAt(k);
			if (actor != this
					&& actor != null
					&& (actor.typeId == 50 || actor.typeId == 53
							|| actor.typeId == 52 || actor.typeId == 70)) {
				// Tests the own box shifted by (dx, dy), sized from padding right and bottom,
				// against each other blocking actor.
				if (UiUtils.boundsOverlapRect(actor.getBounds(),
						getBounds().left + dx, getBounds().top + dy,
						padding.right, padding.bottom)) {
					// The scan stops at the first blocking actor.
					blocked = true;
					break;
				}
			}
		}

		return blocked;
	}

	@Override
	public final void setFootHeight(int height) {
		// After load only the animator is updated; the footHeight field keeps its old value.
		if (animator != null) {
			animator.groundOffset = height;
		} else {
			footHeight = height;
		}
	}

	public final void drawChild(Graphics graphics, int sceneX, int sceneY) {
		if (child != null) {
			child.setX(getX());
			child.setY((getY() - getOffsetY() - getFootHeight()) - 8);
			child.paint(graphics, sceneX, sceneY);
		}
	}

	@Override
	public final void setX(int x) {
		if (animator != null) {
			animator.posX = x;
		} else {
			posX = x;
		}
	}

	@Override
	public final void setY(int y) {
		if (animator != null) {
			animator.posY = y;
		} else {
			posY = y;
		}
	}

	@Override
	public final void setWidth(int width) {
	}

	@Override
	public final void setHeight(int height) {
	}

	@Override
	public void onLoad() {
		animData = Sprite.loadData(animFile);
		// If animFile yields no data, animator stays null and paint draws nothing.
		if (animData != null) {
			animator = new Sprite(animData);
			animator.setAction(animId);
			animator.setVisible(visible);
			animator.posX = posX;
			animator.posY = posY;
			animator.groundOffset = footHeight;
		}
	}

	@Override
	public void onUnload() {
		if (animator != null) {
			// Each image name is released, then the data file, and only when an animator exists.
			if (animator.data.imageNames != null) {
				for (int i = 0; i < animator.data.imageNames.length; i++) {
					ResourceCache.getInstance().release(
							animator.data.imageNames[i]);
				}

			}
			animator.images = null;
			if (animData != null) {
				ResourceCache.getInstance().release(animFile);
			}
			animData = null;
			animator = null;
		}
	}

	public final void setAction(int actionId) {
		if (animator != null) {
			animator.setAction(actionId);
		}
	}

	@Override
	public void onUpdate() {
		if (enabled) {
			update();
		}
	}

	@Override
	public final int getFootHeight() {
		// Before load this returns 0, even if setFootHeight stored a value.
		return animator != null ? animator.groundOffset : 0;
	}

	@Override
	public final int getX() {
		return animator != null ? animator.posX : posX;
	}

	@Override
	public final int getY() {
		return animator != null ? animator.posY : posY;
	}
}
