/*
 * Implements a gate whose isOpen flag is read and written through the property keys. While closed,
 * each update rebuilds a box around the padding, grown by 25 on every side, and passes the overlap
 * with the hero's bounds to updateRange. While open, it only keeps action 2 shown. On load it
 * queues onInit in the script named scriptName plus "_i".
 */
package app.game;

import app.ui2.UiUtils;
import java.util.Vector;

/**
 * While closed and reachable, it sits in the hero's pendingGates list.
 */
public final class Gate extends MapActor {
	boolean isOpen;
	boolean inRange;
	Vector argList = new Vector();
	Player hero = GameStage.hero;
	Bounds hitBox;

	public Gate() {
		// The starting box is the bounds grown by 10 on each side, since right and bottom hold
		// width and height. update replaces it while the gate is closed.
		this.hitBox = getBounds();

		this.hitBox.left -= 10;
		this.hitBox.top -= 10;
		this.hitBox.right += 20;
		this.hitBox.bottom += 20;

		if (this.isOpen) {
			setAction(2);
		}
	}

	// Keeps the player's pending list in sync with whether this closed gate is reachable.
	private void updateRange(boolean intersects) {
		if (intersects) {
			if (!this.inRange) {
				// Joins the list on overlap only if the hero can reach this x and the gate is
				// closed.
				if ((this.hero.canReach(getX())) && (!this.isOpen)) {
					this.inRange = true;
					this.hero.pendingGates.addElement(this);
				}
			} else {
				// Still overlapping but no longer reachable also drops it from the list.
				if (!this.hero.canReach(getX())) {
					this.inRange = false;
					this.hero.pendingGates.removeElement(this);
				}
			}
		} else if ((!intersects) && (this.inRange)) {
			// Leaving the box drops it from the list.
			this.inRange = false;
			this.hero.pendingGates.removeElement(this);
		}
	}

	@Override
	public final String getProperty(String key) {
		if (key.equals("isOpen"))
			return this.isOpen ? "1" : "0";
		return super.getProperty(key);
	}

	@Override
	public final void setProperty(String key, String value) {
		if (key.equals("isOpen"))
			this.isOpen = value.equals("1");
		else
			super.setProperty(key, value);
	}

	@Override
	public final void update() {
		// An open gate shows action 2 unless it is already set.
		if (this.isOpen) {
			if (animator.getActionId() != 2)
				setAction(2);
		} else {
			// Example: with padding left 0, padding width 30 and x 100, the box spans 75 to 155.
			this.hitBox.left = ((short) (this.padding.left - 25 + getX()));
			this.hitBox.top = ((short) (this.padding.top - 25 + getY()));
			this.hitBox.right = ((short) (this.padding.right + 50));
			this.hitBox.bottom = ((short) (this.padding.bottom + 50));

			boolean intersects = UiUtils.rectOverlaps(this.hero
					.getBounds(), this.hitBox);
			updateRange(intersects);
		}
	}

	@Override
	public final void onLoad() {
		super.onLoad();
		// objMapId is the single argument passed to onInit. onUnload empties this list and then
		// drops it.
		this.argList.addElement(Integer.valueOf(this.objMapId));
		if (this.scriptName != null)
			try {
				// Any exception while loading or queuing the script is printed, and the load still
				// completes.
				ScriptRunner npcScript = ScriptRunner.getScript(this.scriptName
						+ "_i");
				if (npcScript != null) {
					npcScript.load();
					npcScript.enqueue("onInit", this.argList);
				}
			} catch (Exception exc) {
				System.out.println(exc.toString());
				System.out.println("MAPOBJECT_NPC执行脚本错误_初始化");
			}
	}

	@Override
	public final void onUnload() {
		super.onUnload();
		this.argList.removeAllElements();
		this.argList = null;
	}
}
