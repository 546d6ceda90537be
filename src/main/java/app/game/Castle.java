/*
 * Defines a map actor whose states all reuse rows of Hero's action table. It draws exactly like
 * any MapActor, and on load it sets skipTurn and camp 2 before the base load runs.
 */
package app.game;

import de.enough.polish.android.lcdui.Graphics;

public final class Castle extends MapActor {
	@Override
	public final void draw(Graphics g, int sceneX, int sceneY) {
		super.draw(g, sceneX, sceneY);
	}

	/**
	 * Uses rows of Hero.actionTable, so it shares Hero's actions. States are added in this
	 * order.
	 */
	@Override
	public final void initState() {
		NoopState s1 = new NoopState(this);
		s1.actions = Hero.actionTable[0];
		addState(s1);

		MoveTowardState s2 = new MoveTowardState(this);
		// Only the move state is given a mapId here.
		s2.mapId = 2;
		s2.actions = Hero.actionTable[1];
		addState(s2);
		PauseTask s3 = new PauseTask(this);
		s3.actions = Hero.actionTable[0];
		addState(s3);
		IdleTask s4 = new IdleTask(this);
		// Row 21 of Hero.actionTable is {44, 43}, following that table's row rule.
		s4.actions = Hero.actionTable[21];
		addState(s4);

		SlideState slide = new SlideState(this);
		slide.actions = Hero.actionTable[1];
		addState(slide);

		FollowTargetState s6 = new FollowTargetState(this);
		s6.actions = Hero.actionTable[6];
		addState(s6);
		ActorBehavior s7 = new DelayTask(this);
		s7.actions = Hero.actionTable[22];
		addState(s7);
		ActorBehavior s8 = new KeyRepeatState(this);
		s8.actions = Hero.actionTable[23];
		addState(s8);
		ActorBehavior s9 = new WaitTask(this);
		s9.actions = Hero.actionTable[25];
		addState(s9);
	}

	@Override
	public final void onLoad() {
		// Both fields are set before super.onLoad, so any read of them inside the base load gets
		// these values.
		this.skipTurn = true;
		this.camp = 2;
		super.onLoad();
	}
}
