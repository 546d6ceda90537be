package app.game;

import com.game.GameConfig;

/**
 * 游戏相机控制器 — 管理地图的视野位置和滚动。
 * <p>
 * 支持三种模式：
 * <ul>
 *   <li>{@link #MODE_TRACK_TARGET} — 实时跟随目标</li>
 *   <li>{@link #MODE_TWEEN_POSITION} — 平滑过渡到指定坐标</li>
 *   <li>{@link #MODE_STILL} — 静止不动</li>
 * </ul>
 * 相机位置通过 {@link #scrollX} 和 {@link #scrollY} 公开。
 * </p>
 */
public final class CameraController {

    /**
     * 跟随实时目标模式。
     */
    private static final int MODE_TRACK_TARGET = 0;

    /**
     * 平滑过渡模式。
     */
    private static final int MODE_TWEEN_POSITION = 1;

    /**
     * 静止模式。
     */
    private static final int MODE_STILL = 2;

    /**
     * 当前水平滚动位移（像素）。
     */
    public int scrollX;

    /**
     * 当前垂直滚动位移（像素）。
     */
    public int scrollY;

    /**
     * 地图总宽度（像素），跟随时用于边界限制。
     */
    int mapWidth;

    /**
     * 地图总高度（像素），跟随时用于边界限制。
     */
    int mapHeight;

    /**
     * 当前模式。
     */
    private int mode;

    /**
     * 跟随目标对象。
     */
    private MapObject target;

    /**
     * 过渡动画目标 X 坐标。
     */
    private int toX;

    /**
     * 过渡动画目标 Y 坐标。
     */
    private int toY;

    /**
     * 过渡动画起始 X 坐标。
     */
    private int fromX;

    /**
     * 过渡动画起始 Y 坐标。
     */
    private int fromY;

    /**
     * 过渡动画持续帧数。
     */
    private int duration;

    /**
     * 当前过渡动画已执行帧数。
     */
    private int elapsed;

    /**
     * 过渡完成后要跟随的对象 ID。
     */
    private int followId;

    /**
     * 为 {@code true} 时锁定 X 方向滚动，不跟随目标水平移动。
     */
    public boolean lockX = false;

    /**
     * 为 {@code true} 时锁定 Y 方向滚动，不跟随目标垂直移动。
     */
    public boolean lockY = false;

    /**
     * 过渡完成后是否改为跟随 {@link #followId} 指定的对象。
     */
    private boolean followUp = false;


    /**
     * 将 (posX, posY) 限制在地图合法范围内。
     * 向某方向移动时若已到达该方向的边界，则保持当前位置。
     */
    private Point clampPosition(int posX, int posY) {
        // Moves are checked against the current scroll: if the view is already at the edge in that
        // direction, the scroll stays put.
        if (posX < this.scrollX) {
            if (this.scrollX <= 0) {
                posX = this.scrollX;
            } else if (posX < 0) {
                posX = 0;
            }
        } else if (posX > this.scrollX) {
            // Example: screenWidth 240, map width 1000, scrollX 700 and posX 900 give 760; with
            // scrollX already at 760 it stays 760.
            if (this.scrollX + GameConfig.screenWidth >= MapScene.mapPixelWidth) {
                posX = this.scrollX;
            } else if (posX > MapScene.mapPixelWidth - GameConfig.screenWidth) {
                posX = MapScene.mapPixelWidth - GameConfig.screenWidth;
            }
        }

        // Y follows the same rule against mapPixelHeight and screenHeight.
        if (posY < this.scrollY) {
            if (this.scrollY <= 0) {
                posY = this.scrollY;
            } else if (posY < 0) {
                posY = 0;
            }
        } else if (posY > this.scrollY) {
            if (this.scrollY + GameConfig.screenHeight >= MapScene.mapPixelHeight) {
                posY = this.scrollY;
            } else if (posY > MapScene.mapPixelHeight - GameConfig.screenHeight) {
                posY = MapScene.mapPixelHeight - GameConfig.screenHeight;
            }
        }

        return new Point(posX, posY);
    }

    /**
     * 相机每帧 tick，根据当前模式更新 {@link #scrollX} 和 {@link #scrollY}。
     *
     * @see #centerOn(MapObject2)
     * @see #animateTo(int, int, int)
     * @see #animateThen(int, int, int, int)
     */
    public final void tick() {
        if (mode == MODE_TRACK_TARGET) {
            // 跟随实时目标
            if (target != null) {
                if (!lockX) {
                    // Tracking clamps X to 0..mapWidth - screenWidth using the mapWidth field,
                    // while clampPosition uses MapScene.mapPixelWidth.
                    scrollX = target.getX() - GameConfig.screenWidth / 2;
                    if (scrollX < 0) {
                        scrollX = 0;
                    } else if (scrollX + GameConfig.screenWidth > mapWidth) {
                        scrollX = mapWidth - GameConfig.screenWidth;
                    }
                }
                if (!lockY) {
                    // The target is placed 200 px below the top edge, and Y has no lower bound of
                    // 0.
                    scrollY = target.getY() - 200;
                    // This keeps cellPixelOffset at least 150 px above the bottom edge. Example:
                    // screenHeight 320, offset 400, target Y 300: scrollY 100 becomes 230.
                    if (MapScene.cellPixelOffset - scrollY > GameConfig.screenHeight - 150) {
                        scrollY = MapScene.cellPixelOffset - GameConfig.screenHeight + 150;
                    } else if (scrollY + GameConfig.screenHeight > mapHeight) {
                        scrollY = mapHeight - GameConfig.screenHeight;
                    }
                }
            }
        } else if (mode == MODE_TWEEN_POSITION) {
            // 平滑过渡动画
            if (elapsed < duration) {
                elapsed++;
                // Multiplying before dividing keeps the integer steps even: 0 to 100 over 3 frames
                // gives 33, 66, 100.
                scrollX = fromX + (toX - fromX) * elapsed / duration;
                scrollY = fromY + (toY - fromY) * elapsed / duration;
            } else if (elapsed == duration) {
                scrollX = toX;
                scrollY = toY;
                // 过渡完成，发送 64 事件
                PacketSender.dispatch(64);

                if (followUp) {
                    // A missing sprite or a failed cast ends in the still mode instead of
                    // tracking.
                    try {
                        MapObject2 targetObj = (MapObject2) GameStage.world.findSpriteById(followId);
                        if (targetObj != null) {
                            centerOn(targetObj);
                            return;
                        }
                        mode = MODE_STILL;
                        return;
                    } catch (Exception e) {
                    }
                }
                mode = MODE_STILL;
            }
        }
    }

    /**
     * 绑定相机到一个实体对象，切换到实时跟随模式。
     *
     * @param sprite 跟随目标
     * @see #MODE_TRACK_TARGET
     */
    public final void centerOn(MapObject2 sprite) {
        // The view starts centred on both axes, clamped against the current scroll; the next tick
        // re-places Y by the 200 px rule.
        Point pos = this.clampPosition(
                sprite.getX() - GameConfig.screenWidth / 2,
                sprite.getY() - GameConfig.screenHeight / 2);
        this.scrollX = pos.x;
        this.scrollY = pos.y;
        this.target = sprite;
        this.mode = MODE_TRACK_TARGET;
    }

    /**
     * 启动平滑过渡动画，在指定帧数内将相机移动到目标坐标。
     *
     * @param destX     目标 X 坐标
     * @param destY     目标 Y 坐标
     * @param totalSteps 过渡持续帧数
     * @see #MODE_TWEEN_POSITION
     * @see #animateThen(int, int, int, int)
     */
    public final void animateTo(int destX, int destY, int totalSteps) {
        // The destination is clamped against the scroll at call time, and the tween starts from
        // the current scroll.
        Point target = this.clampPosition(destX, destY);
        this.toX = target.x;
        this.toY = target.y;
        this.fromX = this.scrollX;
        this.fromY = this.scrollY;
        this.duration = totalSteps;
        this.followUp = false;
        this.elapsed = 0;
        this.mode = MODE_TWEEN_POSITION;
    }

    /**
     * 启动平滑过渡，过渡完成后自动切换到实时跟随指定目标。
     *
     * @param newTargetId 过渡完成后跟随的新目标 ID
     * @param destX       过渡目标 X 坐标
     * @param destY       过渡目标 Y 坐标
     * @param totalSteps  过渡持续帧数
     * @see #animateTo(int, int, int)
     * @see #centerOn(MapObject2)
     */
    public final void animateThen(int newTargetId, int destX, int destY, int totalSteps) {
        Point target = this.clampPosition(destX, destY);
        this.toX = target.x;
        this.toY = target.y;
        this.fromX = this.scrollX;
        this.fromY = this.scrollY;
        this.duration = totalSteps;
        this.followUp = true;
        // followId is looked up only when the tween finishes.
        this.followId = newTargetId;
        this.elapsed = 0;
        this.mode = MODE_TWEEN_POSITION;
    }

    /**
     * 停止相机自动控制，进入静止模式。
     *
     * @see #MODE_STILL
     */
    public final void stop() {
        // The scroll stays where it is, and tick changes nothing in this mode.
        this.mode = MODE_STILL;
    }

}
