package com.game;

import de.enough.polish.ui.Display;

/**
 * 游戏画布类
 * 继承自GameCanvasBase，实现了游戏的主要循环逻辑。
 * 处理场景切换、按键事件和游戏的生命周期。
 */
public final class GameCanvas extends GameCanvasBase implements Runnable {

    // 当前处于激活状态的游戏场景
    private ScreenManager scene;
    
    // 游戏主循环是否正在运行
    public boolean running = false;
    
    // 用于暂存等待切换的游戏场景
    private ScreenManager pendingScene;
    
    // 默认字体
    de.enough.polish.android.lcdui.Font font = de.enough.polish.android.lcdui.Font.getFont(0, 0, 8);

    // 帧时间
    int frameTimeMs;

    /**
     * 替换当前场景
     * 
     * @param screen 要切换到的下一场景
     */
    private void replaceScene(ScreenManager screen) {
        // The old scene's screens are cleared before it is released. The field is then nulled so
        // the collection request below can reclaim it before the next scene loads.
        if (this.scene != null) {
            this.scene.clearScreens();
            this.scene.release();
            this.scene = null;
        }

        // Collecting between release and load frees the outgoing scene's memory before the
        // incoming one allocates its own.
        System.gc();
        // A scene that is already loaded is installed as is, without loading again.
        if (screen != null && !screen.loaded) {
            screen.load();
        }

        this.scene = screen;
        this.scene.setParentCanvas(this); // Link Canvas to Scene
    }

    /**
     * 启动游戏主循环线程
     */
    public final void start() {
        if (scene != null) {
            new Thread(this).start();
        }
    }

    /**
     * 按键按下事件处理
     * 
     * @param keyCode 按下的按键代码
     */
    @Override
    public final void keyPressed(int keyCode) {
        if (scene != null) {
            // The scene gets both the raw key code and its mapped value.
            int gameAction = mapKeyCode(keyCode);
            scene.handleKeyPressed(keyCode, gameAction);
        }
    }

    /**
     * 指针(触屏)按下事件处理
     * 
     * @param x 点击的 X 坐标
     * @param y 点击的 Y 坐标
     */
    @Override
    protected final void pointerPressed(int x, int y) {
        if (scene != null) {
            scene.handlePointerPressed(x, y);
        }
    }

    /**
     * 设置/请求切换游戏场景
     * 如果当前正在运行主循环，场景将在下一次循环时延迟切换
     * 
     * @param screen 新的场景
     */
    public final void setScene(ScreenManager screen) {
        // While a frame is running, the swap is stored and applied by the loop after that frame.
        // The current scene is never released in the middle of an update, and only the latest
        // request is kept. The flag and the stored request are only touched under the lock that
        // painting and input hold, so a request made while the loop swaps waits for the swap.
        synchronized (getLock()) {
            if (running) {
                pendingScene = screen;
            } else {
                replaceScene(screen);
            }
        }
    }

    /**
     * 绘制方法
     * 将当前场景内容绘制到画布上
     * 
     * @param g 图形上下文对象
     */
    @Override
    public final void paint(de.enough.polish.android.lcdui.Graphics g) {
        g.setFont(font);

        // 如果当前有活动场景
        if (scene != null) {
            // Off-screen drawing needs both contexts. If either one is missing, the scene paints
            // directly onto g.
            if (screenGraphics == null || screenImage == null) {
                // 备用方案:直接绘制到传入的图形上下文
                scene.paintScreen(g);
            } else {
                // 离屏渲染方案:绘制到 screenGraphics，然后将 screenImage 绘制到主画布
                scene.paintScreen(screenGraphics);
                g.drawImage(screenImage, 0, 0);
            }
        }
    }

    /**
     * 获取当前的游戏场景实例
     * 
     * @return 当前场景
     */
    public final ScreenManager getScene() {
        return scene;
    }

    /**
     * 按键释放事件处理
     * 
     * @param keyCode 释放的按键代码
     */
    @Override
    public final void keyReleased(int keyCode) {
        if (scene != null) {
            int gameAction = mapKeyCode(keyCode);
            scene.handleKeyReleased(keyCode, gameAction);
        }
    }

    /**
     * 指针(触屏)释放事件处理
     * 
     * @param x 释放的 X 坐标
     * @param y 释放的 Y 坐标
     */
    @Override
    protected final void pointerReleased(int x, int y) {
        if (scene != null) {
            scene.handlePointerReleased(x, y);
        }
    }

    /**
     * 隐藏通知
     */
    @Override
    public final void hideNotify() {
        scene.setSoundEnabled(false);
    }

    /**
     * 按键重复事件处理
     * 
     * @param keyCode 重复的按键代码
     */
    @Override
    public final void keyRepeated(int keyCode) {
        if (scene != null) {
            int gameAction = mapKeyCode(keyCode);
            scene.handleKeyRepeated(keyCode, gameAction);
        }
    }

    /**
     * 指针(触屏)拖动事件处理
     * 
     * @param x 拖动的 X 坐标
     * @param y 拖动的 Y 坐标
     */
    @Override
    protected final void pointerDragged(int x, int y) {
        if (scene != null) {
            scene.handlePointerDragged(x, y);
        }
    }

    /**
     * 显示通知
     */
    @Override
    public final void showNotify() {
        scene.setSoundEnabled(true);
    }

    /**
     * 线程运行函数，即游戏主循环
     */
    @Override
    public final void run() {
        while (true) {
            try {
                // The start time is taken before any work, so frameTimeMs covers the update, the
                // refresh and any scene swap.
                long frameStart = System.currentTimeMillis();

                synchronized (getLock()) {
                    running = true;
                }
                if (scene != null) {
                    scene.handleUpdate();
                }
                GameCanvasBase.refreshScreen();
                Display.getInstance();
                synchronized (getLock()) {
                    running = false;
                    if (pendingScene != null) {
                        replaceScene(pendingScene);
                        pendingScene = null;
                    }
                }
                
                // 计算帧时间并控制帧率
                frameTimeMs = (int) (System.currentTimeMillis() - frameStart);
                // The frame budget is 70 ms. If the work took 25 ms, the thread sleeps 45 ms,
                // which holds the loop near 14 frames per second. A frame that runs over budget
                // does not sleep.
                long sleepTime = 70L - (System.currentTimeMillis() - frameStart);
                if (sleepTime > 0L) {
                    Thread.sleep(sleepTime);
                }
            } catch (Exception e) {
                // An exception ends only the current frame; the loop goes on to the next one.
                e.printStackTrace();
            }
            // This is cleared again so that a frame which threw does not leave setScene deferring
            // swaps.
            synchronized (getLock()) {
                running = false;
            }
        }
    }
}
