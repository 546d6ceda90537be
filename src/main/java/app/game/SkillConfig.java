/*
 * Holds one row of the skill table and checks and pays the cost of casting it. loadById builds an
 * instance by passing each table column through setAttribute, getAttribute reads the same keys
 * back as strings, and readFields and writeFields move the fields over a binary stream in one
 * fixed order. cast checks a player's cast against cooldown, magic and required items and returns
 * 1 or a negative code. It consumes items and magic only after every check has passed, and
 * non-player casters always get 1.
 */
package app.game;

import app.item.ItemSlot;
import app.item.ToolItem;
import app.ui2.UiUtils;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Skill table row. The string keys in getAttribute and setAttribute are the table's column names, so
 * spellings such as "heroID" and "sencondPro" must stay as they are.
 */
public final class SkillConfig extends Item
{
	public int backType;
	public boolean isFly;
	public int heroId;
	public int enemyId;
	public String afile;
	public int afileId;
	public int coolTime;
	public int firstPro;
	public int ap;
	public int secondPro;
	public int addBuffer;
	public int thirdPro;
	public int deleteBuffer;
	public int djId;
	public int mp;
	public int sp;
	public int callNum;
	public int flySpeed;
	public int showType;
	public int limitType;
	public int speed;
	public boolean isConsiderDirection;
	public boolean isAttackDestory;
	/**
	 * cast resets this to empty at its start.
	 */
	public String hint;
	public int reserved;
	/**
	 * The tool item whose cooldown and magic cost the last type-6 cast used; the djId path neither
	 * reads nor sets it.
	 */
	public ToolItem tool;
	/**
	 * Wall-clock milliseconds of the last successful player cast. It starts at 0, and since
	 * coolTime is an int, the first cast always passes the cooldown check. The value belongs to
	 * this SkillConfig, so every tool used for it shares one cooldown.
	 */
	public long lastCastTime;


	/**
	 * Row 0 of the result holds the column names and row 1 the first matching data row; further
	 * matches are ignored. A null result, or one with no data row, gives null. The header must
	 * have at least as many entries as the values row.
	 */
	public static SkillConfig loadById(int id)
	{
		String[][] filters =
				{
						{"id", "", "=", id + "", "", ""}
				};
		Vector rows = UiUtils.loadTable(GameData.skillTablePath, filters);
		if (rows == null || rows.size() < 2)
		{
			return null;
		}
		SkillConfig config = new SkillConfig();
		String[] header = (String[])rows.elementAt(0);
		String[] values = (String[])rows.elementAt(1);
		for (int i = 0; i < values.length; i++)
		{
			config.setAttribute(header[i], values[i]);
		}
		return config;
	}


	/**
	 * Returns 1 on success, -1 while cooling down, -2 when an item is missing and -3 when magic is
	 * short; each failure also shows a hint on the hero. Non-players get 1 at once, with no cost
	 * and no change to lastCastTime.
	 */
	public final int cast(MapActor caster)
	{
		hint = "";
		if (!caster.isPlayer())
		{
			return 1;
		}

		// Type 6 takes its cooldown and magic cost from the tool item, not from this config's
		// coolTime and mp.
		if (this.type == 6)
		{
			// use the selected slot, or else the first slot holding an item of type 1
			ItemSlot source = null;
			// The equippedTool slot takes priority; the scan only runs without one, and it
			// records the found slot's position in index.
			if (GameStage.hero.equippedTool == null)
			{
				for (int i = 0; i < GameStage.hero.inventory.size(); i++)
				{
					ItemSlot slot = (ItemSlot) GameStage.hero.inventory.elementAt(i);
					if (slot.item.type == 1)
					{
						slot.index = i;
						source = slot;
						break;
					}
				}
			}
			if (GameStage.hero.equippedTool == null && source == null)
			{
				GameStage.hero.showHint("缺少道具", 1);
				return -2;
			}

			if (GameStage.hero.equippedTool != null)
			{
				this.tool = ((ToolItem)GameStage.hero.equippedTool.item);
				if ( this.tool != null) {
					// Example: with a tool coolTime of 3000 and the last cast 2500 ms ago, 2500 <
					// 3000 fails with -1; at exactly 3000 ms the cast goes ahead.
					if (System.currentTimeMillis() - this.lastCastTime < this.tool.coolTime)
					{
						GameStage.hero.showHint("技能冷却", 1);
						return -1;
					}
					// Magic equal to the cost is enough: 10 mp against a cost of 10 passes and
					// leaves 0.
					if (caster.mp < this.tool.mp)
					{
						GameStage.hero.showHint("魔法不足", 1);
						return -3;
					}
				} else {
					// A chosen slot that holds no item lacks it, as no slot at all does.
					GameStage.hero.showHint("缺少道具", 1);
					return -2;
				}
				// The equipped stack is decremented in place and cleared once it reaches zero, so
				// the next type-6 cast falls back to scanning the inventory.
				GameStage.hero.equippedTool.count -= 1;
				if (GameStage.hero.equippedTool.count <= 0)
				{
					GameStage.hero.equippedTool = null;
				}

				caster.mp -= this.tool.mp;
			}
			else if (source != null)
			{
				this.tool = ((ToolItem)source.item);
				if ( this.tool != null) {
					if (System.currentTimeMillis() - this.lastCastTime < this.tool.coolTime)
					{
						GameStage.hero.showHint("技能冷却", 1);
						return -1;
					}
					if (caster.mp < this.tool.mp)
					{
						GameStage.hero.showHint("魔法不足", 1);
						return -3;
					}
				}
				// An inventory slot is spent through ItemSlot.addCount rather than by changing its
				// count directly.
				ItemSlot.addCount(source, -1);
				caster.mp -= this.tool.mp;
			}
		}
		else if (this.djId != 0)
		{
			// This path always spends from the slot found under the fixed key "1701", whatever
			// nonzero value djId holds. The item supplies the cooldown, and this config's own mp
			// is the magic cost.
			ItemSlot source = ItemSlot.findByKey("1701");
			ToolItem item = null;
			if (source != null)
			{
				item = (ToolItem)source.item;
			}
			if (source == null)
			{
				GameStage.hero.showHint("缺少必杀道具", 1);
				return -2;
			}

			if (System.currentTimeMillis() - this.lastCastTime < item.coolTime)
			{
				GameStage.hero.showHint("技能冷却", 1);
				return -1;
			}
			if (caster.mp < this.mp)
			{
				GameStage.hero.showHint("魔法不足", 1);
				return -3;
			}
			ItemSlot.addCount(source, -1);

			caster.mp -= this.mp;
		}
		// Any successful player cast restarts the cooldown, including configs with neither
		// type 6 nor a djId, which cost nothing.
		this.lastCastTime = System.currentTimeMillis();
		return 1;
	}

	/**
	 * Booleans come back as "1" or "0", which setAttribute reads back as true and false. Keys not
	 * listed here go to Item.
	 */
	@Override
	public final String getAttribute(String key)
	{
		if ("backType".equals(key)) {
			return this.backType + "";
		} else if ("isFly".equals(key)) {
			return this.isFly ? "1" : "0";
		} else if ("heroID".equals(key)) {
			return this.heroId + "";
		} else if ("enemyID".equals(key)) {
			return this.enemyId + "";
		} else if ("afile".equals(key)) {
			// afile is returned as stored, which is null when it was never set.
			return this.afile;
		} else if ("afileID".equals(key)) {
			return this.afileId + "";
		} else if ("coolTime".equals(key)) {
			return this.coolTime + "";
		} else if ("firstPro".equals(key)) {
			return this.firstPro + "";
		} else if ("ap".equals(key)) {
			return this.ap + "";
		} else if ("sencondPro".equals(key)) {
			return this.secondPro + "";
		} else if ("addBuffer".equals(key)) {
			return this.addBuffer + "";
		} else if ("thirdPro".equals(key)) {
			return this.thirdPro + "";
		} else if ("deleteBuffer".equals(key)) {
			return this.deleteBuffer + "";
		} else if ("djId".equals(key)) {
			return this.djId + "";
		} else if ("mp".equals(key)) {
			return this.mp + "";
		} else if ("sp".equals(key)) {
			return this.sp + "";
		} else if ("callNum".equals(key)) {
			return this.callNum + "";
		} else if ("flySpeed".equals(key)) {
			return this.flySpeed + "";
		} else if ("showType".equals(key)) {
			return this.showType + "";
		} else if ("limitType".equals(key)) {
			return this.limitType + "";
		} else if ("speed".equals(key)) {
			return this.speed + "";
		} else if ("isConsiderDirection".equals(key)) {
			return this.isConsiderDirection ? "1" : "0";
		} else if ("isAttackDestory".equals(key)) {
			return this.isAttackDestory ? "1" : "0";
		} else {
			return super.getAttribute(key);
		}
	}


	/**
	 * Field order must mirror writeFields exactly, with the inherited name between callNum and
	 * flySpeed; speed is not in the stream. An exception is printed and swallowed, which leaves
	 * every field after the failure at its previous value.
	 */
	@Override
	public final void readFields(DataInputStream dis)
	{
		try
		{
			super.readFields(dis);
			// type is an inherited field but sits in this class's part of the stream, directly
			// after the data from super.readFields.
			this.type = dis.readInt();
			this.backType = dis.readInt();
			this.isFly = dis.readBoolean();
			this.heroId = dis.readInt();
			this.enemyId = dis.readInt();
			this.afile = dis.readUTF();
			this.afileId = dis.readInt();
			this.coolTime = dis.readInt();
			this.firstPro = dis.readInt();
			this.ap = dis.readInt();
			this.secondPro = dis.readInt();
			this.addBuffer = dis.readInt();
			this.thirdPro = dis.readInt();
			this.deleteBuffer = dis.readInt();
			this.djId = dis.readInt();
			this.mp = dis.readInt();
			this.sp = dis.readInt();
			this.callNum = dis.readInt();
			this.name = dis.readUTF();
			this.flySpeed = dis.readInt();
			this.showType = dis.readInt();
			this.limitType = dis.readInt();
			this.isConsiderDirection = dis.readBoolean();
			this.isAttackDestory = dis.readBoolean();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes the stream that readFields expects. writeUTF rejects null, so afile and name must be
	 * set; otherwise the exception is printed and nothing after that field is written.
	 */
	@Override
	public final void writeFields(DataOutputStream dos)
	{
		try
		{
			super.writeFields(dos);
			dos.writeInt(this.type);
			dos.writeInt(this.backType);
			dos.writeBoolean(this.isFly);
			dos.writeInt(this.heroId);
			dos.writeInt(this.enemyId);
			dos.writeUTF(this.afile);
			dos.writeInt(this.afileId);
			dos.writeInt(this.coolTime);
			dos.writeInt(this.firstPro);
			dos.writeInt(this.ap);
			dos.writeInt(this.secondPro);
			dos.writeInt(this.addBuffer);
			dos.writeInt(this.thirdPro);
			dos.writeInt(this.deleteBuffer);
			dos.writeInt(this.djId);
			dos.writeInt(this.mp);
			dos.writeInt(this.sp);
			dos.writeInt(this.callNum);
			dos.writeUTF(this.name);
			dos.writeInt(this.flySpeed);
			dos.writeInt(this.showType);
			dos.writeInt(this.limitType);
			dos.writeBoolean(this.isConsiderDirection);
			dos.writeBoolean(this.isAttackDestory);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Fills fields from table text. heroID, enemyID and afileID pass -1 as the parseIntOr
	 * fallback, and every other numeric key passes 0. Booleans are true for any nonzero parsed
	 * number, so "2" gives true. afile keeps the text as it is.
	 */
	@Override
	public final void setAttribute(String key, String val)
	{
		if ("backType".equals(key)) {
			this.backType = UiUtils.parseIntOr(val, 0);
		} else if ("isFly".equals(key)) {
			this.isFly = (UiUtils.parseIntOr(val, 0) != 0);
		} else if ("heroID".equals(key)) {
			this.heroId = UiUtils.parseIntOr(val, -1);
		} else if ("enemyID".equals(key)) {
			this.enemyId = UiUtils.parseIntOr(val, -1);
		} else if ("afile".equals(key)) {
			this.afile = val;
		} else if ("afileID".equals(key)) {
			this.afileId = UiUtils.parseIntOr(val, -1);
		} else if ("coolTime".equals(key)) {
			this.coolTime = UiUtils.parseIntOr(val, 0);
		} else if ("firstPro".equals(key)) {
			this.firstPro = UiUtils.parseIntOr(val, 0);
		} else if ("ap".equals(key)) {
			this.ap = UiUtils.parseIntOr(val, 0);
		} else if ("sencondPro".equals(key)) {
			this.secondPro = UiUtils.parseIntOr(val, 0);
		} else if ("addBuffer".equals(key)) {
			this.addBuffer = UiUtils.parseIntOr(val, 0);
		} else if ("thirdPro".equals(key)) {
			this.thirdPro = UiUtils.parseIntOr(val, 0);
		} else if ("deleteBuffer".equals(key)) {
			this.deleteBuffer = UiUtils.parseIntOr(val, 0);
		} else if ("djId".equals(key)) {
			this.djId = UiUtils.parseIntOr(val, 0);
		} else if ("mp".equals(key)) {
			this.mp = UiUtils.parseIntOr(val, 0);
		} else if ("sp".equals(key)) {
			this.sp = UiUtils.parseIntOr(val, 0);
		} else if ("callNum".equals(key)) {
			this.callNum = UiUtils.parseIntOr(val, 0);
		} else if ("flySpeed".equals(key)) {
			this.flySpeed = UiUtils.parseIntOr(val, 0);
		} else if ("showType".equals(key)) {
			this.showType = UiUtils.parseIntOr(val, 0);
		} else if ("limitType".equals(key)) {
			this.limitType = UiUtils.parseIntOr(val, 0);
		} else if ("speed".equals(key)) {
			this.speed = UiUtils.parseIntOr(val, 0);
		} else if ("isConsiderDirection".equals(key)) {
			this.isConsiderDirection = (UiUtils.parseIntOr(val, 0) != 0);
		} else if ("isAttackDestory".equals(key)) {
			this.isAttackDestory = (UiUtils.parseIntOr(val, 0) != 0);
		} else {
			super.setAttribute(key, val);
		}
	}
}
