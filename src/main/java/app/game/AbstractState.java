package app.game;

import app.core.Behavior;

/**
 * 绑定地图实体的抽象状态基类，子类实现 {@link #update()} 与 {@link #reset()}。
 *
 * @see MapActor
 */
public abstract class AbstractState extends Behavior {

    /**
     * 构造时传入的实体。
     */
    MapActor actor;

    public MapActor target;

    final int kind = 1;

    public int priority = -1;

    /**
     * 构造函数。
     *
     * @param actor 所属地图实体
     */
    public AbstractState(MapActor actor) {
        // The constructor sets only actor; target stays null and priority stays -1 until something
        // assigns them.
        this.actor = actor;
    }

    /**
     * 更新回调。
     */
    public abstract void update();

    /**
     * 重置回调。
     */
    public abstract void reset();

}
