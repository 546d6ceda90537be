/*
 * Drives an actor's skill-cast animation. update advances frames until the last one and then
 * decides whether to leave. On each step whose frame has a collision box, step either resolves
 * contact through handleCollide or spawns an effect sprite on layer 5; attack.type chooses which.
 */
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
        if (!this.isLastFrame()) {
            this.actor.animator.nextFrame();
        } else if ((this.actor.currentAttack == null || this.actor.currentAttack.limitType != 0)
                && (this.actor.currentAttack == null || this.actor.currentAttack.limitType != 1 || this.actor.typeId != 5 && this.actor.typeId != 2)) {
            this.setState(1);
        }

    }

    /**
     * The spawn check runs on every step whose frame has a collision box, so an animation with
     * several such frames spawns one effect per such step.
     */
    @Override
    protected final void step() {
        // Effects spawn only on a waiting frame and only when an attack is set.
        if (this.actor.animator.hasCollisionBox() && this.attack != null) {
            // Type 1 spawns nothing and only calls handleCollide with the actor.
            if (this.attack.type == 1) {
                this.actor.handleCollide(this.actor);
            } else if (this.attack.type == 6) {
                // Type 6 reads currentAttack.tool, so currentAttack must be non-null here.
                ActionState entry = this.actor.createAttackEffect(this.attack);
                if (entry != null && entry.animator != null) {
                    entry.animator.setAction(this.actor.currentAttack.tool.skillID);
                    // Facing left selects the next animation state, firstPro + 1 or afileId + 1;
                    // type 8 never flips.
                    if (this.actor.isFacingLeft()) {
                        entry.animator.setAction(this.actor.currentAttack.tool.skillID + 1);
                    }

                    GameStage.world.addSpriteToLayer(5, entry);
                }
            } else {
                // Every type other than 1 and 6 uses attack.afileId as the effect's action. Only
                // the branch for types other than 8 adds 1 when facing left. Both branches return
                // early, without adding a sprite, if createAttackEffect gives null or an effect
                // with no animator.
                ActionState entry;
                if (this.attack.type == 8) {
                    entry = this.actor.createAttackEffect(this.attack);
                    if (entry == null || entry.animator == null) {
                        return;
                    }

                    entry.animator.setAction(this.attack.afileId);
                } else {
                    entry = this.actor.createAttackEffect(this.attack);
                    if (entry == null || entry.animator == null) {
                        return;
                    }

                    entry.animator.setAction(this.attack.afileId);
                    if (this.actor.isFacingLeft()) {
                        entry.animator.setAction(this.attack.afileId + 1);
                    }
                }

                GameStage.world.addSpriteToLayer(5, entry);
            }
        }

    }

    public SkillConfig attack;
}
