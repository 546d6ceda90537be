package app.game;

import app.ui2.UiUtils;
import de.enough.polish.android.lcdui.Graphics;

/**
 * Sits in the hero's pendingPickups list while the hero overlaps its box, which is grown by 25 on
 * every side.
 */
public final class Summoner extends MapObject2 {
	Bounds rect;
	boolean activated;
	boolean registered;
	public Item linkedItem;
	MapObject2 guard;
	MapObject2 helper;
	long lastTick = 0L;
	long intervalMs = 500L;
	Player hero = GameStage.hero;

	private void updateRegistration(boolean inside) {
		// registered keeps it from being added twice.
		if ((inside) && (!this.registered)) {
			this.registered = true;
			this.hero.pendingPickups.addElement(this);
		} else if ((!inside) && (this.registered)) {
			this.registered = false;
			this.hero.pendingPickups.removeElement(this);
		}
	}

	@Override
	public final void draw(Graphics g, int sceneX, int sceneY) {
		if (this.helper != null) {
			this.helper.setX(getX());
			this.helper.setY(getY());
			this.helper.paint(g, sceneX, sceneY);
		}
		super.draw(g, sceneX, sceneY);
		if ((this.linkedItem != null) && (this.linkedItem.active))
			this.guard.paint(g, sceneX, sceneY);
	}

	@Override
	public final void setProperty(String key, String value) {
		super.setProperty(key, value);
	}

	@Override
	public final void update() {
		// rect is created in onLoad, so onLoad must run before update.
		this.rect.left = ((short) (this.padding.left - 25 + getX()));
		this.rect.top = ((short) (this.padding.top - 25 + getY()));
		this.rect.right = ((short) (this.padding.right + 50));
		this.rect.bottom = ((short) (this.padding.bottom + 50));

		boolean intersects = UiUtils.rectOverlaps(this.hero
				.getBounds(), this.rect);

		updateRegistration(intersects);
		// Advances to the next animation once, after the current one has finished.
		if ((!this.activated) && (isLastFrame())) {
			this.animId += 1;
			setAction(this.animId);

			this.activated = true;
		}
	}

	@Override
	public final void onLoad() {
		super.onLoad();

		this.rect = new Bounds();
		// The reset lets a reload advance the animation once more.
		this.activated = false;

		this.guard = new MapObject2();
		// guard joins the scene's sprites, while helper is drawn only by draw.
		GameStage.world.addSprite(this.guard);

		this.guard.setX(getX());
		this.guard.setY(getY());
		this.guard.setAction(2);

		this.helper = new MapObject2();
		this.helper.setProperty("afile", "sk_01_b");
		this.helper.animId = 3;
		this.helper.onLoad();
	}

	/**
	 * Leaves the hero's list and marks the guard done, so the scene removes it.
	 */
	@Override
	public final void onUnload() {
		updateRegistration(false);
		if (this.guard != null) {
			this.guard.done = true;
		}
		super.onUnload();
	}
}
