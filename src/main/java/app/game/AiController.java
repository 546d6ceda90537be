/*
 * Makes a monster's choices on each update. see refreshes or drops the hero as target, and the
 * presence and reach of the target fix the mode. decide then takes a row from that mode's list
 * through pickRow, and act turns it into a state change, a walk target, a skill cast or a strike;
 * actDefault is used when no row works. mode and nextThink are the shared state that throttles
 * choices, and initState must run before update so that config and the home point are set.
 */
package app.game;

import app.event.Event;
import app.item.AiConfig;
import app.item.AiEntry;
import app.ui2.UiUtils;
import java.util.Vector;

/**
 * Monster AI. It only decides while its owner stands (1) or walks (2, 40); every other state
 * (attacks, hurt, knocked down, dying, scripted moves) runs to its end first.
 *
 * The owner sees the hero within seeDistance, or knows him after being hit by him (target is
 * set by MapActor), and keeps him as target while he stays within followDistance (seeDistance
 * when followDistance is 0). A target that is lost is searched for at the place it was last
 * seen. Without a target the owner rests: it stands, or patrols within patrolDistance of the
 * spot where it was placed.
 *
 * The four AI lists of the owner's AiConfig drive the choice of action: restAI without a target,
 * searchAI while searching, planAI while the target is out of reach, fightAI when an attack action
 * of the owner reaches it. In each list the first group whose [secondary, primary] band holds the
 * owner's hp percentage is used (else the first group), and one of its rows {state, chance, time}
 * is chosen with the chance column as weight: state 1 stands, 2 walks (patrol point, search point
 * or the target), 7 casts skill number time (0 = any ready one) of the owner's skills, 8 strikes,
 * 40 slides along its row to the target's x, any other state the owner has is entered; time is
 * how long the choice holds, in ms. A missing list falls back to: rest = stand, then patrol;
 * search = go to the search point; plan = a ranged skill when aligned within farDistance, else go
 * to the target; fight = a ready skill, else a strike.
 */
public final class AiController extends AbstractState {

	/**
	 * -1 until see takes the hero as target, then his objMapId; reset sets it back to -1.
	 */
	public int targetId = -1;

	AiConfig config;
	int homeX;
	int homeY;
	/** 1 rest, 2 search, 3 plan, 4 fight, as the AiConfig kinds. */
	int mode;
	boolean searching;
	/**
	 * Flipped by each default rest choice, so standing and patrolling alternate.
	 */
	boolean rested;
	int searchX;
	int searchY;
	/**
	 * Time in ms before which an unchanged mode makes no new choice; it is 0 after reset, so the
	 * first update decides at once.
	 */
	long nextThink;

	public AiController(MapActor owner) {
		super(owner);
	}

	/**
	 * Runs before the owner's states exist: only reads the configuration and the spawn point.
	 */
	public void initState() {
		this.config = this.actor.aiConfig;
		this.homeX = this.actor.getX();
		this.homeY = this.actor.getY();
		reset();
	}

	public void reset() {
		this.target = null;
		this.targetId = -1;
		this.mode = 1;
		this.searching = false;
		this.nextThink = 0L;
	}

	/**
	 * A collision stops the current walk; the next choice waits one think interval.
	 */
	public void handleEvent(Event e) {
		// parseIntOr with default 0 keeps a missing subType from matching 3.
		if (e.getType() == 1024 && UiUtils.parseIntOr(e.get("subType"), 0) == 3) {
			this.searching = false;
			this.nextThink = System.currentTimeMillis() + thinkTime();
		}
	}

	public void update() {
		MapActor owner = this.actor;
		// An owner that is dead, or whose state machine or animator is not set yet, makes no
		// choice.
		if (owner.hp <= 0 || owner.stateMachine == null || owner.animator == null) {
			return;
		}
		int state = owner.stateMachine.currentState;
		if (state != 1 && state != 2 && state != 40) {
			return;
		}
		long now = System.currentTimeMillis();
		see(now);
		int newMode;
		// When collidesWith reports the owner and target touching, fight mode 4 is chosen,
		// otherwise plan mode 3.
		if (this.target != null) {
			// Standing (WaitState) turns the owner to its target.
			newMode = owner.collidesWith(owner, this.target) ? 4 : 3;
		} else if (this.searching) {
			newMode = 2;
		} else {
			newMode = 1;
		}
		// A change of mode is acted on at once; otherwise the owner keeps its choice until the
		// think time is over, and walks of rest and search run to their end.
		if (newMode == this.mode && (now < this.nextThink || state != 1 && newMode <= 2)) {
			// Example: in mode 2, walking (state 2) to the search point, the owner returns here
			// even after nextThink has passed, until the walk ends in state 1; && binds tighter
			// than ||, so the walk clause needs both of its parts.
			return;
		}
		this.mode = newMode;
		// The default interval is set first; decide may lengthen it with a row's time.
		this.nextThink = now + thinkTime();
		decide(now);
	}

	/**
	 * Pause between choices: aiParam in ms when set, else 600.
	 */
	private int thinkTime() {
		return this.actor.aiParam > 0 ? this.actor.aiParam : 600;
	}

	private void see(long now) {
		MapActor owner = this.actor;
		Player hero = GameStage.hero;
		if (hero == null || hero.hp <= 0 || hero.done) {
			if (this.target != null) {
				lose(-1, -1);
			}
			return;
		}
		// Sight alone takes the hero; without sight the distance check below can only keep a
		// target that is already held.
		boolean sees = owner.isInSeeRange();
		if (!sees && this.target == null) {
			return;
		}
		// Example: followDistance 0 and seeDistance 80 keep the hero up to 80 away. Distances are
		// compared squared in long, which keeps the product from overflowing int.
		int keep = owner.followDistance > 0 ? owner.followDistance : owner.seeDistance;
		long dx = hero.getX() - owner.getX();
		long dy = hero.getY() - owner.getY();
		if (sees || dx * dx + dy * dy <= (long) keep * keep) {
			this.target = hero;
			this.targetId = hero.objMapId;
			owner.hasTarget = true;
			owner.lastTargetTime = now;
			owner.lastTargetX = hero.getX();
			owner.lastTargetY = hero.getY();
		} else if (owner.lastTargetX >= 0) {
			lose(owner.lastTargetX, owner.lastTargetY);
		} else {
			// Hit from afar before ever seeing the hero: look where the blow came from.
			lose(hero.getX(), hero.getY());
		}
	}

	private void lose(int x, int y) {
		this.target = null;
		this.actor.resetTarget();
		// A negative x, as sent by see when the hero is gone, ends searching instead of starting
		// it.
		this.searching = x >= 0;
		this.searchX = x;
		this.searchY = y;
	}

	private void decide(long now) {
		AiEntry[] list = null;
		if (this.config != null) {
			if (this.mode == 1) {
				list = this.config.restAI;
			} else if (this.mode == 2) {
				list = this.config.searchAI;
			} else if (this.mode == 3) {
				list = this.config.planAI;
			} else {
				list = this.config.fightAI;
			}
		}
		// A null list or no usable row falls through to actDefault, and so does a row whose action
		// act rejects.
		String[] row = pickRow(list);
		if (row != null) {
			// An unparsable state becomes 1 (stand) and an unparsable time becomes 0.
			int state = UiUtils.parseIntOr(row[0], 1);
			int time = UiUtils.parseIntOr(row[2], 0);
			if (act(state, time)) {
				// For state 7 the time column is the skill number, not a duration, so it leaves
				// nextThink alone.
				if (time > 0 && state != 7) {
					this.nextThink = now + time;
				}
				return;
			}
		}
		actDefault();
	}

	/**
	 * Chooses a row of the group that fits the owner's hp, weighted by the chance column.
	 */
	private String[] pickRow(AiEntry[] list) {
		if (list == null || list.length == 0) {
			return null;
		}
		// Example: hp 30 of hpTotal 120 gives 25, which matches a group with secondary 0 and
		// primary 30; an hpTotal of 0 counts as full health.
		int percent = this.actor.hpTotal > 0 ? this.actor.hp * 100 / this.actor.hpTotal : 100;
		AiEntry group = list[0];
		for (int i = 0; i < list.length; i++) {
			if (percent <= list[i].primary && percent >= list[i].secondary) {
				group = list[i];
				break;
			}
		}
		if (group.rows == null || group.rows.length == 0) {
			return null;
		}
		int total = 0;
		for (int i = 0; i < group.rows.length; i++) {
			// Negative or unparsable chances count as 0.
			total += Math.max(0, UiUtils.parseIntOr(group.rows[i][1], 0));
		}
		if (total <= 0) {
			return group.rows[0];
		}
		// Example: chances 2, 0, 3 give a total of 5. Rolls 0 and 1 pick row 0, rolls 2 to 4 pick
		// row 2, and row 1 is never picked.
		int roll = UiUtils.randomRange(0, total - 1);
		for (int i = 0; i < group.rows.length; i++) {
			roll -= Math.max(0, UiUtils.parseIntOr(group.rows[i][1], 0));
			if (roll < 0) {
				return group.rows[i];
			}
		}
		return group.rows[group.rows.length - 1];
	}

	/**
	 * Returns false when the owner cannot do what the row asks, so the default is used.
	 */
	private boolean act(int state, int time) {
		MapActor owner = this.actor;
		switch (state) {
		case 1:
			owner.setState(1);
			return true;
		case 2:
			return walk();
		case 7:
			return castSkill(time, false);
		case 8:
			return strike();
		case 40:
			return slideToTarget();
		default:
			// Any other state is entered only when the owner has a behaviour item for it.
			if (owner.getStateItem(state) != null) {
				owner.setState(state);
				return true;
			}
			return false;
		}
	}

	private void actDefault() {
		if (this.mode == 1) {
			// Stands one think interval, then patrols, in turn.
			this.rested = !this.rested;
			if (!this.rested && this.actor.patrolDistance > 0) {
				walk();
			} else {
				this.actor.setState(1);
			}
		} else if (this.mode == 2) {
			walk();
		} else if (this.mode == 3) {
			// Plan mode tries a ranged cast first and walks toward the target when it cannot.
			if (!castSkill(0, true)) {
				walk();
			}
		} else if (!castSkill(0, false)) {
			strike();
		}
	}

	/**
	 * Walks to the point of the current mode: a patrol point, the search point, or next to the
	 * target (nearDistance from it on the owner's side, or farDistance for owners with a ranged
	 * skill).
	 */
	private boolean walk() {
		MapActor owner = this.actor;
		// State 2 must be backed by a MoveTowardState, because its target fields are set before
		// the state is entered.
		ActorBehavior behavior = owner.getStateItem(2);
		if (!(behavior instanceof MoveTowardState)) {
			return false;
		}
		int x;
		int y;
		if (this.target != null) {
			// Example: owner at x 100, target at 300, nearDistance 40 and no ranged skill: the
			// owner heads for x 260 and stays on its own side of the target.
			int gap = findSkill(0, true) != null && owner.farDistance > 0 ? owner.farDistance : owner.nearDistance;
			x = owner.getX() < this.target.getX() ? this.target.getX() - gap : this.target.getX() + gap;
			y = this.target.getY();
		} else if (this.searching) {
			x = this.searchX;
			y = this.searchY;
			// Only an exact match of position ends the search; otherwise the walk targets the same
			// point again.
			if (x == owner.getX() && y == owner.getY()) {
				// Reached the last known place without finding anyone.
				this.searching = false;
				owner.setState(1);
				return true;
			}
		} else {
			if (owner.patrolDistance <= 0) {
				return false;
			}
			// The patrol point lies up to patrolDistance from the spawn point on each axis.
			x = this.homeX + UiUtils.randomRange(-owner.patrolDistance, owner.patrolDistance);
			y = this.homeY + UiUtils.randomRange(-owner.patrolDistance, owner.patrolDistance);
		}
		MoveTowardState move = (MoveTowardState) behavior;
		move.targetX = x;
		move.targetY = y;
		owner.setState(2);
		return true;
	}

	/**
	 * Slides along x to the target's x, on the owner's row.
	 */
	private boolean slideToTarget() {
		MapActor owner = this.actor;
		ActorBehavior behavior = owner.getStateItem(40);
		if (this.target == null || !(behavior instanceof SlideAxisState)) {
			return false;
		}
		SlideAxisState slide = (SlideAxisState) behavior;
		slide.targetX = this.target.getX();
		// Keeping the owner's own y makes the slide purely horizontal.
		slide.targetY = owner.getY();
		owner.setState(40);
		return true;
	}

	private boolean strike() {
		if (this.target == null || this.actor.getStateItem(8) == null) {
			return false;
		}
		this.actor.setState(8);
		return true;
	}

	/**
	 * number 1.. picks that skill of the owner, 0 any ready one. A ranged cast also needs the
	 * target on the same line within farDistance.
	 */
	private boolean castSkill(int number, boolean ranged) {
		if (this.target == null) {
			return false;
		}
		MapActor owner = this.actor;
		if (ranged) {
			int dx = Math.abs(this.target.getX() - owner.getX());
			// Example: with farDistance 120, a target 150 away on x rejects the cast even when it
			// is on the same line.
			if (!MapObject2.isNear(owner, this.target) || owner.farDistance <= 0 || dx > owner.farDistance
					|| !owner.canReach(this.target.getX())) {
				return false;
			}
		}
		SkillConfig sc = findSkill(number, ranged);
		if (sc == null) {
			return false;
		}
		// Storing the cast time starts this skill's cool-down, which findSkill checks.
		sc.lastCastTime = System.currentTimeMillis();
		owner.startAttack(sc);
		return true;
	}

	/**
	 * Skills that use up a tool (type 6) are the hero's only. Ranged means a projectile (type 4).
	 */
	private SkillConfig findSkill(int number, boolean ranged) {
		// Only a Hero owner has the configRows skill list; for any other owner every cast fails.
		if (!(this.actor instanceof Hero)) {
			return null;
		}
		Vector skills = ((Hero) this.actor).configRows;
		if (skills == null) {
			return null;
		}
		long now = System.currentTimeMillis();
		for (int i = 0; i < skills.size(); i++) {
			// number counts from 1: a value of 3 looks only at index 2.
			if (number > 0 && i != number - 1) {
				continue;
			}
			SkillConfig sc = (SkillConfig) skills.elementAt(i);
			if (sc.type == 6 || (ranged && sc.type != 4)) {
				continue;
			}
			// Only showType 0, 2 and 3 are castable here.
			if (sc.showType != 0 && sc.showType != 2 && sc.showType != 3) {
				continue;
			}
			// A skill is ready once coolTime ms have passed since lastCastTime; the first ready
			// one in list order wins.
			if (now - sc.lastCastTime >= sc.coolTime) {
				return sc;
			}
		}
		return null;
	}
}
