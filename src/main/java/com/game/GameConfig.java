/*
 * Holds global settings and lookup tables as public static fields, most of them mutable, that any
 * class can read or overwrite. Screen geometry starts from an 854x480 default. computeLayout
 * derives the panel, dialog, list and soft-key positions from screenWidth and screenHeight, so it
 * must run again after those change and before the derived fields are read; until its first call
 * those fields hold 0. Font metrics are measured once at class initialization, in declaration
 * order. The map, spawn and region tables are fixed int arrays whose rows are read by position.
 */
package com.game;

public final class GameConfig {

    // ================================================================
    // 全局常量
    // ================================================================

    public static int itemSize = 23;
    public static int itemGap = 23;
    public static int textSize = 14;
    public static int selectedIndex = 1;

    public static String gameTitle = "追魂";
    public static String supportAccount = "APP_ID_PLACEHOLDER";

    public static int maxLevel = 10;

    /**
     * The hero's name: the default text of the name field, then the name typed at a new game.
     */
    public static String defaultRoleName = "请输入";

    public static boolean debugFlag = false;

    // ================================================================
    // 屏幕布局 (在 computeLayout 中初始化)
    // ================================================================

    public static int panelWidth;
    /**
     * Fields in this block without an initializer hold 0 until computeLayout runs.
     */
    public static int listDialogWidth;
    public static int panelHeight;
    public static int panelX;
    public static int panelY;
    public static int listWidth;

    /**
     * These two are declared before the three area arrays below, so those initializers read 854
     * and 480. Changing either one later leaves the arrays stale until computeLayout rewrites the
     * elements that depend on screen size.
     */
    public static int screenWidth = 854;
    public static int screenHeight = 480;
    /**
     * rightEdgeX is computed in computeLayout from the literal 50, not from this field, so
     * changing rightMargin alone does not move it.
     */
    public static int rightMargin = 50;
    public static int rightEdgeX;

    // 区域 A: x=0, y=40, w=screenWidth, h=(screenHeight-30)-55
    public static int[] playArea = {0, 40, screenWidth, (screenHeight - 30) - 55};
    // 底部左侧: x=6, y=(screenHeight-30)-7, w=21, h=30
    public static int[] leftSoftKeyArea = {6, (screenHeight - 30) - 7, 21, 30};
    // 底部右侧: x=(screenWidth-21)-9, y=(screenHeight-30)-7, w=21, h=30
    public static int[] rightSoftKeyArea = {(screenWidth - 21) - 9, (screenHeight - 30) - 7, 21, 30};

    // ================================================================
    // 地图配置
    // ================================================================

    public static int stageIndex = 2;
    public static String startSceneName = "w_start";

    /**
     * Lines are separated by \n escapes, and each line is a label in angle brackets, a colon and a
     * value.
     */
    public static String creditsText = "<\u540d    \u79f0>:\u50b2\u5251\u5947\u4fa0\n<\u7c7b    \u578b>:\u89d2\u8272\u7c7b\n<\u7248\u6743\u6240\u6709>:\u793a\u4f8b\u5de5\u4f5c\u5ba4\n<\u7248\u672c\u53f7>:V1.0.02\n<\u5ba2\u670d\u7535\u8bdd>:000-00000000";

    /**
     * Six entries. final fixes only the array reference, so elements can still be replaced at
     * runtime.
     */
    public static final String[] tipTexts = {
        "\u5728\u9053\u5177\u5546\u5e97\u4e2d\u53ef\u4ee5\u8d2d\u4e70\u5230\u9ad8\u7ea7\u7684\u88c5\u5907,\u6697\u5668,\u548c\u8865\u7ed9\u7684\u836f\u6c34",
        "\u8ff7\u8def\u7684\u65f6\u5019,\u7ffb\u5f00\u5730\u56fe\u6765\u67e5\u770b\u81ea\u5df1\u7684\u4f4d\u7f6e,\u4ee5\u53ca\u76ee\u6807\u8def\u7ebf",
        "\u5c06\u62fe\u53d6\u7684\u4e0d\u540c\u6697\u5668,\u88c5\u5907\u5728\u6295\u63b7\u5feb\u6377\u680f\u4e2d,\u53ef\u4ee5\u6295\u63b7\u4e0d\u540c\u7684\u6548\u679c\u9053\u5177",
        "\u6e38\u620f\u4e2d\u6709\u4e9b\u5efa\u7b51\u662f\u53ef\u4ee5\u51fb\u788e\u7684,\u4f1a\u89e6\u53d1\u9690\u85cf\u5173\u5361",
        "\u5728\u7279\u6b8a\u5173\u5361\u5185\u4f7f\u7528\u6f5c\u884c\u6697\u6740\u53ef\u4ee5\u4e00\u51fb\u6740\u6b7b\u6beb\u65e0\u9632\u5907\u7684\u654c\u4eba",
        "\u8981\u65f6\u65f6\u6ce8\u610f\u4fdd\u5b58\u8fdb\u5ea6\u54e6"
    };

    // ================================================================
    // 字体
    // ================================================================

    public static final de.enough.polish.android.lcdui.Font smallFont = de.enough.polish.android.lcdui.Font.getFont(0, 0, 8);
    /**
     * Measured once at class initialization from smallFont, which must be declared above it.
     * lineHeight copies this value once, so a later change to smallFontHeight does not reach
     * lineHeight.
     */
    public static int smallFontHeight = smallFont.getHeight();
    public static final de.enough.polish.android.lcdui.Font largeFont = de.enough.polish.android.lcdui.Font.getFont(0, 0, 16);
    /**
     * Pixel width of one glyph in the small font, taken once when the class loads.
     */
    public static int nameTextWidth = smallFont.stringWidth("\u5bbd");
    public static int largeFontHeight = largeFont.getHeight();
    public static int lineHeight = smallFontHeight;
    public static boolean musicEnabled = true;
    public static boolean effectsEnabled = true;
    public static boolean vibrateEnabled = true;

    /**
     * Both stay 0 until computeLayout sets them to the fixed values 60 and 100, which do not
     * depend on screen size.
     */
    public static int cellSize;
    public static int cellGap;
    /**
     * Each row holds five ints. The fifth is always 0 or -1, and every row with -1 also has 0 in
     * its third and fourth columns.
     */
    public static final int[][] mapLinks = {
        {3, 0, 0, 4, 0},
        {22, 0, 0, 4, 0},
        {0, 1, 0, 4, 0},
        {2, 1, 17, 2, 0},
        {4, 1, 16, 2, 0},
        {6, 1, 0, 0, -1},
        {7, 1, 21, 1, 0},
        {8, 1, 20, 1, 0},
        {9, 1, 22, 1, 0},
        {10, 1, 0, 0, -1},
        {11, 1, 0, 0, -1},
        {23, 1, 85, 3, 0},
        {24, 1, 83, 2, 0},
        {25, 1, 84, 3, 0},
        {0, 2, 1, 2, 0},
        {2, 2, 0, 0, -1},
        {3, 2, 15, 2, 0},
        {4, 2, 0, 0, -1},
        {6, 2, 0, 0, -1},
        {8, 2, 35, 2, 0},
        {9, 2, 36, 3, 0},
        {11, 2, 0, 4, 0},
        {20, 2, 71, 3, 0},
        {21, 2, 80, 1, 0},
        {22, 2, 81, 1, 0},
        {23, 2, 82, 1, 0},
        {0, 3, 2, 1, 0},
        {1, 3, 10, 1, 0},
        {2, 3, 11, 1, 0},
        {3, 3, 12, 1, 0},
        {4, 3, 13, 1, 0},
        {5, 3, 14, 3, 0},
        {6, 3, 0, 0, -1},
        {8, 3, 33, 1, 0},
        {9, 3, 34, 1, 0},
        {11, 3, 30, 1, 0},
        {14, 3, 54, 2, 0},
        {17, 3, 0, 4, 0},
        {19, 3, 72, 1, 0},
        {20, 3, 70, 1, 0},
        {7, 4, 41, 1, 0},
        {8, 4, 32, 1, 0},
        {9, 4, 0, 0, -1},
        {10, 4, 0, 0, -1},
        {11, 4, 31, 1, 0},
        {12, 4, 50, 1, 0},
        {13, 4, 51, 1, 0},
        {14, 4, 52, 1, 0},
        {15, 4, 53, 3, 0},
        {16, 4, 63, 1, 0},
        {17, 4, 61, 1, 0},
        {18, 4, 62, 1, 0},
        {19, 4, 60, 1, 0},
        {7, 5, 0, 0, -1},
        {8, 5, 0, 0, -1},
        {9, 5, 44, 2, 0},
        {7, 6, 0, 0, -1},
        {8, 6, 42, 1, 0},
        {9, 6, 0, 0, -1},
        {10, 6, 47, 3, 0},
        {8, 7, 0, 0, -1},
        {9, 7, 45, 2, 0},
    };

    // 地点名称
    public static final String[] locationNames = {
        "\u3010\u5e73\u5357\u5e9c\u3011", "\u3010\u592a\u540e\u6bbf\u3011", "\u3010\u5927\u5185\u3011", "\u5bc6\u5ba4\u7532", "\u5bc6\u5ba4\u4e59", "", // 0-5
        "\u96e8\u67971", "\u96e8\u67972", "\u96f7\u96e8\u5d16", "", "", "\u592a\u540e\u6bbf", // 6-11
        "\u79d8\u9053", "\u4e7e\u5764\u6bbf", "\u6f14\u6b66\u573a", "", "\u5bc6\u5ba4", "", // 12-17
        "", "\u5bc6\u7a74", "\u72fc\u5de2", "\u3010\u96ea\u83b2\u6751\u3011", "\u8bae\u4e8b\u5802", "\u540e\u5bab", // 18-23
        "\u56de\u5eca", "\u5185\u6bbf", "\u8bcf\u8c15\u53f0", "\u524d\u5ead", "\u524d\u9662", "\u4e2d\u5ead", // 24-29
        "\u5185\u9662", "\u540e\u9662", "", "\u72fc\u7a741", "\u72fc\u7a742", "\u6728\u5c4b", // 30-35
        "\u5bc6\u5730", "\u3010\u897f\u57df\u5c0f\u9547\u3011", "\u519b\u5de5\u5382", "\u519b\u653f\u5904", "\u897f\u90ca2", "\u897f\u90ca1", // 36-41
        "", "", "\u96ea\u83b2\u6751", "\u591c\u67971", "\u591c\u67972", "\u591c\u8425", // 42-47
        "\u5c06\u519b\u8425", "\u5c0f\u9547", "\u897f\u57df1", "\u897f\u57df2", "\u5173\u53e3", "", // 48-53
        "", "\u5317\u7a74", "", "\u5c71\u8d3c\u6d1e", "", "\u8179\u5730", // 54-59
        "", "\u5357\u7a74" // 60-61
    };

    // ================================================================
    // 其他全局变量
    // ================================================================

    public static int largeSpacing = 18;
    public static int mediumSpacing = 14;
    public static int lineSpacing = 5;
    /**
     * Each value lies within 0 to 5, the index range of the six-entry tipTexts.
     */
    public static final int[] hintIndices = {4, 2, 0, 5, 1};


    public static final int[] levelIndices = {13, 1, 7, 9, 14};

    public static int cursorIndex = 0;
    public static boolean screenShift = false;
    public static boolean optionFlag = false;

    /**
     * Each row holds three ints, and the second is never above the third. The first column rises
     * down the table, mostly in steps of 5. Neither the array nor its rows are final, so both can
     * be changed at runtime.
     */
    public static int[][] spawnTable = {
        {201, 5, 9},
        {206, 5, 9},
        {211, 5, 9},
        {216, 5, 9},
        {221, 11, 15},
        {226, 11, 15},
        {231, 16, 20},
        {236, 16, 20},
        {241, 21, 25},
        {246, 26, 30},
        {251, 26, 35},
        {261, 26, 35},
        {271, 36, 40},
        {276, 36, 40},
        {281, 41, 45},
        {286, 41, 45},
        {291, 46, 50},
        {296, 46, 50},
        {301, 46, 50},
        {306, 51, 55},
        {311, 51, 55},
        {316, 56, 60},
        {321, 56, 60},
    };

    // ================================================================
    // 全局变量 / 标志位
    // ================================================================

    public static final String[] introLines = {"\u8df3\u8fc7", "\u70b9\u51fb\u5f00\u59cb\u6e38\u620f", "\u6211\u4eec\u7684\u6545\u4e8b\u4ece\u8fd9\u91cc\u5f00\u59cb\u4e86...", "\u5bbd"};
    public static boolean soundEnabled = true;
    public static int panelZ = 405;

    public static int hudHeight = 40;
    public static int hudPadding = 16;

    /**
     * All fields from here to quarterHeight that have no initializer are filled in by
     * computeLayout.
     */
    public static int bottomY;
    public static int topY;
    public static int sideX;
    public static int wideX;
    public static int textX;
    public static int messageBoxWidth;
    public static int messageBoxX;
    public static int frameCount = 4;
    public static int padWidth;
    public static int tradeDialogWidth;
    public static int contentWidth;
    public static int padding;
    public static int footerY;
    /**
     * Stays at 200 because computeLayout never recomputes it, unlike tradeDialogWidth, which
     * becomes 384 at the default size.
     */
    public static int tradeDialogHeight = 200;
    public static int actionListMinHeight = 80;
    public static int innerWidth;
    public static int quarterHeight;

    public static final int[] colorTable = {0, 44621, 44783, 7606898, 15426107};

    /**
     * In each row the first value is never above the second. The third runs from 1 to 7 without
     * decreasing, and some values appear on more than one row.
     */
    public static final int[][] regionRanges = {
        {6, 11, 1},
        {23, 25, 1},
        {2, 4, 2},
        {20, 23, 2},
        {0, 6, 3},
        {8, 9, 3},
        {19, 20, 3},
        {7, 19, 4},
        {8, 9, 5},
        {7, 10, 6},
        {8, 9, 7},
    };

    /**
     * In each row the second value is below the third, and both lie within 1 to 7, the same span
     * as the third column of regionRanges.
     */
    public static final int[][] regionLinks = {
        {0, 2, 3},
        {2, 1, 2},
        {3, 2, 3},
        {4, 1, 2},
        {6, 1, 3},
        {7, 4, 6},
        {8, 2, 4},
        {8, 5, 7},
        {9, 2, 3},
        {11, 1, 4},
        {14, 3, 4},
        {19, 3, 4},
        {20, 2, 3},
        {23, 1, 2},
    };

    // ================================================================
    // 辅助方法
    // ================================================================

    /**
     * 根据屏幕尺寸计算界面布局
     */
    public static void computeLayout() {
        // 计算主要面板尺寸
        GameConfig.panelWidth = GameConfig.screenWidth * 3 / 5;
        // With the 854x480 defaults, panelWidth is 512 because integer division drops the
        // remainder, and listDialogWidth is 502.
        GameConfig.listDialogWidth = GameConfig.screenWidth - 352;
        // Multiplying before dividing keeps rounding to a single step. panelHeight is 360 here,
        // while a width computed as 854 / 5 * 3 would give 510 instead of 512.
        GameConfig.panelHeight = GameConfig.screenHeight * 3 / 4;
        // 计算元素尺寸
        GameConfig.padWidth = GameConfig.panelWidth - 30;
        // Divides first, so the quarter is truncated before it is tripled: 512 / 4 * 3 = 384.
        GameConfig.tradeDialogWidth = GameConfig.panelWidth / 4 * 3;
        GameConfig.cellSize = 60;
        GameConfig.cellGap = 100;
        // 计算 panelX 和 panelY (屏幕居中)
        GameConfig.panelX = GameConfig.screenWidth / 2 - GameConfig.panelWidth / 2;
        GameConfig.panelY = GameConfig.screenHeight / 2 - GameConfig.panelHeight / 2;
        // 更多尺寸
        GameConfig.padding = 16;
        // 854 - 32 = 822. padding must be set on the line above first, or it would still be 0 on
        // the first call.
        GameConfig.contentWidth = GameConfig.screenWidth - 2 * GameConfig.padding;
        // 布局坐标
        GameConfig.sideX = GameConfig.screenWidth * 5 / 6;
        GameConfig.topY = GameConfig.screenHeight / 4;
        GameConfig.wideX = GameConfig.screenWidth * 8 / 10;
        // 更多坐标计算
        GameConfig.sideX = GameConfig.screenWidth * 5 / 6;
        GameConfig.wideX = GameConfig.screenWidth * 8 / 10;
        GameConfig.messageBoxWidth = GameConfig.panelWidth - 10;
        // messageBoxWidth is 502, so messageBoxX is 427 - 251 = 176.
        GameConfig.messageBoxX = GameConfig.screenWidth / 2 - GameConfig.messageBoxWidth / 2;
        // 452 at the defaults, 20 pixels narrower than innerWidth (472).
        GameConfig.listWidth = GameConfig.panelWidth - 40 - 20;
        // 60 + 360 - 25 = 395, which is 25 pixels above the panel's bottom edge at 420. panelY and
        // panelHeight must already be set.
        GameConfig.footerY = GameConfig.panelY + GameConfig.panelHeight - 25;
        // 右侧边界 X
        GameConfig.rightEdgeX = GameConfig.screenWidth - 50;
        // 区域 A: {0, 40, screenWidth, (screenHeight-30)-55}
        GameConfig.playArea[2] = GameConfig.screenWidth;
        // Only the width and height of playArea are refreshed, while x and y keep their initial 0
        // and 40. At the defaults the array is {0, 40, 854, 395}.
        GameConfig.playArea[3] = (GameConfig.screenHeight - 30) - 55;
        // 四分之一高度
        GameConfig.quarterHeight = GameConfig.screenHeight / 4;
        // 底部左侧: {6, (screenHeight-30)-7, 21, 30}
        GameConfig.leftSoftKeyArea[1] = (GameConfig.screenHeight - 30) - 7;
        // 底部右侧: {(screenWidth-21)-9, (screenHeight-30)-7, 21, 30}
        GameConfig.rightSoftKeyArea[0] = (GameConfig.screenWidth - 21) - 9;
        // rightSoftKeyArea becomes {824, 443, 21, 30}. Its width and height never change.
        GameConfig.rightSoftKeyArea[1] = (GameConfig.screenHeight - 30) - 7;
        // 导航位置
        GameConfig.textX = GameConfig.panelX + GameConfig.panelWidth - 20 - 8;
        // 内宽 & 底部
        GameConfig.innerWidth = GameConfig.panelWidth - 40;
        // 375 at the default size. bottomY and quarterHeight, which always equals topY, depend
        // only on screenHeight.
        GameConfig.bottomY = GameConfig.screenHeight - 105;
    }
}
