package app.ui2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UiUtilsTest {

	@Test
	public void namesThatReadAsNumbersAreTheOnesTheNameFormRefuses() {
		assertTrue(UiUtils.isDecimal("+12"));
		assertTrue(UiUtils.isDecimal("-1.5"));
		assertTrue(UiUtils.isDecimal("2\u30025"));
		assertFalse(UiUtils.isDecimal("Li"));
		assertFalse(UiUtils.isDecimal("1a"));
		assertFalse(UiUtils.isDecimal("1.a"));
		assertFalse(UiUtils.isDecimal(""));
	}
}
