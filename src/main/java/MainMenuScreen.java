/*
 * Runs everything outside battle as one state machine: the cover, a rotating main menu, settings,
 * help, about, ranking, the campaign map, a clock transition, story scenes, the formation picker,
 * the reinforcement grid, the shop, the exit prompt and a closing page. onCommand switches state
 * and prepares any data the state needs, most often by rewrapping the shared TextPager; it then
 * clears the image cache and rebuilds the touch regions. paint draws by screenState and then lays
 * the hint popup on top. onTimer sends each key mask first to an interruption, then to a visible
 * popup, and only otherwise to the current state. Leaving the menu passes control to
 * MainCanvas.setScreen, with either a StageScreen or the screen stored through setPendingScreen.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * State codes passed to onCommand: 0 sound prompt, 2 cover, 3 main menu, 4 help, 5 about, 7
 * settings, 8 map, 9 story, 10 clock transition, 11 formation picker, 15 ranking, 16 reinforcement
 * grid, 17 shop, 18 exit prompt, 20 closing page.
 */
public final class MainMenuScreen extends BaseScreen
{
    /**
     * Passed to ImageLoader.loadCachedImage by paint and the draw helpers. onCommand clears it on
     * every switch, and the battle launch clears it too, so images used by one state are not held
     * once another state starts.
     */
    private Hashtable imageCache;
    /**
     * Holds the last code given to onCommand, and paint, onTimer, drawTitleBackground and
     * updatePointerRegions all branch on it. onCommand writes it only after its switch, so code
     * inside that switch still reads the previous state.
     */
    private byte screenState;
    /**
     * Position in menuItems, not an entry id. It wraps over 0..7.
     */
    private int cursorIndex;
    /**
     * Selected row on the settings screen, 0..2, and also the OptionStore setting index that row
     * edits.
     */
    private byte settingIndex;
    /**
     * One TextPager shared by help, about, ranking, the formation hints and descriptions, the shop
     * greeting and the closing page. Each state that uses it rewraps it on entry, so text from one
     * state never survives into another.
     */
    private TextPager dialog;
    /**
     * When non-null, the back key in states 4, 5, 15 and 18, and leaving state 16, switch to this
     * screen instead of the menu and then set it to null.
     */
    private BaseScreen pendingScreen;
    /**
     * Created on the first battle launch with this menu passed in, and restarted on later
     * launches.
     */
    private StageScreen gameScene;
    private ReinforcementPanel itemPanel;
    /**
     * Focused reinforcement cell, 0..7, laid out as two rows of four. Index 4 is the first cell of
     * the second row.
     */
    private int gridIndex;
    /**
     * Entry ids in cursor order. The id selects both the m_word.png row drawn as the label and the
     * action taken in onTimer, so reordering this array changes the labels and the actions
     * together.
     */
    private final int[] menuItems;
    /**
     * m_word.png rows used as labels for the three formation-picker entries, in subChoice order.
     */
    private final int[] itemIds;
    /**
     * Singleton overlay. While it is visible, onTimer gives it every key and the current state
     * gets none.
     */
    private HintDialog popup;
    /**
     * Indexed by subChoice, with one text for each of the three formation-picker entries.
     */
    private static String[] hintTexts;
    /**
     * Four digits read once on entering state 10. paint reads indices 0..3.
     */
    private int[] timeDigits;
    /**
     * Frame counter for the stripe animation in state 10. It grows by 2 on each paint and returns
     * to 0 when the animation ends.
     */
    private int transitionPos;
    /**
     * Formation-picker entry, 0..2. In phase 1 it also decides which list itemIndex walks through.
     */
    private int subChoice;
    /**
     * In phase 1 this is a formation in 0..getDifficulty() when subChoice is 0, and a slot in 0..2
     * when subChoice is 1.
     */
    private int itemIndex;
    /**
     * 0 while choosing an entry of the formation picker, 1 while choosing an item inside it.
     */
    private int phase;
    private StoryScene story;
    /**
     * Distance of the map flag from the previous stage point while it moves. Only paint changes it
     * during the animation.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Public and static so other code can set it. This class only clears it, when the flag reaches
     * its point, and while it is true the map ignores keys.
     */
    public static boolean animating;
    
    /**
     * Starts on the cover (state 2). Because it goes through onCommand, the background tune also
     * starts, the cache is cleared and the touch regions are built; state 0 is never passed
     * through here.
     */
    public MainMenuScreen() {
        super();
        this.imageCache = new Hashtable(3);
        this.screenState = 0;
        this.cursorIndex = 0;
        this.settingIndex = 0;
        this.dialog = new TextPager();
        this.gameScene = null;
        this.itemPanel = null;
        this.gridIndex = 0;
        this.menuItems = new int[] { 0, 1, 7, 2, 3, 4, 5, 6 };
        this.itemIds = new int[] { 11, 12, 21 };
        this.popup = HintDialog.getInstance();
        this.transitionPos = 0;
        this.subChoice = 0;
        this.itemIndex = 0;
        this.phase = 0;
        this.story = null;
        this.offsetX = 0;
        this.offsetY = 0;
        this.onCommand((byte)2);
    }
    
    /**
     * Switches to state b. Every code other than 0 starts /sound/bg.mid with -1, then the
     * per-state setup runs, then a common tail stores the state, empties the cache and rebuilds
     * the touch regions. Codes 0, 2, 3, 7 and 18 have no case and get only the music call and the
     * common tail.
     */
    public final void onCommand(final byte b) {
        if (b != 0) {
            BaseScreen.playSound("/sound/bg.mid", -1);
        }
        switch (b) {
            case 4: {
                // Help text box starts 35 px from the left and 55 px down and is screenWidth-70
                // wide. On a 240-px screen that gives 170 px of width by 218 of height, in black.
                this.dialog.wrapText(GameConfig.getInstance().getHelpText(), Fonts.plainFont, 35, 55, this.screenWidth - 70, 218, 0);
                this.dialog.setColor(0);
                break;
            }
            case 5: {
                this.dialog.wrapText(GameConfig.getInstance().getAboutText(), Fonts.plainFont, 35, 55, this.screenWidth - 75, 220, 0);
                this.dialog.setColor(0);
                break;
            }
            case 8: {
                this.resetOffset();
                break;
            }
            case 9: {
                // screenState here is still the state being left. From the menu (3), only story 0
                // starts, and only on stage 0. From any other state, story stage/5+1 starts, so
                // stage 10 plays story 3. From the menu on a later stage, no new StoryScene is
                // made and story keeps its earlier value.
                if (this.screenState == 3) {
                    if (OptionStore.getInstance().getStage() == 0) {
                        (this.story = new StoryScene()).start(0);
                    }
                    break;
                }
                (this.story = new StoryScene()).start(OptionStore.getInstance().getStage() / 5 + 1);
                break;
            }
            case 10: {
                // The four digits are read once. The clock is not read again while the transition
                // plays.
                this.timeDigits = ClockTask.getInstance().getTimeDigits();
                break;
            }
            case 11: {
                // Always enters at phase 0 on the first entry, with that entry's hint text already
                // wrapped.
                this.phase = 0;
                this.subChoice = 0;
                this.drawSubMenuText();
                break;
            }
            case 15: {
                // Builds the current points, then one line per ranking score numbered from 1. The
                // box is inset 15 px on each side and leaves 110 px of vertical margin.
                final StringBuffer sb;
                (sb = new StringBuffer()).append("当前积分： ");
                sb.append(OptionStore.getInstance().getPoints());
                final int[] ranking = OptionStore.getInstance().getRanking();
                for (int i = 0; i < ranking.length; ++i) {
                    sb.append("\n第 ");
                    sb.append(i + 1);
                    sb.append("名 ");
                    sb.append(ranking[i]);
                    sb.append("分");
                }
                this.dialog.wrapText(sb.toString(), Fonts.plainFont, 15, 55, this.screenWidth - 30, this.screenHeight - 110, 0);
                this.dialog.setColor(0);
                this.dialog.setAlignCenter(2);
                break;
            }
            case 16: {
                // The panel is fetched once and kept, but its focus is reset on every entry. On
                // first run, popup mode 20 opens over the grid.
                if (this.itemPanel == null) {
                    this.itemPanel = ReinforcementPanel.getInstance();
                }
                this.itemPanel.resetFocus();
                if (OptionStore.getInstance().isFirstRun()) {
                    this.popup.show((byte)20);
                    break;
                }
                break;
            }
            case 17: {
                // One of two greetings is picked with randomInt(0, 1). Both box sizes come from
                // the configured width (width-40 and width-100). The text is white and revealed
                // gradually with auto advance; paint positions it each frame.
                final String[] greetings = { "有什么我可以效劳的吗？我这里应有尽有！", "嗨！兄弟！我这里可是货真价实。进来来看看吧！" };
                this.dialog.wrapText(greetings[RandomUtil.randomInt(0, 1)], Fonts.plainFont, 0, 0, GameConfig.getInstance().getWidth() - 40, GameConfig.getInstance().getWidth() - 100, 0);
                this.dialog.setColor(16777215);
                this.dialog.startReveal((byte)2);
                this.dialog.setAutoAdvance(true);
                break;
            }
            case 20: {
                if (this.dialog == null) {
                    this.dialog = new TextPager();
                }
                // Three-line text wrapped from y 30 across nearly the whole screen. paint moves it
                // to sit near the middle each frame.
                this.dialog.wrapText("更多精彩游戏\n尽在游戏频道\nwap.games.example", Fonts.plainFont, 0, 30, GameConfig.getInstance().getWidth() - 10, GameConfig.getInstance().getHeight() - 60, 0);
                this.dialog.setColor(16777215);
                this.dialog.setAlignCenter(2);
                break;
            }
        }
        this.screenState = b;
        // Emptied on every switch, so the first paint of the new state loads again each image it
        // asks for.
        this.imageCache.clear();
        this.updatePointerRegions();
    }
    
    /**
     * Draws the current state, then the popup 152 px above the bottom (19 + 133), then the resume
     * prompt while interrupted. States 8 and 10 move their animation forward inside paint, and
     * several states animate through RandomUtil on each call, so the paint rate sets their speed.
     */
    public final void paint(final Graphics graphics) {
        switch (this.screenState) {
            case 0: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                graphics.setFont(Fonts.plainFont);
                graphics.setColor(16777215);
                // drawString anchors: 17 is HCENTER|TOP, and 36 and 40 are LEFT|BOTTOM and
                // RIGHT|BOTTOM. This puts the question in the centre and the two answers in the
                // bottom corners.
                graphics.drawString("是否开启音效？", this.screenWidth >> 1, this.screenHeight >> 1, 17);
                graphics.drawString("是", 0, this.screenHeight, 36);
                graphics.drawString("否", this.screenWidth, this.screenHeight, 40);
                break;
            }
            case 2: {
                ImageDraw.drawImage(graphics, ImageLoader.loadCachedImage(this.imageCache, "/cover.png"), 0, 0, 0);
                // The prompt is skipped on some random frames, which makes it flicker. It is
                // hidden while interrupted because the resume prompt is drawn instead. Its wording
                // depends on whether the canvas reports pointer events.
                if (RandomUtil.randomInt(0, 3) > 0 && !this.interrupted) {
                    graphics.setFont(Fonts.plainFont);
                    graphics.setColor(16777215);
                    String s = "按任意键继续";
                    if (BattleMidlet.getGameCanvas().hasPointerEvents()) {
                        s = "点击屏幕继续";
                    }
                    graphics.drawString(s, this.screenWidth / 2, this.screenHeight - 20, 33);
                    break;
                }
                break;
            }
            case 3: {
                ImageDraw.drawImage(graphics, ImageLoader.loadCachedImage(this.imageCache, "/cover.png"), 0, 0, 0);
                // Only the entry under the cursor is shown, 30 px above the bottom. Its label
                // comes from drawWordRow using the entry id as the row.
                final int y = this.screenHeight - 30;
                final int x = this.screenWidth >> 1;
                ImageDraw.drawImage(graphics, ImageLoader.loadCachedImage(this.imageCache, "/menubg.png"), x, y, 3);
                drawWordRow(graphics, this.menuItems[this.cursorIndex], x, y);
                // arrows on both sides of the entry, the inner halves wobble by one pixel
                final Image arrows = ImageLoader.loadCachedImage(this.imageCache, "/munujt.png");
                final int wobble = RandomUtil.randomInt(-1, 1);
                // munujt.png is treated as a 2x2 sheet. The top-left and top-right cells are the
                // outer arrows at x-92 and x+92. The bottom-right and bottom-left cells are drawn
                // inward by half a cell plus 10 px, moved by the same random value in opposite
                // directions.
                final int arrowWidth = arrows.getWidth() >> 1;
                final int arrowHeight = arrows.getHeight() / 2;
                final int leftX = x - 92;
                final int rightX = x + 92;
                ImageDraw.drawRegion(graphics, arrows, 0, 0, arrowWidth, arrowHeight, 0, leftX, y, 3);
                ImageDraw.drawRegion(graphics, arrows, arrowWidth, arrowHeight, arrowWidth, arrowHeight, 0, leftX + wobble + arrowWidth / 2 + 10, y, 3);
                ImageDraw.drawRegion(graphics, arrows, arrowWidth, 0, arrowWidth, arrowHeight, 0, rightX, y, 3);
                ImageDraw.drawRegion(graphics, arrows, 0, arrowHeight, arrowWidth, arrowHeight, 0, rightX - wobble - arrowWidth / 2 - 10, y, 3);
                break;
            }
            case 4: {
                this.drawTitleBackground(graphics);
                this.dialog.paint(graphics);
                // jiant.png is a 2x2 sheet: the top row is the up arrow and the bottom row the
                // down arrow, with a random column each frame. With anchors 33 and 17 they sit one
                // pixel above and below screenHeight-30, where updatePointerRegions places the
                // 10x10 scroll regions.
                final Image arrows = ImageLoader.loadCachedImage(UiResources.imageCache, "/jiant.png");
                if (this.dialog.canScrollUp()) {
                    ImageDraw.drawRegion(graphics, arrows, (RandomUtil.randomInt(0, 1) == 1) ? (arrows.getWidth() >> 1) : 0, 0, arrows.getWidth() >> 1, arrows.getHeight() >> 1, 0, this.screenWidth >> 1, this.screenHeight - 30 - 1, 33);
                }
                if (this.dialog.canScrollDown()) {
                    ImageDraw.drawRegion(graphics, arrows, (RandomUtil.randomInt(0, 1) == 1) ? (arrows.getWidth() >> 1) : 0, arrows.getHeight() >> 1, arrows.getWidth() >> 1, arrows.getHeight() >> 1, 0, this.screenWidth >> 1, this.screenHeight - 30 + 1, 17);
                    break;
                }
                break;
            }
            case 5: {
                this.drawTitleBackground(graphics);
                this.dialog.paint(graphics);
                break;
            }
            case 7: {
                this.drawTitleBackground(graphics);
                // Rows 0..2 use m_word.png rows 8, 15 and 10 as labels and show OptionStore
                // settings 0..2. settingIndex marks the highlighted row.
                this.drawMenuItem(graphics, 8, 0, OptionStore.getInstance().getSetting(0), this.settingIndex == 0);
                this.drawMenuItem(graphics, 15, 1, OptionStore.getInstance().getSetting(1), this.settingIndex == 1);
                this.drawMenuItem(graphics, 10, 2, OptionStore.getInstance().getSetting(2), this.settingIndex == 2);
                break;
            }
            case 8: {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                ImageDraw.drawImage(graphics, ImageLoader.loadCachedImage(this.imageCache, "/map.png"), 0, 0, 0);
                // stagePoints stores x,y pairs, so stage i is at [2i] and [2i+1]. A dot is drawn
                // for every stage from 0 up to and including the current one.
                final int stage = OptionStore.getInstance().getStage();
                for (int i = 0; i <= stage; ++i) {
                    ImageDraw.drawImage(graphics, ImageLoader.loadCachedImage(this.imageCache, "/dian.png"), UiResources.stagePoints[i << 1], UiResources.stagePoints[1 + (i << 1)], 0);
                }
                final Image flag = ImageLoader.loadCachedImage(this.imageCache, "/qz.png");
                // move the flag one pixel per frame from the previous stage point to the current one
                if (MainMenuScreen.animating && stage > 0 && stage < 50) {
                    // Each axis steps one pixel toward the current point and counts as arrived
                    // only on a paint where it already matches. Moving from (100,50) to (103,48),
                    // the flag is drawn at (101,49), (102,48) and (103,48). The fourth paint finds
                    // both axes equal, clears animating and zeros the offsets. Stage 0 and stages
                    // 50 and up skip the move.
                    final boolean[] arrived = new boolean[2];
                    if (UiResources.stagePoints[stage - 1 << 1] + this.offsetX > UiResources.stagePoints[stage << 1]) {
                        --this.offsetX;
                    }
                    else if (UiResources.stagePoints[stage - 1 << 1] + this.offsetX < UiResources.stagePoints[stage << 1]) {
                        ++this.offsetX;
                    }
                    else {
                        arrived[0] = true;
                    }
                    if (UiResources.stagePoints[(stage - 1 << 1) + 1] + this.offsetY > UiResources.stagePoints[(stage << 1) + 1]) {
                        --this.offsetY;
                    }
                    else if (UiResources.stagePoints[(stage - 1 << 1) + 1] + this.offsetY < UiResources.stagePoints[(stage << 1) + 1]) {
                        ++this.offsetY;
                    }
                    else {
                        arrived[1] = true;
                    }
                    // The flag image holds frames one third of its width wide. A random pick
                    // between the first two frames makes it wave, and anchor 36 puts its
                    // bottom-left corner on the point.
                    ImageDraw.drawRegion(graphics, flag, flag.getWidth() / 3 * RandomUtil.randomInt(0, 1), 0, flag.getWidth() / 3, flag.getHeight(), 0, UiResources.stagePoints[stage - 1 << 1] + this.offsetX, UiResources.stagePoints[(stage - 1 << 1) + 1] + this.offsetY, 36);
                    if (arrived[0] && arrived[1]) {
                        MainMenuScreen.animating = false;
                        this.resetOffset();
                    }
                }
                else {
                    ImageDraw.drawRegion(graphics, flag, flag.getWidth() / 3 * RandomUtil.randomInt(0, 1), 0, flag.getWidth() / 3, flag.getHeight(), 0, UiResources.stagePoints[stage << 1], UiResources.stagePoints[(stage << 1) + 1], 36);
                }
                UiResources.drawStatusBars(graphics, UiResources.labelTen, UiResources.labelEleven);
                break;
            }
            case 9: {
                // story can still be null if state 9 was entered from the menu on a later stage,
                // so nothing is drawn then.
                if (this.story != null) {
                    this.story.paint(graphics);
                    break;
                }
                break;
            }
            case 10: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                ImageDraw.drawRegion(graphics, ImageLoader.loadCachedImage(this.imageCache, "/time.png"), 0, 13, 81, 13, 0, 53, 160, 0);
                ImageDraw.drawImage(graphics, ImageLoader.loadCachedImage(this.imageCache, "/zhang.png"), this.screenWidth >> 1, 16, 17);
                // Five 4-px stripes at y 190..214 follow a counter that grows by 2 per paint.
                // Below 10 they are full width. They then shrink by counter*10 px, even rows from
                // the right and odd rows from the left; with width 240 the counter is pinned to
                // 240 at 26. Ten empty paints follow, then the stripes grow back. At 286,
                // (286-260)*10 exceeds 240 and the next state starts.
                this.transitionPos += 2;
                if (this.transitionPos < 10) {
                    for (int j = 0; j < 5; ++j) {
                        ImageDraw.drawImage(graphics, ImageLoader.loadCachedImage(this.imageCache, "/baidian.png"), 0, 190 + j * 6, 0);
                    }
                }
                else if (this.transitionPos < this.screenWidth) {
                    int transitionPos = this.transitionPos * 10;
                    if (transitionPos > this.screenWidth) {
                        transitionPos = this.screenWidth;
                        this.transitionPos = this.screenWidth;
                    }
                    for (int k = 0; k < 5; ++k) {
                        if (k % 2 == 0) {
                            ImageDraw.drawRegion(graphics, ImageLoader.loadCachedImage(this.imageCache, "/baidian.png"), 0, 0, this.screenWidth - transitionPos, 4, 0, 0, 190 + k * 6, 0);
                        }
                        else {
                            ImageDraw.drawRegion(graphics, ImageLoader.loadCachedImage(this.imageCache, "/baidian.png"), transitionPos, 0, this.screenWidth - transitionPos, 4, 0, transitionPos, 190 + k * 6, 0);
                        }
                    }
                }
                else if (this.transitionPos > this.screenWidth + 20) {
                    int transitionPos = (this.transitionPos - this.screenWidth - 20) * 10;
                    if (transitionPos > this.screenWidth) {
                        transitionPos = this.screenWidth;
                        this.transitionPos = 0;
                        // Stages that are multiples of 5 (stage%5 == 0) get a story before the
                        // shop. The state changes from inside paint, and the rest of this frame
                        // still draws the full stripes.
                        if (OptionStore.getInstance().getStage() % 5 == 0) {
                            this.onCommand((byte)9);
                        }
                        else {
                            this.onCommand((byte)17);
                        }
                    }
                    for (int l = 0; l < 5; ++l) {
                        if (l % 2 == 0) {
                            ImageDraw.drawRegion(graphics, ImageLoader.loadCachedImage(this.imageCache, "/baidian.png"), 0, 0, transitionPos, 4, 0, 0, 190 + l * 6, 0);
                        }
                        else {
                            ImageDraw.drawRegion(graphics, ImageLoader.loadCachedImage(this.imageCache, "/baidian.png"), this.screenWidth - transitionPos, 0, transitionPos, 4, 0, this.screenWidth - transitionPos, 190 + l * 6, 0);
                        }
                    }
                }
                // Digits are 23x28 cells of n_time.png taken from source x 23*digit. The colon
                // cell at source x 230 is placed at x 104, so the four digits land at x 54, 79,
                // 129 and 154.
                int digitX = 54;
                for (int i = 0; i < 4; ++i) {
                    if (i == 2) {
                        ImageDraw.drawRegion(graphics, ImageLoader.loadCachedImage(this.imageCache, "/n_time.png"), 230, 0, 23, 28, 0, 104, 190, 0);
                        digitX += 25;
                    }
                    ImageDraw.drawRegion(graphics, ImageLoader.loadCachedImage(this.imageCache, "/n_time.png"), 23 * this.timeDigits[i], 0, 23, 28, 0, digitX, 190, 0);
                    digitX += 25;
                }
                break;
            }
            case 11: {
                this.drawTitleBackground(graphics);
                final int centerX = this.screenWidth >> 1;
                int y = 80;
                if (this.phase == 0) {
                    // Entries are stacked from y 60 at a 35-px pitch. The selected entry uses the
                    // 65-px column of its m_word.png row starting at x 60, plus both halves of
                    // hj.png with the lower half bobbing by -1..1. Unselected entries use the
                    // 60-px left column. The hint text is painted below them.
                    for (int i = 0; i < this.itemIds.length; ++i) {
                        final int wordId = this.itemIds[i];
                        final int x = this.screenWidth >> 1;
                        final int itemY = 60 + i * 35;
                        ImageDraw.drawImage(graphics, ImageLoader.loadCachedImage(this.imageCache, "/m_itembg.png"), x, itemY, 3);
                        if (i == this.subChoice) {
                            ImageDraw.drawRegion(graphics, ImageLoader.loadCachedImage(this.imageCache, "/m_word.png"), 60, wordId * 15, 65, 15, 0, x, itemY, 3);
                            final Image hj;
                            final int hjWidth = (hj = ImageLoader.loadCachedImage(this.imageCache, "/hj.png")).getWidth() / 2;
                            final int hjHeight = hj.getHeight();
                            ImageDraw.drawRegion(graphics, hj, hjWidth, 0, hjWidth, hjHeight, 0, x + 44, itemY + hjHeight - 11 + RandomUtil.randomInt(-1, 1), 3);
                            ImageDraw.drawRegion(graphics, hj, 0, 0, hjWidth, hjHeight, 0, x + 46, itemY, 3);
                        }
                        else {
                            ImageDraw.drawRegion(graphics, ImageLoader.loadCachedImage(this.imageCache, "/m_word.png"), 0, wordId * 15, 60, 15, 0, x, itemY, 3);
                        }
                    }
                    this.dialog.paint(graphics);
                    break;
                }
                if (this.subChoice == 1) {
                    // Slot list for the player's own layouts: three em_name1.png rows, 13 px tall,
                    // from y 80 at a 35-px pitch, with the hj.png pointer beside the slot at
                    // itemIndex.
                    for (int i = 0; i < 3; ++i) {
                        ImageDraw.drawImage(graphics, ImageLoader.loadCachedImage(this.imageCache, "/m_itembg.png"), centerX, y, 3);
                        if (this.itemIndex == i) {
                            final Image hj;
                            final int hjWidth = (hj = ImageLoader.loadCachedImage(this.imageCache, "/hj.png")).getWidth() / 2;
                            final int hjHeight = hj.getHeight();
                            final int wobble = RandomUtil.randomInt(-1, 1);
                            ImageDraw.drawRegion(graphics, hj, 0, 0, hjWidth, hjHeight, 0, centerX + 46, y + wobble, 3);
                            ImageDraw.drawRegion(graphics, hj, hjWidth, 0, hjWidth, hjHeight, 0, centerX + 45, y + hjHeight - 10 + wobble, 3);
                        }
                        ImageDraw.drawRegion(graphics, ImageLoader.loadCachedImage(this.imageCache, "/em_name1.png"), 0, i * 13, 44, 13, 0, centerX, y, 3);
                        y += 35;
                    }
                    break;
                }
                // A single formation name from em_name.png row itemIndex, with dic.png arrows 65
                // px to each side and its description below.
                ImageDraw.drawImage(graphics, ImageLoader.loadCachedImage(this.imageCache, "/m_itembg.png"), centerX, 80, 3);
                ImageDraw.drawRegion(graphics, ImageLoader.loadCachedImage(this.imageCache, "/em_name.png"), 0, 13 * this.itemIndex, 59, 13, 0, centerX, 80, 3);
                ImageDraw.drawRegion(graphics, ImageLoader.loadCachedImage(this.imageCache, "/dic.png"), 0, 0, 10, 12, 0, centerX - 65, 80, 3);
                ImageDraw.drawRegion(graphics, ImageLoader.loadCachedImage(this.imageCache, "/dic.png"), 10, 0, 10, 12, 0, centerX + 65, 80, 3);
                this.dialog.paint(graphics);
                break;
            }
            case 15: {
                this.drawTitleBackground(graphics);
                this.dialog.paint(graphics);
                UiResources.drawStatusBars(graphics, UiResources.noLabel, UiResources.labelOne);
                break;
            }
            case 16: {
                ImageDraw.drawImage(graphics, ImageLoader.loadCachedImage(this.imageCache, "/shd.png"), 0, 0, 0);
                ImageDraw.drawImage(graphics, ImageLoader.loadCachedImage(this.imageCache, "/djxz.png"), this.screenWidth >> 1, 22, 17);
                this.itemPanel.drawSlots(graphics, 30, 42, this.gridIndex);
                this.itemPanel.drawCandidates(graphics, -1, false);
                // The right soft-key label changes when a pending screen will take over on
                // leaving.
                if (this.pendingScreen != null) {
                    UiResources.drawStatusBars(graphics, UiResources.labelTwelve, UiResources.labelOne);
                    break;
                }
                UiResources.drawStatusBars(graphics, UiResources.labelTwelve, UiResources.labelSix);
                break;
            }
            case 17: {
                ImageDraw.drawImage(graphics, ImageLoader.loadCachedImage(this.imageCache, "/shop.png"), 0, 0, 0);
                ImageDraw.drawImage(graphics, ImageLoader.loadCachedImage(this.imageCache, "/shoptip.png"), this.screenWidth >> 1, this.screenHeight - 19, 33);
                if (this.dialog != null) {
                    // Keeps the greeting 20 px below the top edge of the shoptip strip. The boss
                    // image below is anchored by its bottom-left corner to that same edge.
                    this.dialog.setPosition(20, this.screenHeight - 19 - ImageLoader.loadCachedImage(this.imageCache, "/shoptip.png").getHeight() + 20);
                    this.dialog.paint(graphics);
                    this.dialog.setAlignCenter(2);
                }
                ImageDraw.drawImage(graphics, ImageLoader.loadCachedImage(UiResources.imageCache, "/boss.png"), 0, this.screenHeight - 19 - ImageLoader.loadCachedImage(this.imageCache, "/shoptip.png").getHeight(), 36);
                UiResources.drawStatusBars(graphics, UiResources.labelSix, UiResources.labelFourteen);
                break;
            }
            case 18: {
                UiResources.drawBackground(graphics);
                graphics.setColor(0);
                // The black fill covers the whole screen after drawBackground. Anchors 20 and 24
                // (LEFT|TOP and RIGHT|TOP) place the answers in the bottom corners, 20 px up.
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                graphics.setColor(16777215);
                graphics.drawString("确定退出游戏？", this.screenWidth >> 1, this.screenHeight >> 1, 17);
                graphics.drawString("是", 0, this.screenHeight - 20, 20);
                graphics.drawString("否", this.screenWidth, this.screenHeight - 20, 24);
                break;
            }
            case 20: {
                // Loaded with loadImage instead of the per-screen cache and centred with anchor 3.
                ImageDraw.drawImage(graphics, ImageLoader.loadImage("/bbx/last.png"), this.screenWidth >> 1, this.screenHeight >> 1, 3);
                this.dialog.setPosition(10, (this.screenHeight >> 1) - 30);
                this.dialog.paint(graphics);
                UiResources.drawStatusBars(graphics, UiResources.labelZero, UiResources.labelTwo);
                break;
            }
        }
        // Drawn in every state, after the state's own content, so it stays on top.
        this.popup.paint(graphics, 0, this.screenHeight - 19 - 133);
        if (this.interrupted) {
            this.drawAnyKeyPrompt(graphics);
        }
    }
    
    /**
     * Puts the flag back on its stage point. Called on entering the map and when the move ends.
     */
    private void resetOffset() {
        this.offsetX = 0;
        this.offsetY = 0;
    }
    
    /**
     * m_word.png is treated as 22 equal rows, and the left half of row `row` is drawn centred at
     * (x, y). The image is loaded through Image.createImage on every call, not through imageCache.
     */
    private static void drawWordRow(final Graphics graphics, final int row, final int x, final int y) {
        Image image = null;
        try {
            image = Image.createImage("/m_word.png");
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        final int rowHeight = image.getHeight() / 22;
        ImageDraw.drawRegion(graphics, image, 0, rowHeight * row, image.getWidth() / 2, rowHeight, 0, x, y, 3);
    }
    
    /**
     * While the popup shows, the touch keys are rebuilt with only the two soft-key regions, so the
     * regions of the state under the popup are not installed.
     */
    public final void update() {
        if (this.popup.visible) {
            BaseScreen.createTouchKey();
            this.registerLeftKey();
            this.registerRightKey();
            BaseScreen.installTouchKey();
        }
    }
    
    /**
     * Handles one key mask per call, tested with hasFlag. An interruption takes the first non-zero
     * key and resumes audio. A visible popup takes every key. Only after that does the current
     * state react. Touch regions are rebuilt at the end to match any state or phase change made
     * here.
     */
    public final void onTimer(final int key) {
        if (this.interrupted) {
            if (key != 0) {
                this.interrupted = false;
                BaseScreen.audioPlayer.resume();
            }
            return;
        }
        if (this.popup.visible) {
            // In mode 0, which the map's back key shows, 32768 updates the ranking before hiding.
            // In mode 3, 32768 opens the web page. Any other mode hides on any bit of 49184. 65536
            // hides the popup in every mode.
            if (this.popup.getMode() == 0) {
                if (BaseScreen.hasFlag(key, 32768)) {
                    OptionStore.getInstance().updateRanking();
                    this.popup.hide();
                    return;
                }
                if (BaseScreen.hasFlag(key, 65536)) {
                    this.popup.hide();
                }
            }
            else if (this.popup.getMode() == 3) {
                if (BaseScreen.hasFlag(key, 32768)) {
                    this.popup.hide();
                    openGamePage();
                    return;
                }
                if (BaseScreen.hasFlag(key, 65536)) {
                    this.popup.hide();
                }
            }
            else {
                if (BaseScreen.hasFlag(key, 49184)) {
                    this.popup.hide();
                    return;
                }
                if (BaseScreen.hasFlag(key, 65536)) {
                    this.popup.hide();
                }
            }
            return;
        }
        else {
            switch (this.screenState) {
                case 2: {
                    if (key != 0) {
                        this.onCommand((byte)3);
                        break;
                    }
                    break;
                }
                case 3: {
                    // 4112 = 4096|16 and 8256 = 8192|64 step the cursor back and forward with
                    // wrap, so back from 0 gives (0-1+8)%8 = 7. 49184 = 32768|16384|32 activates
                    // the entry, so a touch region registered as 16384 also activates it.
                    if (BaseScreen.hasFlag(key, 4112)) {
                        this.cursorIndex = (this.cursorIndex - 1 + this.menuItems.length) % this.menuItems.length;
                        break;
                    }
                    if (BaseScreen.hasFlag(key, 8256)) {
                        this.cursorIndex = (this.cursorIndex + 1) % this.menuItems.length;
                        break;
                    }
                    if (BaseScreen.hasFlag(key, 49184)) {
                        // Entries 0 and 1 set the StageScreen mode first. Entry 0 goes to the
                        // opening story on stage 0 and to the map otherwise, and entry 1 goes to
                        // the formation picker. Ids 2 to 6 open settings, ranking, help, about and
                        // the exit prompt, and id 7 opens the web page without changing state.
                        switch (this.menuItems[this.cursorIndex]) {
                            case 0: {
                                StageScreen.setMode(0);
                                if (OptionStore.getInstance().getStage() == 0) {
                                    this.onCommand((byte)9);
                                    break;
                                }
                                this.onCommand((byte)8);
                                break;
                            }
                            case 1: {
                                StageScreen.setMode(1);
                                this.onCommand((byte)11);
                                break;
                            }
                            case 2: {
                                this.onCommand((byte)7);
                                break;
                            }
                            case 3: {
                                this.onCommand((byte)15);
                                break;
                            }
                            case 4: {
                                this.onCommand((byte)4);
                                break;
                            }
                            case 5: {
                                this.onCommand((byte)5);
                                break;
                            }
                            case 6: {
                                this.onCommand((byte)18);
                                break;
                            }
                            case 7: {
                                openGamePage();
                                break;
                            }
                        }
                        break;
                    }
                    break;
                }
                case 4:
                case 5: {
                    // 1028 = 1024|4 scrolls up and 2304 = 2048|256 scrolls down. 1024 and 2048 are
                    // the bits registered for the two scroll-arrow regions of state 4.
                    if (BaseScreen.hasFlag(key, 1028)) {
                        this.dialog.scrollUp();
                        break;
                    }
                    if (BaseScreen.hasFlag(key, 2304)) {
                        this.dialog.scrollDown();
                        break;
                    }
                    if (BaseScreen.hasFlag(key, 65536)) {
                        // Audio stops before control passes to the pending screen, and the
                        // reference is cleared so the next back returns to the menu. The dialog is
                        // reset on both paths.
                        if (this.pendingScreen == null) {
                            this.onCommand((byte)3);
                        }
                        else {
                            BaseScreen.audioPlayer.stop();
                            MainCanvas.setScreen(this.pendingScreen);
                            this.pendingScreen = null;
                        }
                        this.dialog.reset();
                        break;
                    }
                    break;
                }
                case 7: {
                    // Either key saves all settings and returns to the menu, so there is no way to
                    // leave without saving.
                    if (BaseScreen.hasFlag(key, 65536)) {
                        OptionStore.getInstance().save();
                        this.onCommand((byte)3);
                        break;
                    }
                    if (BaseScreen.hasFlag(key, 32768)) {
                        OptionStore.getInstance().save();
                        this.onCommand((byte)3);
                        break;
                    }
                    if (BaseScreen.hasFlag(key, 1028)) {
                        // (i+2)%3 steps back with wrap, so 0 goes to 2. (i+1)%3 steps forward.
                        this.settingIndex = (byte)((this.settingIndex + 2) % 3);
                        break;
                    }
                    if (BaseScreen.hasFlag(key, 2304)) {
                        this.settingIndex = (byte)((this.settingIndex + 1) % 3);
                        break;
                    }
                    switch (this.settingIndex) {
                        case 0: {
                            // 12368 = 4112|8256, so either direction toggles between 0 and 1.
                            // After that, sound is matched to OptionStore on every key that
                            // reaches this row: audio stops or the tune restarts.
                            if (BaseScreen.hasFlag(key, 12368)) {
                                OptionStore.getInstance().setSetting(this.settingIndex, (OptionStore.getInstance().getSetting(this.settingIndex) + 1) % 2);
                            }
                            if (!OptionStore.getInstance().isSoundOn()) {
                                BaseScreen.audioPlayer.stop();
                                break;
                            }
                            BaseScreen.playSound("/sound/bg.mid", -1);
                            break;
                        }
                        case 1: {
                            if (BaseScreen.hasFlag(key, 12368)) {
                                OptionStore.getInstance().setSetting(this.settingIndex, (OptionStore.getInstance().getSetting(this.settingIndex) + 1) % 2);
                                break;
                            }
                            break;
                        }
                        case 2: {
                            // Difficulty cycles over 0..2: (v+2)%3 steps back and (v+1)%3 steps
                            // forward.
                            if (BaseScreen.hasFlag(key, 4112)) {
                                OptionStore.getInstance().setSetting(this.settingIndex, (OptionStore.getInstance().getSetting(this.settingIndex) + 2) % 3);
                                break;
                            }
                            if (BaseScreen.hasFlag(key, 8256)) {
                                OptionStore.getInstance().setSetting(this.settingIndex, (OptionStore.getInstance().getSetting(this.settingIndex) + 1) % 3);
                                break;
                            }
                            break;
                        }
                    }
                    break;
                }
                case 8: {
                    // Keys are ignored until the flag has arrived. Back opens popup mode 0, and
                    // select starts the clock transition toward the story or the shop.
                    if (!MainMenuScreen.animating) {
                        if (BaseScreen.hasFlag(key, 65536)) {
                            this.popup.show((byte)0);
                            break;
                        }
                        if (BaseScreen.hasFlag(key, 49184)) {
                            this.onCommand((byte)10);
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 9: {
                    if (BaseScreen.hasFlag(key, 65536)) {
                        // 65536 moves the story forward page by page. Once it is finished, story 0
                        // leads to the map, and later stories lead to the reinforcement grid on
                        // first run or to the shop otherwise; the finished story is then reset.
                        // 32768 jumps to the same target at once.
                        if (this.story.isFinished()) {
                            if (this.story.getStoryIndex() == 0) {
                                this.onCommand((byte)8);
                            }
                            else if (OptionStore.getInstance().isFirstRun()) {
                                this.onCommand((byte)16);
                            }
                            else {
                                this.onCommand((byte)17);
                            }
                            if (this.story != null) {
                                this.story.reset();
                                break;
                            }
                            break;
                        }
                        else {
                            this.story.advance();
                            break;
                        }
                    }
                    else if (BaseScreen.hasFlag(key, 32768)) {
                        if (this.story.getStoryIndex() == 0) {
                            this.onCommand((byte)8);
                            break;
                        }
                        if (OptionStore.getInstance().isFirstRun()) {
                            this.onCommand((byte)16);
                            break;
                        }
                        this.onCommand((byte)17);
                        break;
                    }
                    break;
                }
                case 11: {
                    if (this.phase == 0) {
                        if (BaseScreen.hasFlag(key, 1028)) {
                            // subChoice cycles 0..2, and the hint is rewrapped on each move.
                            // Entries 0 and 1 open phase 1 at item 0, and entry 2 returns to the
                            // menu. Back goes to the shop when StageScreen.mode is 0 and to the
                            // menu otherwise.
                            this.subChoice = ((this.subChoice == 0) ? 2 : (this.subChoice - 1));
                            this.drawSubMenuText();
                            break;
                        }
                        if (BaseScreen.hasFlag(key, 2304)) {
                            this.subChoice = ((this.subChoice == 2) ? 0 : (this.subChoice + 1));
                            this.drawSubMenuText();
                            break;
                        }
                        if (BaseScreen.hasFlag(key, 49184)) {
                            if (this.subChoice == 0) {
                                ++this.phase;
                                this.itemIndex = 0;
                                this.showItemInfo();
                                this.updatePointerRegions();
                                break;
                            }
                            if (this.subChoice == 1) {
                                ++this.phase;
                                this.itemIndex = 0;
                                this.showItemInfo();
                                this.updatePointerRegions();
                                break;
                            }
                            this.onCommand((byte)3);
                            break;
                        }
                        else if (BaseScreen.hasFlag(key, 65536)) {
                            if (StageScreen.mode == 0) {
                                this.onCommand((byte)17);
                                break;
                            }
                            this.onCommand((byte)3);
                            break;
                        }
                        break;
                    }
                    else {
                        // Formations are limited by difficulty: itemIndex cycles over
                        // 0..getDifficulty(). With difficulty 2, stepping back from 0 gives 2 and
                        // stepping forward from 2 gives 0. Each step rewraps the description.
                        if (this.subChoice == 0) {
                            if (BaseScreen.hasFlag(key, 4112)) {
                                final int difficulty = OptionStore.getInstance().getDifficulty();
                                if (this.itemIndex == 0) {
                                    this.itemIndex = difficulty;
                                }
                                else {
                                    this.itemIndex = this.itemIndex - 1;
                                }
                                this.showItemInfo();
                            }
                            else if (BaseScreen.hasFlag(key, 8256)) {
                                final int difficulty = OptionStore.getInstance().getDifficulty();
                                if (this.itemIndex == difficulty) {
                                    this.itemIndex = 0;
                                }
                                else {
                                    this.itemIndex = this.itemIndex + 1;
                                }
                                this.showItemInfo();
                            }
                        }
                        else if (BaseScreen.hasFlag(key, 1028)) {
                            if (this.itemIndex == 0) {
                                this.itemIndex = 2;
                            }
                            else {
                                this.itemIndex = this.itemIndex - 1;
                            }
                            this.showItemInfo();
                        }
                        else if (BaseScreen.hasFlag(key, 2304)) {
                            if (this.itemIndex == 2) {
                                this.itemIndex = 0;
                            }
                            else {
                                this.itemIndex = this.itemIndex + 1;
                            }
                            this.showItemInfo();
                        }
                        if (BaseScreen.hasFlag(key, 4112)) {
                            if (this.subChoice == 0) {
                                OptionStore.getInstance();
                            }
                            break;
                        }
                        if (BaseScreen.hasFlag(key, 8256) && this.subChoice == 1) {
                            final int last = (this.subChoice == 0) ? OptionStore.getInstance().getDifficulty() : 2;
                            if (this.itemIndex == last) {
                                this.itemIndex = 0;
                            }
                            else {
                                this.itemIndex = this.itemIndex + 1;
                            }
                            this.showItemInfo();
                            break;
                        }
                        if (BaseScreen.hasFlag(key, 49184)) {
                            // Own slots use 100+itemIndex and prepared formations use itemIndex
                            // directly, so slot 2 gives 102. The StageScreen is built once with
                            // this menu passed in and restarted on later launches. Audio stops and
                            // the cache is emptied as the battle screen takes over.
                            if (this.subChoice == 1) {
                                Board.formationIndex = 100 + this.itemIndex;
                            }
                            else {
                                Board.formationIndex = this.itemIndex;
                            }
                            if (this.gameScene == null) {
                                this.gameScene = new StageScreen(this);
                            }
                            else {
                                this.gameScene.restart();
                            }
                            BaseScreen.audioPlayer.stop();
                            MainCanvas.setScreen(this.gameScene);
                            this.imageCache.clear();
                            break;
                        }
                        if (BaseScreen.hasFlag(key, 65536)) {
                            // Returns to phase 0 with the hint for the current subChoice
                            // rewrapped, and leaves itemIndex at 1.
                            this.phase = 0;
                            this.itemIndex = 1;
                            this.drawSubMenuText();
                            this.updatePointerRegions();
                            break;
                        }
                        break;
                    }
                }
                case 15: {
                    // Back returns to the menu, or hands over to the pending screen after stopping
                    // audio and clears it.
                    if (BaseScreen.hasFlag(key, 65536)) {
                        if (this.pendingScreen == null) {
                            this.onCommand((byte)3);
                            break;
                        }
                        BaseScreen.audioPlayer.stop();
                        MainCanvas.setScreen(this.pendingScreen);
                        this.pendingScreen = null;
                        break;
                    }
                    break;
                }
                case 16: {
                    // Left and right wrap over 0..7 through both rows. 3332 = 2048|1024|256|4 adds
                    // 4 mod 8, moving to the other row in the same column, so cell 6 goes to 2.
                    if (BaseScreen.hasFlag(key, 4112)) {
                        this.gridIndex = ((this.gridIndex == 0) ? 7 : (this.gridIndex - 1));
                        break;
                    }
                    if (BaseScreen.hasFlag(key, 8256)) {
                        this.gridIndex = ((this.gridIndex == 7) ? 0 : (this.gridIndex + 1));
                        break;
                    }
                    if (BaseScreen.hasFlag(key, 3332)) {
                        this.gridIndex = (this.gridIndex + 4) % 8;
                        break;
                    }
                    if (BaseScreen.hasFlag(key, 49184)) {
                        // Select buys the focused cell on the panel.
                        ReinforcementPanel.getInstance().buy(this.gridIndex);
                        break;
                    }
                    if (BaseScreen.hasFlag(key, 65536)) {
                        // The panel's selection is committed before leaving. Any pending screen is
                        // handed control, and the formation picker state is entered in every case.
                        ReinforcementPanel.getInstance().commitSelection();
                        if (this.pendingScreen != null) {
                            MainCanvas.setScreen(this.pendingScreen);
                            this.pendingScreen = null;
                        }
                        this.onCommand((byte)11);
                        break;
                    }
                    break;
                }
                case 17: {
                    // In the shop, back opens the reinforcement grid and select goes on to the
                    // formation picker.
                    if (BaseScreen.hasFlag(key, 65536)) {
                        this.onCommand((byte)16);
                        break;
                    }
                    if (BaseScreen.hasFlag(key, 49184)) {
                        this.onCommand((byte)11);
                        break;
                    }
                    break;
                }
                case 18: {
                    // Back cancels: it returns to the menu or the pending screen and hides the
                    // popup.
                    if (BaseScreen.hasFlag(key, 65536)) {
                        if (this.pendingScreen == null) {
                            this.onCommand((byte)3);
                        }
                        else {
                            BaseScreen.audioPlayer.stop();
                            MainCanvas.setScreen(this.pendingScreen);
                            this.pendingScreen = null;
                        }
                        this.popup.hide();
                        break;
                    }
                    // Confirming stops the canvas, asks the MIDlet to exit and returns at once,
                    // skipping the touch-region rebuild.
                    if (BaseScreen.hasFlag(key, 32768)) {
                        MainCanvas.stop();
                        BattleMidlet.exitApp();
                        this.popup.hide();
                        return;
                    }
                    break;
                }
                case 20: {
                    // On the closing page, 32768 opens the web page and 65536 stops the canvas.
                    if (BaseScreen.hasFlag(key, 32768)) {
                        openGamePage();
                        break;
                    }
                    if (BaseScreen.hasFlag(key, 65536)) {
                        MainCanvas.stop();
                        break;
                    }
                    break;
                }
            }
        }
        this.updatePointerRegions();
    }
    
    /**
     * Wraps the hint for subChoice into the area below the three entries, from y 160, inset 30 px
     * on each side. subChoice must stay within 0..2 to index hintTexts.
     */
    private void drawSubMenuText() {
        this.dialog.wrapText(MainMenuScreen.hintTexts[this.subChoice], Fonts.plainFont, 30, 160, this.screenWidth - 60, 155, 0);
        this.dialog.setColor(0);
        this.dialog.setAlignCenter(2);
    }
    
    /**
     * Row r is centred at y = 95 + 32r (95, 127, 159), with the label at x-30 and the value at
     * x+30. Selected rows get the background, the 65-px label column and dic.png arrows 20 px to
     * each side of the value. Row 0 reads an on/off cell at y 270, row 1 m_word row 19 or 20, row
     * 2 a 16-px nandu.png cell; selected difficulty 1 reads from x 64.
     */
    private void drawMenuItem(final Graphics graphics, final int wordId, final int row, final int value, final boolean selected) {
        final int x = this.screenWidth >> 1;
        final int y = 95 + (row << 5);
        if (selected) {
            ImageDraw.drawImage(graphics, ImageLoader.loadCachedImage(this.imageCache, "/m_itembg.png"), x, y, 3);
            ImageDraw.drawRegion(graphics, ImageLoader.loadCachedImage(this.imageCache, "/m_word.png"), 60, wordId * 15, 65, 15, 0, x - 30, y, 3);
        }
        else {
            ImageDraw.drawRegion(graphics, ImageLoader.loadCachedImage(this.imageCache, "/m_word.png"), 0, wordId * 15, 60, 15, 0, x - 30, y, 3);
        }
        final int valueX = x + 30;
        if (selected) {
            switch (row) {
                case 0: {
                    ImageDraw.drawRegion(graphics, ImageLoader.loadCachedImage(this.imageCache, "/m_word.png"), 60 + ((value == 0) ? 0 : 16), 270, 16, 15, 0, valueX, y, 3);
                    break;
                }
                case 1: {
                    ImageDraw.drawRegion(graphics, ImageLoader.loadCachedImage(this.imageCache, "/m_word.png"), 60, 15 * ((value == 0) ? 19 : 20), 35, 15, 0, valueX, y, 3);
                    break;
                }
                case 2: {
                    ImageDraw.drawRegion(graphics, ImageLoader.loadCachedImage(this.imageCache, "/nandu.png"), 48 + value * 16, 0, 16, 15, 0, valueX, y, 3);
                    break;
                }
            }
            ImageDraw.drawRegion(graphics, ImageLoader.loadCachedImage(this.imageCache, "/dic.png"), 0, 0, 10, 12, 0, valueX - 20, y, 3);
            ImageDraw.drawRegion(graphics, ImageLoader.loadCachedImage(this.imageCache, "/dic.png"), 10, 0, 10, 12, 0, valueX + 20, y, 3);
            return;
        }
        switch (row) {
            case 0: {
                ImageDraw.drawRegion(graphics, ImageLoader.loadCachedImage(this.imageCache, "/m_word.png"), (value == 0) ? 0 : 15, 270, 15, 15, 0, valueX, y, 3);
                return;
            }
            case 1: {
                ImageDraw.drawRegion(graphics, ImageLoader.loadCachedImage(this.imageCache, "/m_word.png"), 0, 15 * ((value == 0) ? 19 : 20), 35, 15, 0, valueX, y, 3);
                return;
            }
            case 2: {
                ImageDraw.drawRegion(graphics, ImageLoader.loadCachedImage(this.imageCache, "/nandu.png"), value * 16, 0, 16, 15, 0, valueX, y, 3);
                break;
            }
        }
    }
    
    /**
     * Picks a title.png row and the two soft-key labels from screenState. States without a case
     * get title row 0 and no labels.
     */
    private void drawTitleBackground(final Graphics graphics) {
        ImageDraw.drawImage(graphics, ImageLoader.loadCachedImage(this.imageCache, "/m_bg.png"), 0, 0, 0);
        int titleRow = 0;
        byte leftLabel = UiResources.noLabel;
        byte rightLabel = UiResources.noLabel;
        switch (this.screenState) {
            case 3: {
                titleRow = 0;
                leftLabel = UiResources.labelZero;
                break;
            }
            case 4: {
                titleRow = 3;
                rightLabel = UiResources.labelOne;
                break;
            }
            case 5: {
                titleRow = 4;
                rightLabel = UiResources.labelOne;
                break;
            }
            case 7: {
                titleRow = 1;
                leftLabel = UiResources.labelZero;
                rightLabel = UiResources.labelOne;
                break;
            }
            case 11: {
                titleRow = 5;
                leftLabel = UiResources.labelZero;
                rightLabel = UiResources.labelOne;
                break;
            }
            case 15: {
                titleRow = 2;
                leftLabel = UiResources.noLabel;
                rightLabel = UiResources.labelOne;
                break;
            }
        }
        // title.png holds seven title rows stacked vertically
        final Image title;
        final int width = (title = ImageLoader.loadCachedImage(this.imageCache, "/title.png")).getWidth();
        final int rowHeight = title.getHeight() / 7;
        ImageDraw.drawRegion(graphics, title, 0, rowHeight * titleRow, width, rowHeight, 0, this.screenWidth >> 1, 15, 17);
        UiResources.drawStatusBars(graphics, leftLabel, rightLabel);
    }
    
    /**
     * Wraps the description for itemIndex, from saveSlotNames when subChoice is 1 and from
     * formationTexts otherwise, into the box at y 105 in colour 0x460101. It is revealed gradually
     * with auto advance, and itemIndex must be within the chosen array.
     */
    private void showItemInfo() {
        if (this.subChoice == 1) {
            this.dialog.wrapText(FormationData.saveSlotNames[this.itemIndex], Fonts.plainFont, 20, 105, this.screenWidth - 40, 170, 0);
        }
        else {
            this.dialog.wrapText(FormationData.formationTexts[this.itemIndex], Fonts.plainFont, 20, 105, this.screenWidth - 40, 170, 0);
        }
        this.dialog.setColor(4587777);
        this.dialog.startReveal((byte)2);
        this.dialog.setAutoAdvance(true);
    }
    
    /**
     * Stores the screen that back keys and leaving the reinforcement grid will hand control to. It
     * is cleared once used.
     */
    public final void setPendingScreen(final BaseScreen pendingScreen) {
        this.pendingScreen = pendingScreen;
    }
    
    /**
     * Does nothing unless the canvas reports pointer events. Otherwise it rebuilds the touch key
     * set for the current state and always adds both soft-key regions before installing it. States
     * without a case get only the soft keys.
     */
    private void updatePointerRegions() {
        if (!BattleMidlet.getGameCanvas().hasPointerEvents()) {
            return;
        }
        BaseScreen.createTouchKey();
        switch (this.screenState) {
            case 3: {
                final int x = this.screenWidth >> 1;
                for (int i = 0; i < this.menuItems.length; ++i) {
                    // Eight 100x30 regions centred on x, one per menu entry at a 32-px pitch
                    // starting at y 50. All report 16384, and onPointerPressed compares the index
                    // it receives with the entry count.
                    BaseScreen.registerTouch(16384, x - 50, 65 + (i << 5) - 15, 100, 30);
                }
                break;
            }
            case 11: {
                final int x = this.screenWidth >> 1;
                if (this.phase == 0) {
                    for (int j = 0; j < this.itemIds.length; ++j) {
                        BaseScreen.registerTouch(16384, x - 50, 65 + (j << 5) - 15, 100, 30);
                    }
                    break;
                }
                // Phase 1 gets three regions in a row at y 65: a 30-px left arrow (4096), a 30-px
                // right arrow (8192) and a 60-px centre select (32768).
                BaseScreen.registerTouch(4096, x - 50 - 30, 65, 30, 30);
                BaseScreen.registerTouch(8192, x + 50, 65, 30, 30);
                BaseScreen.registerTouch(32768, x - 30, 65, 60, 30);
                break;
            }
            case 4: {
                BaseScreen.registerTouch(1024, (this.screenWidth >> 1) - 5, this.screenHeight - 30 - 1 - 10, 10, 10);
                BaseScreen.registerTouch(2048, (this.screenWidth >> 1) - 5, this.screenHeight - 30 + 1, 10, 10);
                break;
            }
            case 2: {
                BaseScreen.registerTouch(16384, 0, 0, this.screenWidth, this.screenHeight - 20);
                break;
            }
            case 7: {
                final int x = this.screenWidth >> 1;
                // Three regions centred on the settings rows at y = 95 + 32k - 15, matching
                // drawMenuItem's row positions.
                for (int k = 0; k < 3; ++k) {
                    BaseScreen.registerTouch(4096, x - 50, 95 + (k << 5) - 15, 100, 30);
                }
                break;
            }
            case 16: {
                // 45x45 regions at a 47-px pitch from (30, 42). After the fourth, y moves down 51
                // and x returns to 30, matching drawSlots(30, 42).
                int x = 30;
                int y = 42;
                for (int l = 0; l < 8; ++l) {
                    BaseScreen.registerTouch(16384, x, y, 45, 45);
                    x += 47;
                    if (l == 3) {
                        y += 45 + 6;
                        x = 30;
                    }
                }
                break;
            }
        }
        this.registerLeftKey();
        this.registerRightKey();
        BaseScreen.installTouchKey();
    }
    
    /**
     * Returns false when a press only moved focus to a different entry, row, hint or cell. It
     * returns true for the already-focused item, for indexes out of range and in every other
     * state. In the menu, a tap on entry 5 while 2 is focused only focuses 5, and a second tap
     * returns true.
     */
    public final boolean onPointerPressed(final int keyCode, final int index) {
        switch (this.screenState) {
            case 3: {
                if (index < this.menuItems.length && this.cursorIndex != index) {
                    this.cursorIndex = (byte)index;
                    return false;
                }
                break;
            }
            case 7: {
                if (index < 3 && index != this.settingIndex) {
                    this.settingIndex = (byte)index;
                    return false;
                }
                break;
            }
            case 11: {
                if (this.phase == 0 && index < 3 && this.subChoice != index) {
                    this.subChoice = index;
                    this.drawSubMenuText();
                    return false;
                }
                break;
            }
            case 16: {
                if (index < 8 && index != this.gridIndex) {
                    this.gridIndex = index;
                    return false;
                }
                break;
            }
        }
        return true;
    }
    
    /**
     * Asks the MIDlet to open a fixed web address through platformRequest. A
     * ConnectionNotFoundException is printed and otherwise ignored.
     */
    private static void openGamePage() {
        try {
            BattleMidlet.getInstance().platformRequest("http://wap.games.example/gamecms/go/jpgd?cpId=YOUR_CP_ID&contentId=YOUR_CONTENT_ID");
        }
        catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
        }
    }
    
    static {
        // Three hints, one for each formation-picker entry and indexed by subChoice; animating
        // starts false.
        MainMenuScreen.hintTexts = new String[] { "选择名家阵法，助你一臂之力！可进入“排兵布阵”模式，挑战胜利即可获得更多阵法。", "玩家自己排兵布阵", "逃出战场" };
        MainMenuScreen.animating = false;
    }
}
