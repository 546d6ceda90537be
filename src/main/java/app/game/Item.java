/*
 * Holds the fields shared by every item and moves them in and out in three ways. setAttribute and
 * getAttribute map column names to fields, as text. buildBriefDescription and buildDescription
 * join pipe-terminated text segments into buffers that are kept on the instance. writeFields and
 * readFields stream the same fields in one fixed order, so a record written by one can be read
 * back by the other. getTypeName and applyEffect are base defaults that do nothing of their own.
 */
package app.game;

import app.ui2.UiUtils;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One item row: the fields every kind of item has. Table columns are read by name through
 * setAttribute; EquipItem, PotionItem, ToolItem and SkillConfig add their own columns and pass the
 * rest here. Plain items (ids 1801 to 2049, such as money) use this class as is.
 */
public class Item {
	public String id = "";
	public String name = "";
	public int type;
	public int subType;
	/**
	 * count and quantity start at 1, but setAttribute turns unparseable input into 0 rather than
	 * keeping that default.
	 */
	public int count = 1;
	public int quantity = 1;
	public int maxStack;
	public int iconId;
	public int price;
	public int sellPrice;
	public int freeFlag;
	public int requiredLevel;
	public int quality;
	public boolean active;
	public boolean socket1;
	public boolean socket2;
	/**
	 * The three text fields start as null, not "", so getAttribute can return null for them even
	 * though unknown keys give "".
	 */
	public String briefTitle;
	public String briefNote;
	public String note;
	public StringBuffer briefBuffer;
	public StringBuffer descriptionBuffer;

	/**
	 * The base class has no type name, so callers get "" for plain items.
	 */
	public String getTypeName() {
		return "";
	}

	/**
	 * Booleans come back as "1" or "0"; unknown keys give "".
	 */
	public String getAttribute(String key) {
		// key must not be null, since key.equals would throw. Keys are matched case-sensitively
		// and in order. Numbers come back in decimal form, for example quality 3 gives "3".
		if (key.equals("id")) {
			return this.id;
		} else if (key.equals("name")) {
			return this.name;
		} else if (key.equals("type")) {
			return this.type + "";
		} else if (key.equals("subType")) {
			return this.subType + "";
		} else if (key.equals("count")) {
			return this.count + "";
		} else if (key.equals("quantity")) {
			return this.quantity + "";
		} else if (key.equals("maxStack")) {
			return this.maxStack + "";
		} else if (key.equals("iconId")) {
			return this.iconId + "";
		} else if (key.equals("price")) {
			return this.price + "";
		} else if (key.equals("sellPrice")) {
			return this.sellPrice + "";
		} else if (key.equals("freeFlag")) {
			return this.freeFlag + "";
		} else if (key.equals("requiredLevel")) {
			return this.requiredLevel + "";
		} else if (key.equals("quality")) {
			return this.quality + "";
		} else if (key.equals("active")) {
			return this.active ? "1" : "0";
		} else if (key.equals("socket1")) {
			return this.socket1 ? "1" : "0";
		} else if (key.equals("socket2")) {
			return this.socket2 ? "1" : "0";
		} else if (key.equals("briefTitle")) {
			return this.briefTitle;
		} else if (key.equals("briefNote")) {
			return this.briefNote;
		} else if (key.equals("note")) {
			return this.note;
		}
		return "";
	}

	/**
	 * Numbers that do not parse become 0; flags are true for any nonzero number. Unknown keys are
	 * ignored.
	 */
	public void setAttribute(String key, String value) {
		// Text fields are stored as given, including null. Only the numeric and flag columns go
		// through parsing.
		if (key.equals("id")) {
			this.id = value;
		} else if (key.equals("name")) {
			this.name = value;
		} else if (key.equals("type")) {
			this.type = UiUtils.parseIntOr(value, 0);
		} else if (key.equals("subType")) {
			this.subType = UiUtils.parseIntOr(value, 0);
		} else if (key.equals("count")) {
			this.count = UiUtils.parseIntOr(value, 0);
		} else if (key.equals("quantity")) {
			this.quantity = UiUtils.parseIntOr(value, 0);
		} else if (key.equals("maxStack")) {
			this.maxStack = UiUtils.parseIntOr(value, 0);
		} else if (key.equals("iconId")) {
			this.iconId = UiUtils.parseIntOr(value, 0);
		} else if (key.equals("price")) {
			this.price = UiUtils.parseIntOr(value, 0);
		} else if (key.equals("sellPrice")) {
			this.sellPrice = UiUtils.parseIntOr(value, 0);
		} else if (key.equals("freeFlag")) {
			this.freeFlag = UiUtils.parseIntOr(value, 0);
		} else if (key.equals("requiredLevel")) {
			this.requiredLevel = UiUtils.parseIntOr(value, 0);
		} else if (key.equals("quality")) {
			this.quality = UiUtils.parseIntOr(value, 0);
		} else if (key.equals("active")) {
			this.active = UiUtils.parseIntOr(value, 0) != 0;
		} else if (key.equals("socket1")) {
			this.socket1 = UiUtils.parseIntOr(value, 0) != 0;
		} else if (key.equals("socket2")) {
			this.socket2 = UiUtils.parseIntOr(value, 0) != 0;
		} else if (key.equals("briefTitle")) {
			this.briefTitle = value;
		} else if (key.equals("briefNote")) {
			this.briefNote = value;
		} else if (key.equals("note")) {
			this.note = value;
		}
	}

	/**
	 * Mode 1 adds the sell price line and mode 4 the buy price line.
	 */
	public StringBuffer buildBriefDescription(int mode) {
		// A fresh buffer replaces briefBuffer on every call, so a buffer returned earlier keeps
		// its old contents.
		this.briefBuffer = new StringBuffer();
		// A missing or empty title adds no segment at all.
		if (this.briefTitle != null && !"".equals(this.briefTitle)) {
			this.briefBuffer.append("ds:br" + this.briefTitle + "|");
		}
		if (mode == 1) {
			if (this.sellPrice > 0) {
				this.briefBuffer.append("ds:br出售价格:" + this.sellPrice + "两|");
			}
		} else if (mode == 4) {
			if (this.price > 0) {
				this.briefBuffer.append("ds:br价格:" + this.price + "两|");
			}
			// In mode 4 this line is independent of the price test. With price 100 and freeFlag 1,
			// both price segments are appended.
			if (this.freeFlag > 0) {
				this.briefBuffer.append("ds:br价格:0|");
			}
		}
		if (this.briefNote != null && !"".equals(this.briefNote)) {
			// The brief note uses a longer prefix than the other segments. It is added last, after
			// any price lines.
			this.briefBuffer.append("ds:brtrtr" + this.briefNote + "|");
		}
		return this.briefBuffer;
	}

	/**
	 * Built like buildBriefDescription, but it opens with name and closes with note. name is
	 * checked only for null, so an empty name still adds a segment.
	 */
	public StringBuffer buildDescription(int mode) {
		this.descriptionBuffer = new StringBuffer();
		if (this.name != null) {
			this.descriptionBuffer.append("ds:" + this.name + "|");
		}
		if (mode == 1) {
			if (this.sellPrice > 0) {
				this.descriptionBuffer.append("ds:br出售价格:" + this.sellPrice + "两|");
			}
		} else if (mode == 4) {
			if (this.price > 0) {
				this.descriptionBuffer.append("ds:br价格:" + this.price + "两|");
			}
			if (this.freeFlag > 0) {
				this.descriptionBuffer.append("ds:br价格:0|");
			}
		}
		if (this.note != null && !"".equals(this.note)) {
			this.descriptionBuffer.append("ds:br" + this.note + "|");
		}
		return this.descriptionBuffer;
	}

	/**
	 * Plain items have no effect of their own.
	 */
	public void applyEffect() {
	}

	/**
	 * The order must match readFields. Null texts are written as "".
	 */
	public void writeFields(DataOutputStream out) {
		// The layout is 2 UTF texts, 11 ints, 3 booleans and 3 UTF texts. An exception is printed
		// and swallowed, which can leave the stream part-way through a record.
		try {
			out.writeUTF(this.id == null ? "" : this.id);
			out.writeUTF(this.name == null ? "" : this.name);
			out.writeInt(this.type);
			out.writeInt(this.subType);
			out.writeInt(this.count);
			out.writeInt(this.quantity);
			out.writeInt(this.maxStack);
			out.writeInt(this.iconId);
			out.writeInt(this.price);
			out.writeInt(this.sellPrice);
			out.writeInt(this.freeFlag);
			out.writeInt(this.requiredLevel);
			out.writeInt(this.quality);
			out.writeBoolean(this.active);
			out.writeBoolean(this.socket1);
			out.writeBoolean(this.socket2);
			out.writeUTF(this.briefTitle == null ? "" : this.briefTitle);
			out.writeUTF(this.briefNote == null ? "" : this.briefNote);
			out.writeUTF(this.note == null ? "" : this.note);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On a read failure, the fields read so far keep their new values and the rest keep their old
	 * ones. Texts written from null come back as "", not null.
	 */
	public void readFields(DataInputStream in) {
		try {
			this.id = in.readUTF();
			this.name = in.readUTF();
			this.type = in.readInt();
			this.subType = in.readInt();
			this.count = in.readInt();
			this.quantity = in.readInt();
			this.maxStack = in.readInt();
			this.iconId = in.readInt();
			this.price = in.readInt();
			this.sellPrice = in.readInt();
			this.freeFlag = in.readInt();
			this.requiredLevel = in.readInt();
			this.quality = in.readInt();
			this.active = in.readBoolean();
			this.socket1 = in.readBoolean();
			this.socket2 = in.readBoolean();
			this.briefTitle = in.readUTF();
			this.briefNote = in.readUTF();
			this.note = in.readUTF();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
