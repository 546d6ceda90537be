/*
 * Pins the table GameCanvasBase.mapKeyCode uses to turn raw key codes into the game's internal
 * codes: digit characters, the negative soft-key codes and the negative d-pad codes. It also pins
 * how isDirectionKey splits those codes into moves and fire. Digits and the d-pad share codes, so
 * '2' and d-pad up (-1) both give 1, and '5' and centre (-5) both give 8.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameCanvasBaseTest {

	@Test
	public void digitsAndSoftKeysMapToTheGameCodesTheScenesTest() {
		assertEquals(1, GameCanvasBase.mapKeyCode('2'));
		assertEquals(2, GameCanvasBase.mapKeyCode('4'));
		assertEquals(5, GameCanvasBase.mapKeyCode('6'));
		assertEquals(6, GameCanvasBase.mapKeyCode('8'));
		assertEquals(8, GameCanvasBase.mapKeyCode('5'));
		assertEquals(96, GameCanvasBase.mapKeyCode('7'));
		assertEquals(99, GameCanvasBase.mapKeyCode(-6));
		assertEquals(98, GameCanvasBase.mapKeyCode(-7));
	}

	@Test
	public void dPadKeysBecomeDirectionsAndCentreBecomesFire() {
		assertEquals(1, GameCanvasBase.mapKeyCode(-1));
		assertEquals(6, GameCanvasBase.mapKeyCode(-2));
		assertEquals(2, GameCanvasBase.mapKeyCode(-3));
		assertEquals(5, GameCanvasBase.mapKeyCode(-4));
		assertEquals(8, GameCanvasBase.mapKeyCode(-5));
		// -3 maps to 2, a direction, while centre maps to 8, which isDirectionKey rejects.
		assertTrue(GameCanvasBase.isDirectionKey(GameCanvasBase.mapKeyCode(-3)));
		assertFalse(GameCanvasBase.isDirectionKey(GameCanvasBase.mapKeyCode(-5)));
	}
}
