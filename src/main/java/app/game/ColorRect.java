/*
 * Map actor that outlines a box around itself in red and keeps itself in the player's pendingTasks
 * list while the player's bounds overlap that box. Each update rebuilds the box and checks the
 * overlap.
 */
package app.game;

import app.ui2.UiUtils;
import de.enough.polish.android.lcdui.Graphics;

public final class ColorRect extends MapActor {
	Bounds rect;
	int frameCount;
	boolean collided;
	long lastTime;
	long interval;
	Player player;
	public final short actionTable[][];

	public ColorRect() {
		lastTime = 0L;
		interval = 500L;
		// The player is captured once, at construction.
		player = GameStage.hero;
		actionTable = new short[][] { { 1, 1 }, { 4, 3 } };
	}

	// Registers this rect with the player while they overlap
	private void setCollided(boolean overlapping) {
		// The collided flag keeps this rect from being added to the list or removed from it twice.
		if (overlapping) {
			if (!collided) {
				collided = true;
				player.pendingTasks.addElement(this);
				return;
			}
		} else if (collided) {
			collided = false;
			player.pendingTasks.removeElement(this);
			return;
		}
	}

	@Override
	public final void draw(Graphics graphics, int sceneX, int sceneY) {
		super.draw(graphics, sceneX, sceneY);
		graphics.setColor(0xf00909);
		// rect.right and rect.bottom hold width and height, as drawRect expects.
		graphics.drawRect(rect.left - sceneX, rect.top - sceneY, rect.right, rect.bottom);
	}

	@Override
	public final void initState() {
		NoopState noopstate = new NoopState(this);
		noopstate.actions = actionTable[0];
		addState(noopstate);
		DelayedExitState exitState = new DelayedExitState(this);
		exitState.mapId = 2;
		exitState.actions = actionTable[1];
		exitState.maxFrames = 6;
		addState(exitState);
		ActorBehavior pausetask = new PauseTask(this);
		pausetask.actions = actionTable[0];
		addState(pausetask);
	}

	@Override
	public final void update() {
		super.update();
		// The box is 10 px wider on each side. With padding.left -16, padding.right 32 and x 100,
		// it starts at 74 with width 52.
		rect.left = (short) ((padding.left - 10) + getX());
		rect.top = (short) (padding.top + getY());
		rect.right = (short) (padding.right + 20);
		rect.bottom = (short) padding.bottom;
		boolean overlapping = UiUtils.rectOverlaps(player.getBounds(), rect);
		if (overlapping) {
			setCollided(true);
		} else {
			setCollided(false);
		}
	}

	@Override
	public final void onLoad() {
		super.onLoad();
		frameCount = 6;
		// rect exists only after onLoad, so update needs onLoad to have run first.
		rect = new Bounds();
	}

	@Override
	public final void onUnload() {
		super.onUnload();
	}
}
