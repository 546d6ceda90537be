/*
 * Checks two helpers of UiUtils. isDecimal tells whether a name reads as a number. loadTable runs
 * filters over a shipped table; its first filter to find rows seeds the result, and each later
 * filter then narrows or widens it by its mode. Row 0 of a result is the column header, and a
 * missing table gives null.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.game.GameData;

import com.brivira.ajqx.JywActivity;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UiUtilsTest {

	@Test
	public void namesThatReadAsNumbersAreTheOnesTheNameFormRefuses() {
		assertTrue(UiUtils.isDecimal("+12"));
		assertTrue(UiUtils.isDecimal("-1.5"));
		// U+3002, the ideographic full stop, is taken as a decimal point.
		assertTrue(UiUtils.isDecimal("2\u30025"));
		assertFalse(UiUtils.isDecimal("Li"));
		assertFalse(UiUtils.isDecimal("1a"));
		assertFalse(UiUtils.isDecimal("1.a"));
		// An empty name is not a number.
		assertFalse(UiUtils.isDecimal(""));
	}

	/**
	 * Joins the first column of each row after the header with commas.
	 */
	private static String ids(String path, String[]... filters) {
		Vector rows = UiUtils.loadTable(path, filters);
		StringBuffer ids = new StringBuffer();
		for (int i = 1; i < rows.size(); i++) {
			ids.append(i > 1 ? "," : "").append(((String[]) rows.elementAt(i))[0]);
		}
		return ids.toString();
	}

	private static String[] filter(String column, String op, String value, String mode) {
		// Column, operator, value and mode go in slots 0, 2, 3 and 5; the other slots stay empty.
		return new String[] { column, "", op, value, "", mode };
	}

	@Test
	public void aTableQuerySeedsWithItsFirstHitThenNarrowsOrWidensByMode() {
		Robolectric.buildActivity(JywActivity.class).create();
		Vector rows = UiUtils.loadTable(GameData.equipTablePath, new String[][] { filter("id", "=", "211", "") });
		assertEquals("id", ((String[]) rows.elementAt(0))[0]);
		assertEquals("布衣", ((String[]) rows.elementAt(1))[1]);
		assertEquals(2, rows.size());
		assertEquals("112,212,113,412", ids(GameData.equipTablePath, filter("canBuy", ">=", "1", "")));
		// With mode "", the second filter narrows the first: canBuy below 2 and above 0 leaves the
		// rows with 1.
		assertEquals("112,212", ids(GameData.equipTablePath, filter("canBuy", "<", "2", ""), filter("canBuy", ">", "0", "")));
		// No id equals 2350, and only 2401 lies above it.
		assertEquals("only the last key lies above the absent value", "2401", ids(GameData.drugTablePath, filter("id", ">", "2350", "")));
		assertEquals("112", ids(GameData.equipTablePath, filter("canBuy", "=", "1", ""), filter("type", "=", "1", "")));
		// Mode "1" widens instead, so each filter adds its rows: 111 and 411.
		assertEquals("111,411", ids(GameData.equipTablePath, filter("id", "=", "111", "1"), filter("id", "=", "411", "1")));
		// "&" keeps rows whose type has bit 2 set.
		assertEquals("211,311,212", ids(GameData.equipTablePath, filter("type", "&", "2", "")));
		// A first filter that finds nothing does not seed, so the second filter's rows become the
		// result.
		assertEquals("a first filter that finds nothing does not seed", "113,412",
				ids(GameData.equipTablePath, filter("id", "=", "999", ""), filter("canBuy", "=", "2", "")));
		// price has no index, so the query finds no rows.
		assertEquals("a column without an index finds nothing", "",
				ids(GameData.equipTablePath, filter("price", "=", "40", "")));
		assertEquals("the level row of a monster kind", "2",
				ids(GameData.monsterTablePath, filter("maType", "=", "2", ""), filter("lv", "=", "2", "")));
		// A table that does not exist loads as null instead of throwing.
		assertNull(UiUtils.loadTable("/res/no_such_table.png", new String[][] { filter("id", "=", "1", "") }));
	}
}
