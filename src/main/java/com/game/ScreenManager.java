/*
 * Base for game scenes. It keeps one static stack of BasePanel overlays, shared by all scenes,
 * with index 0 as the top. Painting draws the scene's own content first and then each active panel
 * from bottom to top. While any panel is stacked, input and updates go only to the top panel; with
 * an empty stack they fall back to the scene's overridable hooks. load and release call onEnter
 * and onExit after the Behavior work is done.
 */
package com.game;

import app.ui.BasePanel;
import app.ui2.SoundPlayer;
import app.core.Behavior;
import app.game.GameStage;

import java.util.Vector;

public abstract class ScreenManager extends Behavior {
	private de.enough.polish.ui.Canvas parentCanvas = null;

	public static void pushScreen(BasePanel panel) {
		if (panel != null) {
			if (screenStack == null) {
				screenStack = new Vector(5, 1);
			}	
			// A panel already on top is left alone, and one lower down moves to the top, so each
			// panel appears at most once; with stack [A, B], pushing B gives [B, A].
			if (screenStack.indexOf(panel) >= 0) {		
				if (screenStack.indexOf(panel) == 0) {		
					return; // 避免重复入栈
				}
				screenStack.removeElement(panel);
			}
			screenStack.insertElementAt(panel, 0);
		}
	}
	
	public static void clearScreens() {
		// Every panel gets onRelease but is not marked inactive as popScreen does, and screenStack
		// must not be null.
		for (int i = 0; i < screenStack.size(); i++) {
			((BasePanel) screenStack.elementAt(i)).onRelease();
		}
		 screenStack.removeAllElements();
	}

	/**
	 * Static, so panels stay stacked when another scene takes over.
	 */
	private static Vector screenStack = new Vector();
	public boolean isActive;

	public final void setParentCanvas(de.enough.polish.ui.Canvas parentCanvas) {
		this.parentCanvas = parentCanvas;
	}

	public void setSoundEnabled(boolean enabled) {
		if (enabled) {
			SoundPlayer.resume();
		} else {
			SoundPlayer.pause();
		}
	}

    public void onInit(){
    }

    public final void paintScreen(de.enough.polish.android.lcdui.Graphics g) {
        this.paintContent(g);
        // Scene content is painted even with no panels, so overlays always sit on top of it.
        if (screenStack == null || screenStack.size() <= 0) {
            return;
        }
        // Iterating from the last index down to 0 draws the top panel last; inactive panels are
        // skipped but remain stacked.
        for (int i = screenStack.size() - 1; i >= 0; --i) {
            BasePanel p = (BasePanel) screenStack.elementAt(i);
            if (!p.isActive()) 
                continue;
            p.paint(g);
        }
    }

	public final void handleUpdate() {
		// The scene's own update is skipped while any panel is stacked, and if the top panel is
		// inactive nothing updates that tick.
		if (screenStack != null && screenStack.size() > 0) {
			BasePanel p = (BasePanel) screenStack.elementAt(0);
			if (p.isActive())
				p.onUpdate();
		
		} else {
			update();
		}
	}

	public final void handleKeyRepeated(int keyCode, int gameAction) {
		if (screenStack != null && screenStack.size() > 0) {
			screenStack.elementAt(0);
		} else {
			onKeyRepeated(keyCode, gameAction);
		}
	}

	public final void handlePointerReleased(int x, int y) {
		if (screenStack != null && screenStack.size() > 0) {
			BasePanel p = (BasePanel) screenStack.elementAt(0);
			p.onPointerReleased();
		} else {
			onPointerReleased(x, y);
		}
	}

	/**
	 * A panel that is not stacked is still deactivated and released; panel must not be null.
	 */
	public void popScreen(BasePanel panel) {
		if (screenStack != null) {
			screenStack.removeElement(panel);
			panel.setActive(false);
			panel.onRelease();
		}
	}

	public final void handlePointerPressed(int x, int y) {
		if (screenStack != null && screenStack.size() > 0) {
			((BasePanel) screenStack.elementAt(0)).onPointer(x, y);
		} else {
			onPointerPressed(x, y);
		}
	}

	public final void handleKeyPressed(int keyCode, int gameAction) {
		if (screenStack != null && screenStack.size() > 0) {
			((BasePanel) screenStack.elementAt(0)).onKey(keyCode, gameAction);
		} else {
			onKeyPressed(keyCode, gameAction);
		}
	}

	public final void handleKeyReleased(int keyCode, int gameAction) {
		if (screenStack != null && screenStack.size() > 0) {
			// Hero input is reset on every key release while a panel is open, even though only the
			// panel receives the event.
			if(GameStage.hero != null)
				GameStage.hero.resetInput();
			
			((BasePanel) screenStack.elementAt(0)).onKeyReleased();
		} else {
			onKeyReleased(keyCode, gameAction);
		}
	}

	public final void handlePointerDragged(int x, int y) {
		if (screenStack != null && screenStack.size() > 0) {
			((BasePanel) screenStack.elementAt(0)).onPointerDragged(x, y);
		} else {
			onPointerDragged(x, y);
		}
	}

	/**
	 * Returns null when the stack is empty, so callers must check before using the result.
	 */
	public static BasePanel getTopScreen() {
		if (screenStack != null && screenStack.size() > 0) {
			return (BasePanel) screenStack.elementAt(0);
		}
		return null;
	}
	
	public static int getScreenCount() {
		return screenStack == null ? 0 : screenStack.size();

	}
	
	public void update() {
	}

	public void onEnter() {
	}

	public void onExit() {
	}

	@Override
	public void load() {
		// super.load runs before onEnter, and release likewise finishes super.release before
		// onExit.
		super.load();
		onEnter();
	}

	@Override
	public void release() {
		super.release();
		onExit();
	}

	protected void onKeyRepeated(int keyCode, int gameAction) {
	}

	protected void onPointerReleased(int x, int y) {
	}

	protected void onPointerDragged(int x, int y) {
	}

	protected void onPointerPressed(int x, int y) {
	}

	protected void onKeyPressed(int keyCode, int gameAction) {
	}

	protected void onKeyReleased(int keyCode, int gameAction) {
	}

	protected abstract void paintContent(de.enough.polish.android.lcdui.Graphics g);
}
