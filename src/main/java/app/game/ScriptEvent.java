/*
 * Animated object that carries the arguments of one script call. Each update whose current frame
 * has a collision box passes them to GameStage.callScriptFunction. execute plays the animation
 * once and sets done on the last frame.
 */
package app.game;

import de.enough.polish.android.lcdui.Graphics;

public final class ScriptEvent extends MapObject2 {
	public int number;
	public String text;
	public String extraText;
	public int firstValue;
	public int secondValue;
	public int index;
	public String scriptFile;
	public String funcName;
	int lastValue;

	public ScriptEvent() {
		// With this constructor scriptFile stays null, so update never calls a script.
		index = -1;
	}

	public ScriptEvent(String scriptFile, int number, String funcName, String text, String extraText,
			int firstValue, int secondValue, int index, int lastValue) {
		this.index = -1;
		this.scriptFile = scriptFile;
		this.funcName = funcName;
		this.number = number;
		this.text = text;
		this.extraText = extraText;
		this.firstValue = firstValue;
		this.secondValue = secondValue;
		this.index = index;
		this.lastValue = lastValue;
	}

	@Override
	public final void execute() {
		if (isLastFrame())
			done = true;
		else
			animator.nextFrame();
	}

	@Override
	public final void draw(Graphics graphics, int sceneX, int sceneY) {
		super.draw(graphics, sceneX, sceneY);
	}

	// Fires the script call on frames that carry a collision box
	@Override
	public final void update() {
		// The call repeats on every update while such a frame is showing, not just once.
		if (scriptFile != null && animator.hasCollisionBox()) {
			GameStage.callScriptFunction(scriptFile, number, funcName, text,
					extraText, firstValue, secondValue, index, lastValue);
		}
	}
}
