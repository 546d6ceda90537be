package app.game;

/**
 * 释放技能状态 — 在动画等待帧处理碰撞或生成技能效果。
 */
public final class InteractState extends ActorBehavior {

    public InteractState(MapActor entity) {
        super(entity);
        this.mapId = 7;
    }

    @Override
    final void update() {
        // On the last frame the state stays put for limitType 0, or for limitType 1 with typeId 5
        // or 2; a null attack returns to state 1.
        if (!this.isLastFrame()) {
            this.actor.animator.step();
        } else if ((this.actor.currentAttack == null || this.actor.currentAttack.limitType != 0)
                && (this.actor.currentAttack == null || this.actor.currentAttack.limitType != 1 || this.actor.typeId != 5 && this.actor.typeId != 2)) {
            this.setState(1);
        }

    }

    @Override
    protected final void step() {
        // Effects spawn only on a waiting frame and only when a target is set.
        if (this.actor.animator.isWaiting() && this.target != null) {
            if (this.target.targetType == 1) {
                this.actor.handleCollide((MapObject2) this.actor);
            } else if (this.target.targetType == 6) {
                // Type 6 reads currentAttack.skill, so currentAttack must be non-null here.
                ActionState entry = this.actor.createAttackEffect(this.target);
                if (entry != null && entry.animator != null) {
                    entry.animator.setState(this.actor.currentAttack.skill.firstPro);
                    // Facing right selects the next animation state, firstPro + 1 or afileId + 1;
                    // type 8 never flips.
                    if (this.actor.isFacingRight()) {
                        entry.animator.setState(this.actor.currentAttack.skill.firstPro + 1);
                    }

                    GameStage.world.addSpriteToLayer(5, entry);
                }
            } else {
                ActionState entry;
                if (this.target.targetType == 8) {
                    entry = this.actor.createAttackEffect(this.target);
                    // A missing effect or animator returns before anything is added to layer 5.
                    if (entry == null || entry.animator == null) {
                        return;
                    }

                    entry.animator.setState(this.target.afileId);
                } else {
                    entry = this.actor.createAttackEffect(this.target);
                    if (entry == null || entry.animator == null) {
                        return;
                    }

                    entry.animator.setState(this.target.afileId);
                    if (this.actor.isFacingRight()) {
                        entry.animator.setState(this.target.afileId + 1);
                    }
                }

                GameStage.world.addSpriteToLayer(5, entry);
            }
        }

    }

    public SkillConfig target;
}
