/*
 * Holds static lookup data for the game as string and int arrays plus string fields, with no
 * methods. Record rows are string arrays read by position, with numbers stored as text. Final
 * arrays fix only the reference, so their elements, like the non-final strings, can be changed by
 * any code.
 */
package app.game;

public final class GameData {
    /**
     * Each row pairs an id starting with h with a display name.
     */
    public static final String[][] heroEntries = {
            {"h001", "张三"},
            {"h002", "苗苗"}
    };

    /**
     * These key strings are non-final and can be reassigned, and each holds its field name without
     * the Key suffix.
     */
    public static String gameKey = "game";
    public static String heroKey = "hero";
    public static String taskKey = "task";
    public static String mapKey = "map";
    public static String levelKey = "level";

    /**
     * Eight labels read by position.
     */
    public static final String[] menuButtonLabels = {"确定", "返回", "菜单", "秘籍", "祈福", "购买", "装备", "商店"};

    public static String itemsImageKey = "items1_b";
    public static String skill01ImageKey = "sk_01_b";
    public static String skill02ImageKey = "sk_02_b";
    public static String uiTjxImageKey = "ui_tjx_b";

    /**
     * Every path here and below starts at /res/ and ends in .png.
     */
    public static String drugTablePath = "/res/drug.png";
    public static String hiddenEquipTablePath = "/res/hideequip.png";
    public static String mixTablePath = "/res/mix.png";
    public static String equipTablePath = "/res/equip.png";
    public static String npcTablePath = "/res/npc.png";
    public static String npcSearchTablePath = "/res/npc_search.png";
    public static String monsterTablePath = "/res/monster.png";
    public static String monsterLevelTablePath = "/res/monsterlv.png";
    public static String skillTablePath = "/res/skill.png";
    public static String mapAttrTablePath = "/res/mapattr.png";
    public static String heroLevelTablePath = "/res/herolv.png";
    public static String fingerIconPath = "/res/finger.png";

    public static final String[] bodyPartIds = {"c_b001", "c_head01", "c_w001"};
    /**
     * Index-aligned with bodyPartIds: each entry is the id at the same index with _1 appended.
     */
    public static final String[] bodyPartVariantIds = {"c_b001_1", "c_head01_1", "c_w001_1"};
    /**
     * Five ints, all zero until code writes them.
     */
    public static final int[] slotValues = new int[5];

    /**
     * Six strings per row, with ids running from 100 to 111; fields two and three match in every
     * row, and some rows leave both empty.
     */
    public static final String[][] skillRecords = {
            {"100", "zhongdu", "zhongdu", "0", "0", "2"},
            {"101", "apenxue", "apenxue", "0", "0", "2"},
            {"102", "", "", "0", "0", "2"},
            {"103", "jiutianshenlei", "jiutianshenlei", "0", "0", "5"},
            {"104", "", "", "0", "0", "2"},
            {"105", "", "", "0", "0", "2"},
            {"106", "", "", "0", "0", "1"},
            {"107", "", "", "0", "0", "2"},
            {"108", "", "", "0", "0", "2"},
            {"109", "", "", "0", "0", "2"},
            {"110", "adie", "adie", "0", "0", "2"},
            {"111", "axiaoniao", "axiaoniao", "1", "0", "5"},
    };

    /**
     * Each row holds an id, a title and a description made of tokens that each end in |, either
     * ds: followed by text or c: followed by a 0x hex number, as in c:0xff0000 then ds: text.
     */
    public static final String[][] questRecords = {
            {"1", "一展身手", "ds:trtr完成|c:0x028508|ds:演武场|ds:内的|c:0xff0000|ds:教学内容|ds:。|"},
            {"11", "紫金锦盒", "ds:trtr奉|c:0x2b22df|ds:太后|ds:谕诏,前往|c:0x028508|ds:平南王府|ds:捉拿|c:0xff0000|ds:八王爷|ds:,并寻找证物—|c:0xff0000|ds:紫金锦盒|ds:。|"},
            {"21", "丛林逃生", "ds:trtr摆脱|c:0xff0000|ds:敌兵|ds:的追杀,迅速撤离此地！|"},
            {"31", "清除祸患", "ds:trtr|c:0x028508|ds:雪莲村|ds:经常遭受|c:0xff0000|ds:猛兽|ds:的侵袭,为了报恩,主角决定帮助|c:0x2b22df|ds:雪莲家人|ds:清除祸患。|"},
            {"43", "营救雪莲", "ds:trtr杀掉|c:0xff0000|ds:山贼头目|ds:，救出|c:0x2b22df|ds:雪莲|ds:。|"},
            {"51", "夜营密令", "ds:trtr护送雪莲赶往西域的途中,无意中听到了|c:0xff0000|ds:士兵|ds:的谈话.根据线索主角深入敌营探寻事件背后的机密。|"},
            {"61", "收服悍匪", "ds:trtr途中遭遇悍匪的寻仇,雪莲再次被劫持,主角追击|c:0xff0000|ds:悍匪|ds:,营救|c:0x2b22df|ds:雪莲|ds:。|"},
            {"71", "强袭军营", "ds:trtr为对抗守卫森严的|c:0x028508|ds:军政处|ds:,主角收服|c:0x2b22df|ds:悍匪|ds:,一同进攻,去阻止幕后的阴谋。|"},
            {"81", "后宫风云", "ds:trtr发现惊人的秘密后,主角杀入|c:0x028508|ds:后宫|ds:,前去揭穿|c:0xff0000|ds:假太后|ds:的阴谋。|"},
            {"91", "深闺密室", "ds:trtr主角制服|c:0x2b22df|ds:娇娇|ds:,并与她联手潜入|c:0x028508|ds:密室|ds:,捉拿|c:0xff0000|ds:假太后|ds:。|"},
    };
}
