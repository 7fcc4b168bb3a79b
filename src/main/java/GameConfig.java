/**
 * Lazily created singleton holding game settings: screen size, about and help texts, frame delay,
 * memory limit, two flags, and one row chosen from a fixed table of five nine-entry int rows. Text
 * getters return a built-in default while nothing has been set, and getWidth refuses to answer
 * until a positive width is stored, so setWidth must be called before any code that lays out
 * against the screen width.
 */
public final class GameConfig
{
    private boolean soundMuted = false;
    private boolean alwaysOn = false;
    private int width = 0;
    private int height = 0;
    private String aboutText = null;
    private String helpText = null;
    private int frameDelay = 100;
    private long memoryLimit = 10000000L;
    private boolean buffered = false;
    private boolean touchEnabled = false;
    private static GameConfig instance;
    /**
     * Five fixed rows of nine ints; setMobileModel selects one by index 0-4, and getActiveModel
     * returns that row array itself rather than a copy.
     */
    private int mobileModels[][] = {
        {
            -1, -2, -3, -4, -5, -6, -7, 10, 11
        }, {
            -1, -6, -2, -5, -20, -21, -22, 10, 11
        }, {
            1, 6, 2, 5, 20, 21, 22, 10, 11
        }, {
            15, 16, 17, 18, 24, 22, 21, 10, 11
        }, {
            -1, -2, -3, -4, -5, -21, -22, 10, 11
        }
    };
    private int activeModel[] = null;

    private GameConfig()
    {
        // Row 0 is active until setMobileModel picks another.
        activeModel = mobileModels[0];
    }

    public static GameConfig getInstance()
    {
        if (instance == null)
            instance = new GameConfig();
        return instance;
    }

    public final int getWidth()
    {
        // Zero or negative means no usable width has been set yet, so this throws
        // IllegalStateException instead of returning it.
        if (width <= 0)
            throw new IllegalStateException("Config.getWidth():\u8FD8\u6CA1\u6709\u8BBE\u7F6E\u6E38\u620F\u5C4F\u5E55\u6216\u8005\u8BBE\u7F6E\u53C2\u6570\u9519\u8BEF\uFF01");
        else
            return width;
    }

    public final void setWidth(int width)
    {
        this.width = width;
    }

    public final int getHeight()
    {
        return height;
    }

    public final void setHeight(int height)
    {
        this.height = height;
    }

    public final String getAboutText()
    {
        // A null field means no text was set, so the built-in default is returned instead.
        if (this.aboutText == null)
            return "\u5BA2\u670D\u90AE\u7BB1\uFF1A\nsupport@studio.example\n\u7248\u672C\uFF1AV1.0\n\u5F00\u53D1\u5546\uFF1A\u793A\u4F8B\u6E38\u620F\u5DE5\u4F5C\u5BA4";
        else
            return this.aboutText;
    }

    public final void setAboutText(String aboutText)
    {
        this.aboutText = aboutText;
    }

    public final String getHelpText()
    {
        // Same fallback rule as getAboutText: null yields the built-in text.
        if (this.helpText == null)
            return "\u793A\u4F8B\u6E38\u620F\u5DE5\u4F5C\u5BA4";
        else
            return this.helpText;
    }

    public final void setHelpText(String helpText)
    {
        this.helpText = helpText;
    }

    public final int[] getActiveModel()
    {
        return activeModel;
    }

    public final void setMobileModel(int activeModel)
    {
        // Indexes outside 0 to 4 are rejected with IllegalArgumentException and the current row is
        // kept.
        if (activeModel < 0 || activeModel >= mobileModels.length)
            throw new IllegalArgumentException("config.setMobileModel():\u673A\u578B\u8BBE\u7F6E\u9519\u8BEF\uFF01");
        this.activeModel = mobileModels[activeModel];
    }

    public final int getFrameDelay()
    {
        return frameDelay;
    }

    public final void setFrameDelay(int frameDelay)
    {
        this.frameDelay = frameDelay;
    }

    public final long getMemoryLimit()
    {
        return memoryLimit;
    }

    public final void setMemoryLimit(int memoryLimit)
    {
        // Stores the argument shifted left by 10, i.e. multiplied by 1024: 512 becomes 524288. The
        // shift happens in int arithmetic before the result is widened to long, while the default
        // 10000000 is stored unscaled.
        this.memoryLimit = memoryLimit << 10;
    }

    public final boolean isBuffered()
    {
        return buffered;
    }

    public final void markBuffered(boolean buffered)
    {
        this.buffered = true;
    }

    public final boolean isTouchEnabled()
    {
        return touchEnabled;
    }

    public final void clearTouchEnabled(boolean touchEnabled)
    {
        this.touchEnabled = false;
    }
}
