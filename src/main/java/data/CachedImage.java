package data;

import de.enough.polish.android.c.g_2;

/**
 * An image as it is kept in the resource cache.
 */
public final class CachedImage {

	private g_2 image;

	public void setImage(g_2 image) {
		this.image = image;
	}

	public g_2 getImage() {
		return image;
	}
}
