/*
 * Map object that draws one static image named by ResID. onLoad fetches the image through
 * ImageUtil, paint draws the whole image with the mirror value as its transform, and onUnload
 * releases it to ResourceCache. Position, size and foot height are plain fields; width and height
 * are reported to callers but are not used for drawing.
 */
package app.game;

import app.ui2.ImageUtil;
import app.ui2.UiUtils;
import com.game.GameCanvas;
import app.resource.ResourceCache;
import de.enough.polish.android.lcdui.Graphics;
import de.enough.polish.android.lcdui.Image;

public final class ResImage extends MapObject {
	private String resId;
	private int posX;
	private int posY;
	private int width;
	private int height;
	private int footHeight;
	private int mirror;
	private Image image;

	public ResImage() {
		posX = 0;
		posY = 0;
		width = 0;
		height = 0;
		mirror = 0;
		image = null;
	}

	@Override
	public final int getWidth() {
		return width;
	}

	@Override
	public final int getHeight() {
		return height;
	}

	@Override
	public final String getProperty(String key) {
		if (key.equals("ResID")) {
			return resId;
		}
		if (key.equals("mirror")) {
			return String.valueOf(mirror);
		} else {
			return super.getProperty(key);
		}
	}

	@Override
	public final void setProperty(String key, String value) {
		if (key.equals("ResID")) {
			resId = value;
		} else if (key.equals("mirror")) {
			// Parsed with 0 as the fallback.
			mirror = UiUtils.parseIntOr(value, 0);
		} else {
			super.setProperty(key, value);
		}
	}

	@Override
	public final void paint(Graphics graphics, int sceneX, int sceneY) {
		// Nothing is drawn while hidden, before onLoad, or when image is null.
		if (image != null && visible) {
			// Drawn relative to the camera offset (sceneX, sceneY) and raised by the foot height.
			GameCanvas.drawRegion(graphics, image, 0, 0, image.getWidth(),
					image.getHeight(), mirror, posX - sceneX, (posY - sceneY) - footHeight, 33);
		}
	}

	@Override
	public final void setX(int i) {
		posX = i;
	}

	@Override
	public final void setY(int i) {
		posY = i;
	}

	@Override
	public final void setWidth(int i) {
		width = i;
	}

	@Override
	public final void setHeight(int i) {
		height = i;
	}

	@Override
	public final void setFootHeight(int i) {
		// Subtracted from y in paint, which raises the image.
		footHeight = i;
	}

	@Override
	public final void onLoad() {
		image = ImageUtil.loadImage(resId, true);
	}

	@Override
	public final void onUnload() {
		// Release only happens if an image was loaded; clearing image stops paint from drawing it.
		if (image != null) {
			ResourceCache.getInstance().release(resId);
		}
		image = null;
	}

	@Override
	public final void onUpdate() {
	}

	@Override
	public final int getFootHeight() {
		return footHeight;
	}

	@Override
	public final int getX() {
		return posX;
	}

	@Override
	public final int getY() {
		return posY;
	}
}
