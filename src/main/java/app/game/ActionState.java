/*
 * Plays one skill use for an actor as an animated map object. start binds the actor and skill and
 * picks a signed horizontal speed, update moves the sprite and resolves hits, and execute, called
 * from paint, advances the animation and decides when the use ends. Every ending calls
 * returnToIdle on the actor and sets done; the skill type selects which ending rule applies.
 */
package app.game;

import com.game.GameConfig;

public final class ActionState extends MapObject2 {

	MapActor owner;
	SkillConfig action;
	int counter;
	int phase;
	int speed;
	int frames;
	int step;

	@Override
	public final void execute() {
		if (owner == null || owner.attacking) {
			if (action.type == 8) {
				if (!isLastFrame()) {
					animator.nextFrame();
					return;
				}
				// counter starts at 1, so the first time the last frame is reached it only rises
				// to 2 and the frame advances again; the next time the last frame is reached, the
				// action ends.
				if (counter >= 2) {
					owner.returnToIdle();
					done = true;
					return;
				}
				counter++;
			} else {
				if (action.type == 3 || action.type == 2) {
					if (isLastFrame()) {
						owner.returnToIdle();
						done = true;
						return;
					}
					animator.nextFrame();
					return;
				}
				if (action.type == 4) {
					// Ends once the projectile leaves the screen
					if (speed > 0
							&& animator.posX - GameStage.camera.scrollX > GameConfig.screenWidth
							|| speed < 0
							&& animator.posX - GameStage.camera.scrollX < 0) {
						owner.returnToIdle();
						done = true;
						return;
					}
					animator.nextFrame();
					return;
				}
				if (action.type == 6) {
					// Path 5 tools chain sequences. Starting at skillID, the last frame switches
					// to skillID+2 (phase 2), then to skillID+4 (phase 3), and the last frame
					// after that ends the action.
					if (action.tool != null && action.tool.path == 5) {
						if (isLastFrame()) {
							if (phase == 3) {
								owner.returnToIdle();
								done = true;
							}
							if (animator.getActionId() < action.tool.skillID + 4) {
								setAction(animator.getActionId() + 2);
								if (phase == 1) {
									phase = 2;
								} else {
									phase = 3;
								}
							}
						} else {
							animator.nextFrame();
						}
					}
					if (speed > 0
							&& animator.posX - GameStage.camera.scrollX > GameConfig.screenWidth
							|| speed < 0
							&& animator.posX - GameStage.camera.scrollX < 0) {
						owner.returnToIdle();
						done = true;
					}
					return;
				}
			}

			animator.nextFrame();
		} else {
			owner.returnToIdle();
			done = true;
		}
	}

	public final void start(MapActor mapactor, SkillConfig skillconfig) {
		super.onLoad();
		counter = 1;
		phase = 1;
		owner = mapactor;
		action = skillconfig;
		frames = getFrameCount();
		step = 0;
		if (action.type == 6) {
			speed = action.tool.speed;
			// Zero speed defaults to 15; facing left flips the sign, so 15 becomes -15.
			if (speed == 0) {
				if (action.tool.path == 4) {
					speed = 15;
				} else if (action.tool.path == 5) {
					speed = 15;
				}
			}
		} else {
			speed = action.flySpeed;
			if (speed == 0) {
				if (action.type == 4) {
					speed = 15;
				} else if (action.type == 5) {
					speed = 15;
				}
			}
		}
		if (mapactor.isFacingLeft()) {
			speed = -speed;
		}
	}

	@Override
	public final void update() {
		// Type 4 always moves. Tools of path 4, or of path 5 in phase 1 only, move when speed is
		// nonzero.
		if (action.type == 4
				|| action.tool != null
				&& (action.tool.path == 4 || action.tool.path == 5
						&& phase == 1)
				&& Math.abs(speed) > 0) {
			animator.posX += speed;
		}
		if (animator.hasCollisionBox()) {
			if (action.type != 4 && action.type != 6) {
				owner.handleCollide(this);
				return;
			}
			// A moving hit ends the action only when isAttackDestory is set.
			if (Math.abs(speed) > 0 && owner.hitAll(this)
					&& action.isAttackDestory) {
				owner.returnToIdle();
				done = true;
				return;
			}
		}
	}

	@Override
	public final void onUnload() {
		owner = null;
		action = null;
		super.onUnload();
	}
}
