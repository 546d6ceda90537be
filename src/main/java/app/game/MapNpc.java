/*
 * Map NPC that reacts through scripts to the player coming near and to clicks. Each update grows
 * its padding box by 25 px on every side. When the player enters or leaves that box, setCollided
 * keeps the player in collidedObjects, shows or releases an overlay for type 200, and queues
 * onCollide on the scriptName plus "_c" script. tryClick and onAction send onClick to the main
 * script. onLoad must run before update because it creates the area box.
 */
package app.game;

import java.util.Vector;
import app.ui.ActionListener;
import app.ui.OptionList;
import app.ui2.UiUtils;
import de.enough.polish.android.lcdui.Graphics;

public final class MapNpc extends MapActor implements ActionListener {
	/**
	 * Holds the player while the player is inside the area; whether it is empty is the
	 * inside/outside state that update compares against.
	 */
	public Vector collidedObjects;
	Bounds area;
	MapObject2 effect;
	OptionList optionList;
	int stage;
	int chosenAction;
	long lastClickTime;
	long clickInterval;

	public MapNpc() {
		collidedObjects = new Vector(2, 1);
		lastClickTime = 0L;
		clickInterval = 500L;
	}

	private void setCollided(MapActor actor, boolean overlapping) {
		if (overlapping) {
			collidedObjects.addElement(actor);
			if (typeId == 200 && !"".equals("ui_laaa_b")) {
				effect = new MapObject2();
				effect.setProperty("afile", "ui_laaa_b");
				effect.setX(getX());
				effect.setY(getY());
				effect.onLoad();
			}
		} else {
			collidedObjects.removeElement(actor);
			MapObject2.release(effect);
		}
		// The script arguments are this NPC's objMapId, the other actor's objMapId, then 1 for
		// entering or 0 for leaving.
		Vector args = new Vector();
		args.addElement(new Integer(objMapId));
		args.addElement(new Integer(actor.objMapId));
		if (overlapping) {
			args.addElement(new Integer(1));
		} else {
			args.addElement(new Integer(0));
		}
		if (scriptName != null && !scriptName.equals("")) {
			try {
				ScriptRunner script = ScriptRunner
						.getScript((new StringBuilder(String.valueOf(scriptName)))
								.append("_c").toString());
				if (script != null) {
					script.load();
					script.enqueue("onCollide", args);
				}
			} catch (Exception exception) {
				System.out.println((new StringBuilder(
						"MapObject_NPC\u6267\u884C\u811A\u672C\u9519\u8BEFonCollide"))
						.toString());
			}
		}
	}

	/**
	 * Marks stage 1 and closes the option list before dispatching the event with this NPC's id.
	 */
	private final void callScript(String eventName) {
		stage = 1;
		optionList.close();
		Vector args = new Vector();
		args.addElement(new Integer(objMapId));
		ScriptRunner.dispatchEvent(scriptName, eventName, args);
	}

	@Override
	public final void draw(Graphics graphics, int sceneX, int sceneY) {
		super.draw(graphics, sceneX, sceneY);
		if (effect != null) {
			// Drawn after the NPC's own sprite so it appears on top; paint also advances the
			// overlay's frames when it is enabled.
			effect.paint(graphics, sceneX, sceneY);
		}
	}

	@Override
	public final void setProperty(String key, String value) {
		super.setProperty(key, value);
	}

	// Runs the click script at most once per click interval
	protected final boolean tryClick() {
		boolean handled = false;
		if (System.currentTimeMillis() - lastClickTime >= clickInterval) {
			// The timestamp is taken before the script check, so even a click with no script
			// starts a new 500 ms window.
			lastClickTime = System.currentTimeMillis();

			if (scriptName == null || scriptName.equals("")) {
				return false;
			}
			try {
				ScriptRunner script = ScriptRunner.getScript(scriptName);
				if (script != null) {
					script.load();
					Vector args = new Vector();
					args.addElement(new Integer(objMapId));
					script.enqueue("onClick", args);
					handled = true;
				}
			} catch (Exception exception) {
				exception.printStackTrace();
				System.out.println((new StringBuilder(
						"MapObject_NPC\u6267\u884C\u811A\u672C\u9519\u8BEFonClick"))
						.toString());
			}
		}
		// True only when the script was found and onClick was queued.
		return handled;
	}

	@Override
	public final void initState() {
		NoopState noopstate = new NoopState(this);
		noopstate.actions = Hero.actionTable[0];
		addState(noopstate);
		MoveTowardState movetowardtask = new MoveTowardState(this);
		movetowardtask.mapId = 2;
		movetowardtask.actions = Hero.actionTable[1];
		addState(movetowardtask);
		ActorBehavior behavior = new SlideState(this);
		behavior.actions = Hero.actionTable[1];
		addState(behavior);
		behavior = new PauseTask(this);
		behavior.actions = Hero.actionTable[0];
		addState(behavior);
		behavior = new WaitTask(this);
		behavior.actions = Hero.actionTable[25];
		addState(behavior);
		behavior = new KeyRepeatState(this);
		behavior.actions = Hero.actionTable[23];
		addState(behavior);
	}

	@Override
	public final void update() {
		Player player = GameStage.hero;
		// Example: padding.left -20, padding.right 40 and x 300 give left 255 and width 90.
		area.left = (short) ((padding.left - 25) + getX());
		area.top = (short) ((padding.top - 25) + getY());
		area.right = (short) (padding.right + 50);
		area.bottom = (short) (padding.bottom + 50);
		boolean overlapping = UiUtils.rectOverlaps(player.getBounds(), area);
		// Only transitions call setCollided, so each entry or exit is reported once.
		if (collidedObjects.size() > 0 && !overlapping) {
			setCollided(player, false);
		} else if (collidedObjects.size() <= 0 && overlapping) {
			setCollided(player, true);
		}
		super.update();
	}

	@Override
	public final void onAction(int action) {
		chosenAction = action;
		// Actions 0 to 4 all dispatch onClick. chosenAction keeps which one was chosen.
		switch (action) {
		case 0:
			callScript("onClick");
			break;

		case 1:
			callScript("onClick");
			break;

		case 2:
			callScript("onClick");
			break;

		case 3:
			callScript("onClick");
			break;

		case 4:
			callScript("onClick");
			break;

		// Any other value is still stored in chosenAction but dispatches nothing.
		default:
			break;
		}
	}

	@Override
	public final void onLoad() {
		camp = 0;
		skipTurn = true;
		super.onLoad();
		area = new Bounds();
		setState(1);
	}

	@Override
	public final void onUnload() {
		collidedObjects.removeAllElements();
		// The vector is dropped here, so no update may run after unload.
		collidedObjects = null;
		MapObject2.release(effect);
		super.onUnload();
	}
}
