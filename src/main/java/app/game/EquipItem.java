/*
 * Represents a piece of equipment as an Item subclass that adds integer stats. An item is filled
 * either from a table row by loadById, which passes each column through setAttribute, or from a
 * binary stream by readFields. getAttribute and setAttribute share the same string keys.
 * writeFields and readFields must keep one field order. buildDescription and buildBriefDescription
 * render the stats as segments ending in '|', and applyStats adds the positive stats to a
 * MapActor's totals.
 */
package app.game;

import app.ui2.UiUtils;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class EquipItem extends Item {

    /**
     * Maps a quality code to its display label. Only 3, 15 and 20 have labels, so any other
     * positive quality is printed in the descriptions as a heading followed by an empty label.
     */
    private static String qualityName(int q) {
        switch (q) {
            case 3: return "凡品";
            case 15: return "极品";
            case 20: return "神器";
            default: return "";
        }
    }

    /**
     * Builds an item from the equipment table row whose id column equals id, and returns null when
     * the lookup gives null or no value row. Only the first value row is used. Each value is
     * paired by position with its header name and applied through setAttribute, so columns this
     * class does not know go on to Item.
     */
    public static EquipItem loadById(String id) {
        // A single condition row compares the id column with "=" against the given id and leaves
        // the other entries empty.
        String[][] fieldConditions = {{"id", "", "=", id, "", ""}};

        // first row holds the field names, second row the values
        Vector rows = UiUtils.loadTable(GameData.equipTablePath, fieldConditions);
        if (rows == null || rows.size() < 2) {
            return null;
        }

        EquipItem equipment = new EquipItem();
        String[] fieldNames = (String[]) rows.elementAt(0);
        String[] fieldValues = (String[]) rows.elementAt(1);
        // The loop runs over the value row's length and indexes the header at the same position,
        // so the header and the values must line up column for column.
        for (int i = 0; i < fieldValues.length; i++) {
            equipment.setAttribute(fieldNames[i], fieldValues[i]);
        }
        return equipment;
    }

    @Override
    public final String getTypeName() {
        // Type codes 1 to 4 each have a label, and any other code gives an empty string.
        switch (type) {
            case 1:
                return "武器";
            case 2:
                return "服饰";
            case 3:
                return "鞋子";
            case 4:
                return "饰品";
            default:
                return "";
        }
    }

    /**
     * The stats come from the equipment table and are saved by writeFields. A zero or negative
     * value is left out of both descriptions and is skipped by applyStats.
     */
    public int attackPower;
    public int defensePower;
    public int dodgeRate;
    public int hitRate;
    public int critRate;
    /**
     * Durability and takeBuffer are stored, serialized and reachable through the attribute keys,
     * but neither description shows them and applyStats does not apply them.
     */
    public int durability;
    public int hpBonus;
    public int mpBonus;
    public int takeBuffer;

    @Override
    public final String getAttribute(String attributeName) {
        int value;
        if (attributeName.equals("quality")) {
            value = this.quality;
        } else if (attributeName.equals("ap")) {
            value = this.attackPower;
        } else if (attributeName.equals("dp")) {
            value = this.defensePower;
        } else if (attributeName.equals("dodegeRate")) {
            value = this.dodgeRate;
        } else if (attributeName.equals("hitRate")) {
            value = this.hitRate;
        } else if (attributeName.equals("attackRate")) {
            value = this.critRate;
        } else if (attributeName.equals("durability")) {
            value = this.durability;
        } else if (attributeName.equals("hpTotal")) {
            value = this.hpBonus;
        } else if (attributeName.equals("mpTotal")) {
            value = this.mpBonus;
        } else {
            if (!attributeName.equals("takeBuffer")) {
                return super.getAttribute(attributeName);
            }
            value = this.takeBuffer;
        }
        return String.valueOf(value);
    }

    @Override
    public final void setAttribute(String attrName, String value) {
        if (attrName.equals("quality")) {
            this.quality = UiUtils.parseIntOr(value, 0);
        } else if (attrName.equals("ap")) {
            this.attackPower = UiUtils.parseIntOr(value, 0);
        } else if (attrName.equals("dp")) {
            this.defensePower = UiUtils.parseIntOr(value, 0);
        } else if (attrName.equals("dodegeRate")) {
            this.dodgeRate = UiUtils.parseIntOr(value, 0);
        } else if (attrName.equals("hitRate")) {
            this.hitRate = UiUtils.parseIntOr(value, 0);
        } else if (attrName.equals("attackRate")) {
            this.critRate = UiUtils.parseIntOr(value, 0);
        } else if (attrName.equals("durability")) {
            this.durability = UiUtils.parseIntOr(value, 0);
        } else if (attrName.equals("hpTotal")) {
            this.hpBonus = UiUtils.parseIntOr(value, 0);
        } else if (attrName.equals("mpTotal")) {
            this.mpBonus = UiUtils.parseIntOr(value, 0);
        } else if (attrName.equals("takeBuffer")) {
            this.takeBuffer = UiUtils.parseIntOr(value, 0);
        } else {
            super.setAttribute(attrName, value);
        }
    }

    @Override
    public final StringBuffer buildBriefDescription(int mode) {
        this.briefBuffer = new StringBuffer();
        if (this.briefTitle != null && !"".equals(this.briefTitle)) {
            this.briefBuffer.append("ds:br" + this.briefTitle + "|");
        }
        if (this.requiredLevel > 0) {
            this.briefBuffer.append("ds:br使用等级:" + this.requiredLevel + "|");
        }
        if (this.quality > 0) {
            this.briefBuffer.append("ds:br品质:" + qualityName(this.quality) + "|");
        }
        if (this.attackPower > 0) {
            this.briefBuffer.append("ds:br攻击力:" + this.attackPower + "|");
        }
        if (this.defensePower > 0) {
            this.briefBuffer.append("ds:br防御力:" + this.defensePower + "|");
        }
        if (this.dodgeRate > 0) {
            this.briefBuffer.append("ds:br闪避率:" + this.dodgeRate + "%|");
        }
        if (this.hitRate > 0) {
            this.briefBuffer.append("ds:br命中率:" + this.hitRate + "%|");
        }
        if (this.critRate > 0) {
            this.briefBuffer.append("ds:br暴击率:" + this.critRate + "%|");
        }
        if (this.hpBonus > 0) {
            this.briefBuffer.append("ds:br血量上限:+" + this.hpBonus + "|");
        }
        if (this.mpBonus > 0) {
            this.briefBuffer.append("ds:br魔法上限:+" + this.mpBonus + "|");
        }
        // Mode 1 adds the sell price and mode 4 the buy price, while other modes add no price. In
        // mode 4 a positive price together with a positive freeFlag appends two price segments.
        if (mode == 1) {
            if (this.sellPrice > 0) {
                this.briefBuffer.append("ds:br出售价格:" + this.sellPrice + "两|");
            }
        } else if (mode == 4) {
            if (this.price > 0) {
                this.briefBuffer.append("ds:br价格:" + this.price + "两|");
            }
            if (this.freeFlag > 0) {
                this.briefBuffer.append("ds:br价格:0|");
            }
        }
        // briefNote is appended after the extra "trtr" marker, which buildDescription does not use
        // for its note.
        if (this.briefNote != null && !"".equals(this.briefNote)) {
            this.briefBuffer.append("ds:brtrtr" + this.briefNote + "|");
        }
        return this.briefBuffer;
    }

    @Override
    public final StringBuffer buildDescription(int mode) {
        this.descriptionBuffer = new StringBuffer();
        if (this.name != null) {
            this.descriptionBuffer.append("ds:" + this.name + "|");
        }
        if (this.requiredLevel > 0) {
            this.descriptionBuffer.append("ds:br使用等级:" + this.requiredLevel + "|");
        }
        if (this.quality > 0) {
            this.descriptionBuffer.append("ds:br品质:" + qualityName(this.quality) + "|");
        }
        if (this.attackPower > 0) {
            this.descriptionBuffer.append("ds:br攻击力:" + this.attackPower + "|");
        }
        if (this.defensePower > 0) {
            this.descriptionBuffer.append("ds:br防御力:" + this.defensePower + "|");
        }
        if (this.dodgeRate > 0) {
            this.descriptionBuffer.append("ds:br闪避率:" + this.dodgeRate + "%|");
        }
        if (this.hitRate > 0) {
            this.descriptionBuffer.append("ds:br命中率:" + this.hitRate + "%|");
        }
        if (this.critRate > 0) {
            this.descriptionBuffer.append("ds:br暴击率:" + this.critRate + "%|");
        }
        if (this.hpBonus > 0) {
            this.descriptionBuffer.append("ds:br血量上限:+" + this.hpBonus + "|");
        }
        if (this.mpBonus > 0) {
            this.descriptionBuffer.append("ds:br魔法上限:+" + this.mpBonus + "|");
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

    @Override
    public final void writeFields(DataOutputStream stream) {
        try {
            super.writeFields(stream);
            stream.writeInt(this.quality);
            stream.writeInt(this.attackPower);
            stream.writeInt(this.defensePower);
            stream.writeInt(this.dodgeRate);
            stream.writeInt(this.hitRate);
            stream.writeInt(this.critRate);
            stream.writeInt(this.durability);
            stream.writeInt(this.hpBonus);
            stream.writeInt(this.mpBonus);
            stream.writeInt(this.takeBuffer);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void readFields(DataInputStream stream) {
        try {
            super.readFields(stream);
            this.quality = stream.readInt();
            this.attackPower = stream.readInt();
            this.defensePower = stream.readInt();
            this.dodgeRate = stream.readInt();
            this.hitRate = stream.readInt();
            this.critRate = stream.readInt();
            this.durability = stream.readInt();
            this.hpBonus = stream.readInt();
            this.mpBonus = stream.readInt();
            this.takeBuffer = stream.readInt();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds only positive stats to the actor's totals. Each rate is capped at 100 after adding, e.g.
     * dodge 95 plus 10 gives 100. critRate feeds the actor's attackRate. Durability and
     * takeBuffer are not applied.
     */
    public final void applyStats(MapActor actor) {
        if (this.attackPower > 0) {
            actor.ap += this.attackPower;
        }
        if (this.defensePower > 0) {
            actor.dp += this.defensePower;
        }
        if (this.dodgeRate > 0) {
            actor.dodgeRate += this.dodgeRate;
            if (actor.dodgeRate > 100) {
                actor.dodgeRate = 100;
            }
        }
        if (this.hitRate > 0) {
            actor.hitRate += this.hitRate;
            if (actor.hitRate > 100) {
                actor.hitRate = 100;
            }
        }
        if (this.critRate > 0) {
            actor.attackRate += this.critRate;
            if (actor.attackRate > 100) {
                actor.attackRate = 100;
            }
        }
        // The HP and MP totals are added without the cap of 100 that the rates get.
        if (this.hpBonus > 0) {
            actor.hpTotal += this.hpBonus;
        }
        if (this.mpBonus > 0) {
            actor.mpTotal += this.mpBonus;
        }
    }
}
