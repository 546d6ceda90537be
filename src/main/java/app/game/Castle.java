package app.game;

import de.enough.polish.android.lcdui.Graphics;

public final class Castle extends MapActor {
	@Override
	public final void draw(Graphics g, int sceneX, int sceneY) {
		super.draw(g, sceneX, sceneY);
	}

	/**
	 * Uses rows of Hero.skillTable, so it shares Hero's animation frames. States are added in this
	 * order.
	 */
	@Override
	public final void initState() {
		NoopState s1 = new NoopState(this);
		s1.frames = Hero.skillTable[0];
		addState(s1);

		MoveTowardState s2 = new MoveTowardState(this);
		s2.mapId = 2;
		s2.frames = Hero.skillTable[1];
		addState(s2);
		PauseTask s3 = new PauseTask(this);
		s3.frames = Hero.skillTable[0];
		addState(s3);
		IdleTask s4 = new IdleTask(this);
		s4.frames = Hero.skillTable[21];
		addState(s4);

		SlideState slide = new SlideState(this);
		slide.frames = Hero.skillTable[1];
		addState(slide);

		FollowTargetState s6 = new FollowTargetState(this);
		s6.frames = Hero.skillTable[6];
		addState(s6);
		ActorBehavior s7 = new DelayTask(this);
		s7.frames = Hero.skillTable[22];
		addState(s7);
		ActorBehavior b8 = new KeyRepeatState(this);
		b8.frames = Hero.skillTable[23];
		addState(b8);
		ActorBehavior w11 = new WaitTask(this);
		w11.frames = Hero.skillTable[25];
		addState(w11);
	}

	/**
	 * skipTurn and camp are set before super.onLoad, so the base load already sees them.
	 */
	@Override
	public final void onLoad() {
		this.skipTurn = true;
		this.camp = 2;
		super.onLoad();
	}
}
