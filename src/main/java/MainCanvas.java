/*
 * Runs a full-screen game loop that paints the current screen, through an offscreen image when one
 * exists, and hands it key bit masks once per frame. Key callbacks only OR bits into pending masks
 * under the canvas lock. Each frame, run() folds those masks into a one-frame press mask and a
 * lasting held mask, repaints, then calls onTimer. The screen is static, so setScreen affects
 * every instance, and stop() ends the loop.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MainCanvas extends Canvas implements Runnable
{
    private int pressedKeys; // Key masks pressed since the last frame
    private int releasedKeys; // Key masks released since the last frame
    /**
     * Keys still down: set by presses and repeats, and cleared only when run() folds in a release.
     */
    private static int heldKeys = 0;
    private static int keyState = 0;

    private static BaseScreen screen;
    private TouchRegions pointerMap;
    private static boolean stopped = false;
    private MIDlet midlet = null;
    private Image buffer = null;
    private boolean dirty = false;
    private static boolean frameDirty;
    private static boolean frameBusy;

    public MainCanvas(MIDlet ref)
    {
        pressedKeys = 0;
        releasedKeys = 0;

        midlet = ref;
        GameConfig.getInstance();
        setFullScreenMode(true);


        // The buffer is made only if the configuration asks for it and the platform reports double
        // buffering.
        if (GameConfig.getInstance().isBuffered() && isDoubleBuffered()) {
            buffer = Image.createImage(GameConfig.getInstance().getWidth(), GameConfig.getInstance().getHeight());
        }
    }

    // Game state (game loop)
    public final void run()
    {
        try {
            while (!stopped) {
                long startTime = System.currentTimeMillis();
                frameBusy = false;
                frameDirty = false;

                // Pulse and reset key states at once
                synchronized (this) {
                    // Held is the old held mask plus presses minus releases: held 4, pressed 2,
                    // released 4 gives (4|2)&~4 = 2.
                    int heldKeyState = heldKeys;
                    keyState = pressedKeys;
                    heldKeyState |= pressedKeys; // Combine current key presses with previous "held"
                    heldKeyState &= ~releasedKeys; // Remove any keys just released
                    heldKeys = heldKeyState;
                    pressedKeys = 0;
                    releasedKeys = 0;
                }

                if (screen != null) {
                    repaint();
                    serviceRepaints();

                    // Both branches act alike: onTimer gets the new press mask only when it is
                    // non-zero, after painting.
                    if (heldKeys != 0) {
                        if (keyState != 0) {
                            screen.onTimer(keyState);
                        }
                    } else {
                        // No "held" key state, only pass new pressed keys
                        if (keyState != 0) {
                            screen.onTimer(keyState);
                        }
                    }
                }

                // The pending masks were cleared above, so a non-zero value means keys arrived
                // during this frame; then the sleep and the memory check are skipped and the next
                // frame starts at once.
                boolean dirty = pressedKeys == 0 && releasedKeys == 0 ? false : true;
                if (!dirty) {
                    // Sleeps the rest of the frame delay: a delay of 50 with 20 ms of work sleeps
                    // 30, and an overlong frame sleeps nothing.
                    long delay = GameConfig.getInstance().getFrameDelay() - (System.currentTimeMillis() - startTime);
                    if (delay > 0)
                        Thread.sleep(delay);

                    if (GameConfig.getInstance().getMemoryLimit() > 0) {// 需要监控内存
                        long memoryUsed = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
                        if (memoryUsed > GameConfig.getInstance().getMemoryLimit()) {//执行gc
                            System.gc();
                            Logger.logDebug("超过设置的最大内存" + GameConfig.getInstance().getMemoryLimit() + "B==>内存强制被清空一次");
                        }
                    }

                }

            }

            Thread.sleep(2000);
            midlet.notifyDestroyed();
        }
        catch (Exception e) {
            // An exception, including an interrupted sleep, ends run() here without calling
            // notifyDestroyed.
            System.out.println("Error DefaultMainCanves " + e);
        }

    }

    // Rendering and input methods
    protected final synchronized void keyPressed(int keyCode)
    {
        pressedKeys |= keyMask(keyCode);
    }

    protected final synchronized void keyRepeated(int keyCode)
    {
        // Repeats go straight into the held mask and never give onTimer a press.
        heldKeys |= keyMask(keyCode);
    }

    protected final synchronized void keyReleased(int keyCode)
    {
        // Releases are removed after the same frame's presses are merged, so a tap within one
        // frame still counts as pressed.
        releasedKeys |= keyMask(keyCode);
    }

    public final void paint(Graphics g)
    {
        Graphics canvasG = null;

        // Double buffer mode
        if (buffer != null) {
            canvasG = g;
            // The screen draws into the offscreen image, which is then drawn centred on the
            // canvas; update() follows every paint.
            g = buffer.getGraphics();
        }

        if (screen != null) {
            screen.paint(g);
            screen.update();
        }
        if (canvasG != null) {
            canvasG.drawImage(buffer, getWidth() >> 1, getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    public static void setScreen(BaseScreen screen)
    {
        MainCanvas.screen = screen;
    }

    protected final void pointerReleased(int pointerX, int pointerY)
    {
        if (!hasPointerEvents() || pointerMap == null) { return; }
        pointerMap.findRegion(pointerX, pointerY);
        if (pointerMap.hitIndex != -1) {
            keyState = 0;
        }
    }


    public static void stop()
    {
        stopped = true;
    }

    protected final void pointerPressed(int pointerX, int pointerY)
    {
        if (!hasPointerEvents() || pointerMap == null) { return; }

        // findRegion returns the region's key code and sets hitIndex, which stays -1 when no
        // region matches.
        int keyCode = pointerMap.findRegion(pointerX, pointerY);
        if (pointerMap.hitIndex != -1) {
            // An accepted touch calls onTimer at once on the event thread rather than at the next
            // frame; a refused one clears the frame's press mask.
            if (screen.onPointerPressed(keyCode, pointerMap.hitIndex)) {
                screen.onTimer(keyCode);
                return;
            }
            else
            {
                keyState = 0;
            }
        }
    }

    public final void setPointerMap(TouchRegions pointerMap)
    {
        this.pointerMap = pointerMap;
    }

    // Translates a key code to this canvas's key bit mask
    private static int keyMask(int keyCode)
    {
        // Digits map to bits 0 to 9 (KEY_NUM3 gives 8), and star and pound map to bits 18 and 19;
        // a configured code equal to a digit maps as the digit.
        switch (keyCode) {
            case KEY_NUM1:
                return 2;
            case KEY_NUM2:
                return 4;
            case KEY_NUM3:
                return 8;
            case KEY_NUM4:
                return 16;
            case KEY_NUM5:
                return 32;
            case KEY_NUM6:
                return 64;
            case KEY_NUM7:
                return 128;
            case KEY_NUM8:
                return 256;
            case KEY_NUM9:
                return 512;
            case KEY_NUM0:
                return 1;
            case KEY_STAR:
                return 262144;
            case KEY_POUND:
                return 524288;
        }

        // Configured navigation and soft keys take bits 10 to 16 and the slots take bits 20 and
        // 21; other codes give 0 and change no mask.
        if (keyCode == SlotIndexes.upKey)
            return 1024;
        if (keyCode == SlotIndexes.downKey)
            return 2048;
        if (keyCode == SlotIndexes.leftKey)
            return 4096;
        if (keyCode == SlotIndexes.rightKey)
            return 8192;
        if (keyCode == SlotIndexes.fireKey)
            return 16384;
        if (keyCode == SlotIndexes.leftSoftKey)
            return 32768;
        if (keyCode == SlotIndexes.rightSoftKey)
            return 65536;
        if (keyCode == SlotIndexes.slot7)
            return 1048576;
        if (keyCode == SlotIndexes.slot8)
            return 2097152;
        return 0;
    }

    protected final void showNotify()
    {
        super.showNotify();
        screen.setShown(true);
    }

    protected final void hideNotify()
    {
        super.hideNotify();
        screen.setShown(false);
    }

    public final boolean hasPointerEvents()
    {
        if (GameConfig.getInstance().isTouchEnabled() && super.hasPointerEvents())
            return true;
        return false;
    }

    public static BaseScreen getScreen()
    {
        return screen;
    }
}
