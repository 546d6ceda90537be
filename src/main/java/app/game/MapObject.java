/*
 * Base of map objects. It holds placement, padding, visibility and script data, and leaves
 * coordinates, size and painting to subclasses. getProperty and setProperty map string keys onto
 * fields. create is the factory that turns a type id into a concrete class and stamps that id on
 * it. getBounds combines padding with position into a box whose right and bottom carry width and
 * height.
 */
package app.game;

import app.core.Behavior;
import app.ui2.UiUtils;
import de.enough.polish.android.lcdui.Graphics;

public abstract class MapObject extends Behavior {
	public int typeId;
	/**
	 * Stays -1 until the objMapId property sets it.
	 */
	public short objMapId = -1;
	public short id = 0;
	public String name = "";
	/**
	 * left and top are offsets from the position, while right and bottom hold width and height,
	 * not edges.
	 */
	public Bounds padding = new Bounds();
	public boolean enabled = true;
	public boolean visible = true;
	public boolean done;
	public String scriptName;

	public abstract int getX();

	public abstract int getY();

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract int getFootHeight();

	public abstract void setX(int x);

	public abstract void setY(int y);

	public abstract void setWidth(int width);

	public abstract void setHeight(int height);

	public abstract void setFootHeight(int footHeight);

	public abstract void paint(Graphics g, int sceneX, int sceneY);

	/**
	 * Returns a new Bounds on each call, with left and top cast to short. For example, x 100,
	 * padding left 5 and width 20 give left 105 and right 20.
	 */
	public Bounds getBounds() {
		Bounds r = new Bounds();
		r.left = ((short) (this.padding.left + getX()));
		r.top = ((short) (this.padding.top + getY()));
		r.right = this.padding.right;
		r.bottom = this.padding.bottom;
		return r;
	}

	public final boolean isNpcType() {
		// Type ids 50, 51 and 53 count as NPC types; create maps all three to Castle.
		return (this.typeId == 53) || (this.typeId == 50) || (this.typeId == 51);
	}

	public static MapObject create(int typeId) {
		MapObject obj = null;
		// Any id without a case leaves obj null, and the typeId assignment then throws a
		// NullPointerException.
		switch (typeId) {
		case 0:
			obj = new ResImage();
			break;
		case 1:
			obj = new MapObject2();
			break;
		case 52:
			obj = new Gate();
			break;
		case 6:
			obj = new RectTrigger();
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 7:
		case 8:
			obj = new Hero();
			break;
		case 9:
		case 50:
		case 51:
		case 53:
			obj = new Castle();
			break;
		case 200:
		case 201:
			obj = new MapNpc();
			break;
		case 105:
			obj = new SlowSpawner();
			break;
		case 106:
			obj = new FastSpawner();
			break;
		case 101:
			obj = new StepAction();
			break;
		case 301:
			obj = new Summoner();
			break;
		case 70:
			obj = new ColorRect();
			break;
		case 103:
			obj = new CountdownObject();
			break;
		case 102:
			obj = new ActionState();
		}
		obj.typeId = typeId;
		return obj;
	}

	@Override
	public String getProperty(String key) {
		if (key.equals("objMapId"))
			return String.valueOf(this.objMapId);
		if (key.equals("id"))
			return String.valueOf(this.id);
		if (key.equals("x"))
			return String.valueOf(getX());
		if (key.equals("y"))
			return String.valueOf(getY());
		if (key.equals("width"))
			return String.valueOf(getWidth());
		if (key.equals("height"))
			return String.valueOf(getHeight());
		if (key.equals("name"))
			return "" + this.name;
		if (key.equals("pleft"))
			return "" + this.padding.left;
		if (key.equals("ptop"))
			return "" + this.padding.top;
		// pwidth and pheight read the right and bottom fields, which hold width and height.
		if (key.equals("pwidth"))
			return "" + this.padding.right;
		if (key.equals("pheight")) {
			return "" + this.padding.bottom;
		}
		if (key.equals("footheight"))
			return "" + getFootHeight();
		if (key.equals("visible")) {
			return this.visible ? "1" : "0";
		}
		// Unknown keys return an empty string rather than null.
		return "";
	}

	@Override
	public void setProperty(String key, String value) {
		// Most numeric keys pass their current value to parseIntOr as the fallback, but the
		// padding keys and footheight fall back to 0. Only the exact text "1" makes the object
		// visible, and unknown keys are ignored.
		if (key.equals("objMapId"))
			this.objMapId = ((short) UiUtils.parseIntOr(value, this.objMapId));
		else if (key.equals("id"))
			this.id = ((short) UiUtils.parseIntOr(value, this.id));
		else if (key.equals("x"))
			setX(UiUtils.parseIntOr(value, getX()));
		else if (key.equals("y"))
			setY(UiUtils.parseIntOr(value, getY()));
		else if (key.equals("width"))
			setWidth(UiUtils.parseIntOr(value, getWidth()));
		else if (key.equals("height"))
			setHeight(UiUtils.parseIntOr(value, getHeight()));
		else if (key.equals("name"))
			this.name = value;
		else if (key.equals("pleft")) {
			// Recreates padding if it was nulled, since getBounds and getProperty read it without
			// a check.
			if (this.padding == null) {
				this.padding = new Bounds();
			}
			this.padding.left = ((short) UiUtils.parseIntOr(value, 0));
		} else if (key.equals("ptop")) {
			if (this.padding == null) {
				this.padding = new Bounds();
			}
			this.padding.top = ((short) UiUtils.parseIntOr(value, 0));
		} else if (key.equals("pwidth")) {
			if (this.padding == null) {
				this.padding = new Bounds();
			}
			this.padding.right = ((short) UiUtils.parseIntOr(value, 0));
		} else if (key.equals("pheight")) {
			if (this.padding == null) {
				this.padding = new Bounds();
			}
			this.padding.bottom = ((short) UiUtils.parseIntOr(value, 0));
		} else if (key.equals("footheight"))
			setFootHeight(UiUtils.parseIntOr(value, 0));
		else if (key.equals("visible"))
			this.visible = value.equals("1");
		else if (key.equals("script"))
			this.scriptName = value;
	}

	public final void setVisible(boolean val) {
		// Writes only when the value changes and has no other effect.
		if (val != this.visible)
			this.visible = val;
	}

	public abstract void onLoad();

	public abstract void onUnload();

	public abstract void onUpdate();
}
