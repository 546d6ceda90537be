/*
 * Checks the static screen stack that ScreenManager keeps. While a panel is pushed, the topmost
 * one receives keys, taps, drags and frame updates; with none pushed, the scene's own handlers get
 * them. Both Panel and Scene append to one shared log, and the test compares its full contents.
 * The stack and the log are static, so @After empties both between tests.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.ui.BasePanel;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class ScreenManagerTest {

	/**
	 * Entries record the action for keys and the x for pointer events, so the expected string
	 * shows exactly which handler got which call.
	 */
	static final Vector calls = new Vector();

	static class Panel extends BasePanel {
		final String name;

		Panel(String name) {
			this.name = name;
		}

		@Override
		public void onKey(int key, int action) {
			calls.addElement(name + ".key" + action);
		}

		@Override
		public void onPointer(int x, int y) {
			calls.addElement(name + ".tap" + x);
		}

		@Override
		public void onPointerDragged(int x, int y) {
			calls.addElement(name + ".drag" + x);
		}

		@Override
		public void onUpdate() {
			calls.addElement(name + ".frame");
		}
	}

	static class Scene extends ScreenManager {
		@Override
		protected void onKeyPressed(int key, int action) {
			calls.addElement("scene.key" + action);
		}

		@Override
		protected void onPointerPressed(int x, int y) {
			calls.addElement("scene.tap" + x);
		}

		@Override
		protected void onPointerDragged(int x, int y) {
			calls.addElement("scene.drag" + x);
		}

		@Override
		public void update() {
			calls.addElement("scene.frame");
		}

		@Override
		protected void paintContent(de.enough.polish.android.lcdui.Graphics g) {
		}
	}

	@After
	public void clear() {
		// The stack outlives each test, so it must be cleared here or panels would leak into the
		// next test.
		ScreenManager.clearScreens();
		calls.removeAllElements();
	}

	@Test
	public void inputGoesToTheTopPanelOrElseToTheScene() {
		Scene scene = new Scene();
		// With no panel pushed, the scene's own handler gets the call, and action 8 is logged as
		// "scene.key8".
		scene.handleKeyPressed(53, 8);
		scene.handlePointerPressed(10, 0);
		scene.handlePointerDragged(11, 0);
		scene.handleUpdate();
		Panel lower = new Panel("lower");
		Panel upper = new Panel("upper");
		ScreenManager.pushScreen(lower);
		ScreenManager.pushScreen(upper);
		assertSame(upper, ScreenManager.getTopScreen());
		// With upper on top, lower and the scene receive nothing.
		scene.handleKeyPressed(53, 8);
		scene.handlePointerPressed(12, 0);
		scene.handlePointerDragged(13, 0);
		scene.handleUpdate();
		// Popping upper makes lower the top, so the soft key -7 with action 98 is logged as
		// "lower.key98".
		scene.popScreen(upper);
		scene.handleKeyPressed(-7, 98);
		assertEquals("[scene.key8, scene.tap10, scene.drag11, scene.frame, upper.key8, upper.tap12, upper.drag13,"
				+ " upper.frame, lower.key98]", calls.toString());
	}

	@Test
	public void pushingAPanelAgainBringsItToTheTop() {
		Panel a = new Panel("a");
		Panel b = new Panel("b");
		ScreenManager.pushScreen(a);
		ScreenManager.pushScreen(b);
		// Pushing a again moves it to the top instead of adding a copy, so the count stays 2.
		ScreenManager.pushScreen(a);
		assertSame(a, ScreenManager.getTopScreen());
		assertEquals(2, ScreenManager.getScreenCount());
	}
}
