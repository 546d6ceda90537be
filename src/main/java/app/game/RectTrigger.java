/*
 * Trigger rectangle anchored at its bottom centre: getBounds spans half the width on each side of
 * x and the full height above y. onLoad captures the hero and loads the scriptName plus "_c"
 * script, queuing onInit with the trigger's objMapId, so onUpdate must come after onLoad. Each
 * onUpdate either tests the player alone for a scene change or scans the visible main-layer
 * actors. Actors inside are kept in collided, so only entries and exits are reported.
 */
package app.game;

import java.util.Vector;
import app.ui2.UiUtils;
import de.enough.polish.android.lcdui.Graphics;

/**
 * Invisible rectangle trigger. With cFlag set, touching it calls changeWorld with dmapID, hx, hy,
 * hway and ctype. Otherwise it feeds enter and leave events to the "_c" script.
 */
public final class RectTrigger extends MapObject {
	int posX;
	int posY;
	int width;
	int height;
	boolean changesScene;
	/**
	 * These values are forwarded to changeWorld in scene-change mode.
	 */
	int heroX;
	int heroY;
	int heroWay;
	int dmapId;
	int collideType;
	Player player;
	private ScriptRunner script;
	/**
	 * Actors currently inside, compared by identity.
	 */
	Vector collided;

	public RectTrigger() {
		collided = new Vector();
	}

	// Only the player and actors of type 70 or 201 are reported to the script
	private void setCollided(MapActor actor, boolean overlapping) {
		if (!actor.isPlayer() && actor.typeId != 70 && actor.typeId != 201) {
			return;
		}
		if (overlapping) {
			collided.addElement(actor);
		} else {
			collided.removeElement(actor);
		}
		// Unlike the NPC's arguments, these hold only the actor's objMapId and then 1 for entering
		// or 0 for leaving.
		Vector args = new Vector();
		args.addElement(new Integer(actor.objMapId));
		if (overlapping) {
			args.addElement(new Integer(1));
		} else {
			args.addElement(new Integer(0));
		}
		// Both callers check that script is non-null before reaching here.
		script.enqueue("onCollide", args);
	}

	private boolean isCollidedWith(MapActor actor) {
		boolean found = false;
		for (int i = 0; i < collided.size(); i++) {
			MapActor entry = (MapActor) collided.elementAt(i);
			// Identity comparison, so only the same object instance counts.
			if (entry == actor) {
				found = true;
				break;
			}
		}

		return found;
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
		if (key.equals("cFlag")) {
			return changesScene ? "1" : "0";
		}
		if (key.equals("hx")) {
			return String.valueOf(heroX);
		}
		if (key.equals("hy")) {
			return String.valueOf(heroY);
		}
		if (key.equals("hway")) {
			return String.valueOf(heroWay);
		}
		if (key.equals("dmapID")) {
			return String.valueOf(dmapId);
		}
		if (key.equals("ctype")) {
			return String.valueOf(collideType);
		} else {
			return super.getProperty(key);
		}
	}

	@Override
	public final void setProperty(String key, String value) {
		if (key.equals("cFlag")) {
			// Only the exact string "1" turns scene change on; "true" or "01" leave it off.
			changesScene = value.equals("1");
			System.out.println((new StringBuilder("isChangeScenceRectFlag:"))
					.append(changesScene).toString());
		} else if (key.equals("hx")) {
			heroX = UiUtils.parseIntOr(value, 0);
		} else if (key.equals("hy")) {
			heroY = UiUtils.parseIntOr(value, 0);
		} else if (key.equals("hway")) {
			heroWay = UiUtils.parseIntOr(value, 0);
		} else if (key.equals("dmapID")) {
			dmapId = UiUtils.parseIntOr(value, 0);
		} else if (key.equals("ctype")) {
			collideType = UiUtils.parseIntOr(value, 0);
		} else {
			super.setProperty(key, value);
		}
	}

	@Override
	public final void paint(Graphics graphics, int sceneX, int sceneY) {
	}

	@Override
	public final void setX(int x) {
		posX = x;
	}

	@Override
	public final void setY(int y) {
		posY = y;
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
	public final Bounds getBounds() {
		// Example: x 100, y 200, width 41 and height 30 give left 80 (integer halving), top 170,
		// width 41 and height 30, each cast to short.
		Bounds bounds = new Bounds();
		bounds.left = (short) (posX - width / 2);
		bounds.top = (short) (posY - height);
		bounds.right = (short) width;
		bounds.bottom = (short) height;
		return bounds;
	}

	/**
	 * Foot height is fixed at 0, so this setter ignores its value.
	 */
	@Override
	public final void setFootHeight(int i) {
	}

	@Override
	public final void onLoad() {
		player = GameStage.hero;
		Vector args = new Vector();
		args.addElement(new Integer(objMapId));
		// Without a script name, script stays null and a trigger without scene change does
		// nothing.
		if (scriptName != null) {
			try {
				script = ScriptRunner.getScript((new StringBuilder(
						String.valueOf(scriptName))).append("_c").toString());
				if (script != null) {
					script.load();
					script.enqueue("onInit", args);
				}
			} catch (Exception exception) {
				// Load errors are only logged.
				System.out.println(exception.toString());
				System.out.println((new StringBuilder(
						"MapObject_EventRect\u6267\u884C\u811A\u672C\u9519\u8BEF_\u78B0\u649E")).toString());
			}
		}
	}

	@Override
	public final void onUnload() {
		script = null;
		// collided is dropped here, so no onUpdate may follow unload.
		collided.removeAllElements();
		collided = null;
	}

	@Override
	public final void onUpdate() {
		if (changesScene) {
			// A scene-change rect moves the player to the target map on contact
			boolean overlapping = UiUtils.rectOverlaps(player.getBounds(),
					getBounds());
			if (overlapping) {
				// The stored target values go straight to changeWorld, and the update ends there.
				GameStage.instance.changeWorld(dmapId, heroX, heroY,
						heroWay, collideType);
				return;
			}
			if (script != null) {
				if (collided.size() > 0 && !overlapping) {
					setCollided(player, false);
				} else if (collided.size() <= 0 && overlapping) {
					setCollided(player, true);
				}
				return;
			}
		} else if (script != null) {
			Vector sprites = GameStage.world.getVisibleMainLayerSprites();
			// Each visible actor is tested; only a change from inside to outside, or back, calls
			// setCollided.
			for (int i = 0; i < sprites.size(); i++) {
				MapActor actor = (MapActor) sprites.elementAt(i);
				boolean overlapping = UiUtils.rectOverlaps(actor.getBounds(),
						getBounds());
				if (isCollidedWith(actor) && !overlapping) {
					setCollided(actor, false);
				} else if (!isCollidedWith(actor) && overlapping) {
					setCollided(actor, true);
				}
			}

		}
	}

	@Override
	public final int getFootHeight() {
		return 0;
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
