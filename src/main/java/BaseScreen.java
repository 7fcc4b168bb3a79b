/*
 * Abstract base for game screens that shares one audio player and one touch-region set across
 * every screen. When a screen is shown on a canvas with pointer events, setShown builds a fresh
 * region set, registers a play-area region and two bottom-corner soft-key regions, then hands the
 * set to the canvas. Hiding a screen instead pauses audio and sets interrupted. Regions must be
 * added after createTouchKey and before installTouchKey, since registerTouch writes into whichever
 * static set was created last.
 */
import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen {
    /**
     * Static, so pausing it when one screen is hidden stops whatever sound any screen started.
     */
    public static AudioPlayer audioPlayer = new AudioPlayer();
    private static TouchRegions touchKey = null;
    protected int screenWidth = GameConfig.getInstance().getWidth();
    protected int screenHeight = GameConfig.getInstance().getHeight();
    public boolean interrupted = false;

    public abstract boolean onPointerPressed(int keyCode, int index);

    public BaseScreen() {
        if (BattleMidlet.getGameCanvas().hasPointerEvents()) {
            touchKey = new TouchRegions();
        }
    }

    public void update() {
    }

    public void onTimer(int cmd) {
    }

    public final void setShown(boolean shown) {
        if (shown) {
            if (BattleMidlet.getGameCanvas().hasPointerEvents()) {
                createTouchKey();
                // The play area shares code 32768 with the left soft key, so a tap anywhere above
                // the bottom 30 pixels acts like the left key; on a 240x320 screen it covers y 0
                // to 289.
                registerTouch(32768, 0, 0, this.screenWidth, this.screenHeight - 30);
                registerLeftKey();
                registerRightKey();
                installTouchKey();
                return;
            }
            return;
        }
        audioPlayer.pause();
        this.interrupted = true;
    }

    public void paint(Graphics g) {
    }

    public void onCommand(byte nCmd) {
    }

    protected static boolean hasFlag(int state, int flags) {
        // True when any bit of flags is also set in state: state 5 with flags 4 gives true, while
        // flags 0 always gives false.
        if ((flags & state) != 0) {
            return true;
        }
        return false;
    }

    public static void playSound(String path, int loopCount) {
        // With sound off the player is never touched, and exceptions from play are printed and
        // swallowed so the caller carries on.
        if (!OptionStore.getInstance().isSoundOn()) {
            return;
        }
        try {
            audioPlayer.play(path, loopCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void registerLeftKey() {
        registerTouch(32768, 0, this.screenHeight - 19, 47, 19);
    }

    protected final void registerRightKey() {
        // A 47x19 box in the bottom-right corner; on a 240-wide screen it spans x 193 to 239.
        registerTouch(65536, this.screenWidth - 47, this.screenHeight - 19, 47, 19);
    }

    protected static void createTouchKey() {
        if (touchKey != null) {
            touchKey.regions = null;
        }
        touchKey = new TouchRegions();
    }

    protected static void installTouchKey() {
        if (touchKey == null) {
            new NullPointerException("setTouchkey(): tkey 不可为空");
        }
        BattleMidlet.getGameCanvas().setPointerMap(touchKey);
    }

    public static void registerTouch(int keyCode, int x, int y, int width, int height) {
        touchKey.addRegion(keyCode, x, y, width, height);
    }

    public final void drawAnyKeyPrompt(Graphics g) {
        UiResources.drawBackground(g);
        g.setColor(267386880);
        g.setFont(Fonts.plainFont);
        g.drawString("按任意键继续", this.screenWidth >> 1, this.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
    }
}
