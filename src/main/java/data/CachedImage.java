/*
 * Mutable wrapper for one Image; getImage returns null until setImage is called.
 */
package data;

import de.enough.polish.android.lcdui.Image;

/**
 * An image as it is kept in the resource cache.
 */
public final class CachedImage {

	private Image image;

	public void setImage(Image image) {
		this.image = image;
	}

	public Image getImage() {
		return image;
	}
}
