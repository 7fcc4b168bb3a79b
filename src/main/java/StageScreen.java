/*
 * Runs one battle of a board game as a state machine whose state byte is set only by onCommand: 12
 * loads the board step by step, 13 lets the player arrange pieces, 14 plays the battle and 19
 * shows the result. update advances loading and the computer's turn each frame. onTimer and
 * onPointerPressed turn keys and touches into changes of cursors and flags such as selectedIndex,
 * inItemMenu, inDetailMenu, showItemPanel, showCardPanel and inGameMenu. paint reads the same
 * state and flags to pick what to draw, and refreshTouch rebuilds the touch regions to match.
 * While the shared HintDialog is visible it takes key input ahead of the screen.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏进入后的游戏关卡窗口
 */
public final class StageScreen extends BaseScreen {
    //游戏棋盘逻辑对象
    private GameBoard board = null;
    //记录当前游戏所处的状态
    private byte state = 0;
    //记录选择文字的位置
    private int selectedIndex = -1;
    //设置选择文字的文字id
    private int[] optionIds = {UiResources.labelSix, UiResources.labelFour};
    //游戏中选项列表的文字id
    private int[] panelIds = {UiResources.labelThree, UiResources.labelFour, UiResources.labelFourteen};
    //游戏数据加载进度
    private int loadProgress = 0;
    //游戏进入之前的父窗口
    private MainMenuScreen host = null;
    //游戏中是否进入了道具选择菜单界面
    private boolean inItemMenu = false;
    //是否进入了道具的详细信息选择菜单界面
    private boolean inDetailMenu = false;
    //道具光标
    private int detailCursor = 0;
    //开局动画的帧计数，小于0表示不播放
    private int introCountdown = -1;
    //是否进入了道具栏菜单界面
    private boolean showItemPanel = false;
    //是否显示了卡片界面
    private boolean showCardPanel = false;
    //是否进入了游戏菜单界面
    private boolean inGameMenu = true;
    //道具面板
    private ReinforcementPanel itemPanel = null;
    //动画帧
    private int animFrame = 0;
    //弹出对话框
    private HintDialog dialog = HintDialog.getInstance();
    //轮次分数
    private int roundScore = 0;
    //游戏模式
    public static int mode = 0;

    //菜单光标
    private int menuCursor = 0;
    //菜单文字ID
    private int[] menuIds = {13, 14, 8, 16, 17};

    /**
     * 构建游戏界面
     */
    public StageScreen(MainMenuScreen parent) {
        // The board must exist before the onCommand(12) call below, because that case calls
        // board.resetBattle(); every new screen therefore starts in the loading state with audio
        // stopped.
        host = parent;
        itemPanel = ReinforcementPanel.getInstance();
        board = new GameBoard();
        // 执行初始化
        onCommand((byte) 12);
    }
    /**
     * mode is static, so the value set here is shared by every StageScreen and read by paint and
     * the key handlers: mode 0 advances the stage on a win and enables the first-run tutorial
     * dialogs, any other value advances the difficulty instead, and mode 1 also opens the arrange
     * view directly.
     */
    public static void setMode(int g){
        mode = g;
    }

    /**
     * 绘制界面
     *
     * @param g 画笔
     */
    public final void paint(Graphics g) {
        // Each state draws its own layer; after the switch the dialog and the interrupted prompt
        // are drawn on top of whatever the state drew, including the empty state 11.
        switch (state) {
            case 12:
                //初始化状态
                drawLoadingScreen(g);
                break;
            case 13:
                //开始画图
                board.drawScene(g);
                //绘制游戏棋盘
                board.paint(g);
                // In the arrange state the piece-moving view (inItemMenu) wins over the two-entry
                // option list; the minimap sits at screenHeight - 152, the same y at which the
                // dialog is drawn below.
                if (inItemMenu) {
                    //绘制画面缩略图
                    board.drawMinimap(g, 0, screenHeight - 19 - 133);
                    // 道具界面的左右文字
                    UiResources.drawStatusBars(g, UiResources.noLabel, UiResources.labelOne);
                } else if (selectedIndex >= 0) {
                    //有选项被选中时绘制选项列表
                    drawItemList(g, optionIds, selectedIndex);
                    UiResources.drawStatusBars(g, UiResources.labelZero, UiResources.labelOne);
                } else {
                    //初始界面
                    // 道具界面的左右文字
                    UiResources.drawStatusBars(g, UiResources.labelSix, UiResources.labelOne);
                }
                break;
            case 14:
                // The in-game menu replaces the whole board view; break only leaves the switch, so
                // the dialog and the interrupted prompt are still painted over the menu.
                if (inGameMenu) {
                    //显示游戏内菜单
                    drawGameMenu(g);
                    break;
                }
                board.drawScene(g);
                // 绘制游戏棋盘
                board.paint(g);
                //绘制步数统计
                drawStepCounter(g, 5, 5);
                //绘制提示信息
                if (Board.fallenTip != null && !Board.fallenTip.equals("") && Board.fallenTipFrames > 0) {
                    //图背景高度加上提示文字的高度
                    int imageHeight = Fonts.boldFont.getHeight()+2;
                    //提示框底边位置
                    int y = screenHeight>>1;
                    //画分界矩形背景，UiResources.imageCache为游戏的图片缓存
                    Image tmbg = ImageLoader.loadCachedImage(UiResources.imageCache,"/tmbg.png");
                    // The band is one bold text line plus 2 px tall with its bottom edge at
                    // mid-screen; anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the tmbg.png
                    // region grows upward from y and the outline drawn next frames exactly that
                    // band.
                    ImageDraw.drawRegion(g, tmbg, 0, 0, screenWidth, imageHeight, 0, 0, y, 36);
                    //分界线
                    g.setColor(0xffffff);
                    //绘制矩形
                    g.drawRect(0, y-imageHeight, screenWidth-1, imageHeight-1);
                    g.setColor(0xffb400);
                    //设置字体
                    g.setFont(Fonts.boldFont);
                    //绘制文字
                    g.drawString(Board.fallenTip,screenWidth >> 1, y - 1, Graphics.BOTTOM | Graphics.HCENTER);
                    // Counted down here rather than in update, so the tip lasts a number of
                    // painted frames, not of logic ticks.
                    Board.fallenTipFrames--;
                }
                // Only one overlay is drawn per frame, chosen in the order card panel, slot panel,
                // list menus, then plain status labels; onTimer checks the same flags in the same
                // order, so the drawn overlay is the one that receives keys.
                if (showCardPanel) {
                    itemPanel.drawRevivePanel(g);
                }else if(showItemPanel){
                    itemPanel.drawSlotPanel(g);
                }else if (selectedIndex >= 0) {
                    // 内侧道具栏
                    if (inItemMenu) {
                        //绘制画面缩略图
                        board.drawMinimap(g, 0, screenHeight - 19 - 133);
                        // 道具界面的左右文字
                        UiResources.drawStatusBars(g, UiResources.noLabel, UiResources.labelOne);
                    } else if(inDetailMenu){
                        // The detail menu covers the board with the background and shows the five
                        // held items with detailCursor highlighted.
                        UiResources.drawBackground(g);
                        itemPanel.drawCandidates(g,detailCursor,true);
                        //绘制上下界面文字
                        UiResources.drawStatusBars(g, UiResources.labelZero, UiResources.labelOne);
                    }else{
                        drawItemList(g,panelIds,selectedIndex);
                        //绘制上下界面文字
                        UiResources.drawStatusBars(g, UiResources.labelZero, UiResources.labelOne);
                    }
                } else if(board.hasProp()){
                    // 道具界面的左右文字
                    UiResources.drawStatusBars(g, UiResources.labelNine, UiResources.labelEight);
                } else{
                    // With no list open and no prop pending, the left label depends on mode; in
                    // mode 1 the same key opens the list straight into the piece-moving view.
                    if (mode == 1){
                        UiResources.drawStatusBars(g, UiResources.labelFour, UiResources.labelEight);
                    }else {
                        // 道具界面的左右文字
                        UiResources.drawStatusBars(g, UiResources.labelThirteen, UiResources.labelEight);
                    }
                }
                // Sprites are updated and the pending prop is drawn after the overlays, so the
                // prop appears above them.
                board.updateSprite();
                board.drawProp(g);
                // introCountdown >= 0 means the opening animation is running; onTimer and
                // onPointerPressed ignore board input until it is set back to -1 below.
                if (introCountdown >= 0) {
                    //开局动画
                    introCountdown++;
                    UiResources.drawBackground(g);
                    // start.png holds two frames side by side; the frame alternates with the
                    // parity of introCountdown and its centre moves right 15 px per paint,
                    // anchored HCENTER | VCENTER (3) at mid-height, and the first drawn paint is
                    // already at x = 15 since the counter is raised before drawing.
                    Image start = ImageLoader.loadCachedImage(UiResources.imageCache,"/start.png");
                    //画动画
                    ImageDraw.drawRegion(g, start, ((introCountdown % 2 == 0) ? 0 : start.getWidth() >> 1), 0, start.getWidth() >> 1, start.getHeight(), 0, introCountdown * 15, screenHeight>>1, 3);
                    // The animation ends once the frame's centre passes screenWidth plus one frame
                    // width, which leaves it wholly off the right edge; with screenWidth 240 and a
                    // 200 px image (100 px frames) that is when introCountdown * 15 exceeds 340,
                    // at count 23.
                    if (introCountdown * 15 > screenWidth + (start.getWidth() >> 1)) {
                        introCountdown = -1;
                        // Who moves first comes from stored setting 1: a value of 0 gives turn 1,
                        // any other value gives turn -1.
                        if (OptionStore.getInstance().getSetting(1) == 0) {
                            board.setTurn((byte) 1);
                        } else {
                            board.setTurn((byte) -1);
                        }
                        //显示游戏中的第一次提示
                        if (mode == 0 && OptionStore.getInstance().isFirstRun()) {
                            // On first run in mode 0 the item detail menu is opened under tutorial
                            // dialog 21, which onTimer chains to dialog 22; while first run lasts,
                            // the back key in that menu shows dialog 23 instead of closing it.
                            selectedIndex = 0;
                            inDetailMenu = true;
                            dialog.show((byte) 21);
                        }
                    }
                }
                break;
            case 19:
                // 游戏结束
                UiResources.drawBackground(g);
                // Result page: the caption strings are right-aligned and the numbers left-aligned
                // at the horizontal centre, so both meet in the middle of the screen.
                int left = screenWidth >> 1;
                ImageDraw.drawImage(g, ImageLoader.loadCachedImage(UiResources.imageCache,"/infobg.png"), 0, 80, 0);
                ImageDraw.drawImage(g, ImageLoader.loadCachedImage(UiResources.imageCache,"/zhang.png"), screenWidth - 5, 141, Graphics.TOP | Graphics.RIGHT);
                Image img = ImageLoader.loadCachedImage(UiResources.imageCache,"/result.png");
                // result.png stacks two halves; the top half is drawn on a win and the bottom half
                // otherwise, with anchor 17 (Graphics.TOP | Graphics.HCENTER).
                ImageDraw.drawRegion(g, img, 0, Board.battleResult == Board.battleWon ? 0 : img.getHeight() >> 1, img.getWidth(), img.getHeight() >> 1, 0, left, 110, 17);
                g.setFont(Fonts.plainFont);
                g.setColor(0x46AA17);
                g.drawString("本局积分：", left, 150, Graphics.TOP | Graphics.RIGHT);
                g.drawString("总积分：", left, 170, Graphics.TOP | Graphics.RIGHT);
                g.setColor(0xff0000);
                g.drawString(" " + roundScore, left, 150, Graphics.TOP | Graphics.LEFT);
                // The total already includes roundScore on a win, because onCommand(19) adds and
                // saves it before the state changes to 19.
                g.drawString(" " + OptionStore.getInstance().getPoints(), left, 170, Graphics.TOP | Graphics.LEFT);

                UiResources.drawStatusBars(g, UiResources.labelTen, UiResources.labelOne);
                break;
            case 11:
                break;
        }
        //绘制弹出对话框
        dialog.paint(g, 0, screenHeight - 19 - 133);
        // interrupted is cleared by the first nonzero event in onTimer, which also resumes the
        // audio.
        if (interrupted) {
            drawAnyKeyPrompt(g);
        }
    }

    /**
     * 绘制数据加载进度
     *
     * @param g 画笔
     */
    private void drawLoadingScreen(Graphics g) {
        // Clears the screen to black and shows loadProgress, which update refreshes from
        // board.loadStep() each frame while in state 12.
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(Fonts.plainFont);
        g.setColor(0xfffffff);
        g.drawString("数据加载" + loadProgress + "%", screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * 绘制游戏中的步数的方法
     *
     * @param g 画笔
     * @param x 坐标
     * @param y 坐标
     */
    private static void drawStepCounter(Graphics g, int x, int y) {
        //绘制步数
        Image img = ImageLoader.loadCachedImage(UiResources.imageCache,"/step.png");
        // After the icon is drawn, x and y move to its bottom-right corner so the digits line up
        // with the icon's bottom edge.
        ImageDraw.drawImage(g, img, x, y, 0);
        x += img.getWidth();
        y += img.getHeight();
        // stepmun.png is a strip of ten equal glyphs; the loop below takes digit d from x offset d
        // * w.
        img = ImageLoader.loadCachedImage(UiResources.imageCache,"/stepmun.png");
        //获得步数
        int num = Board.moveCount;
        //计算绘制的宽度
        int w = img.getWidth() / 10;
        //偏移重置
        x += w * 3;
        //初始化第一位的偏移量
        int first = 0;
        //移动步数为 0 时
        if (num == 0) {
            //绘制数字0
            ImageDraw.drawRegion(g, img, 0, 0, w, img.getHeight(), 0, x, y, 36);
            // The digit loop draws nothing for 0, so zero is drawn here on its own.
            return;
        }
        //从个位开始逐位取数字，从右向左绘制
        while (num != 0)
        {
            //确认每个数字在图像的哪里
            first = num % 10 * w;
            //绘制数字
            ImageDraw.drawRegion(g, img, first, 0, w, img.getHeight(), 0, x, y, 36);
            // Digits are drawn right to left from the ones place: 125 draws 5 at x, 2 at x - w and
            // 1 at x - 2w. Since x starts 3w right of the icon, up to four digits fit before
            // reaching it.
            num /= 10;
            x -= w;
        }
    }

    /**
     * Draws a vertical list with one 19 px row per id, stacked so the last row's bottom edge sits
     * at screenHeight - 19, just above the status bar; with two ids the rows end at screenHeight -
     * 38 and screenHeight - 19, matching registerTouchButtons.
     */
    private void drawItemList(Graphics g,int[]ids, int selected) {
        //绘制道具选择菜单背景
        int y = screenHeight - 19 * ids.length;
        // Every row uses anchor 36 (bottom-left), so y is each row's bottom edge and grows by 19
        // per row.
        for (int i = 0; i < ids.length; i++) {
            ImageDraw.drawImage(g, ImageLoader.loadCachedImage(UiResources.imageCache,"/itembg.png"), 0, y, 36);
            // Each label is the 25x13 band at row 13 * ids[i] of b_word.png, drawn 10 px in and 2
            // px above the row's bottom.
            ImageDraw.drawRegion(g, ImageLoader.loadCachedImage(UiResources.imageCache,"/b_word.png"), 0, 13 * ids[i], 25, 13, 0, 10, y - 2, 36);
            //绘制道具选中标记
            if (i == selected) {
                // The selected row gets a highlight that cycles through five 47x19 frames of
                // xiaog.png, one step per call.
                ImageDraw.drawRegion(g, ImageLoader.loadCachedImage(UiResources.imageCache,"/xiaog.png"), 47 * (animFrame % 5), 0, 47, 19, 0, 0, y, 36);
            }
            y += 19;
        }
        // animFrame advances once per list drawn and wraps after 100, keeping it small while the
        // modulo 5 above picks the frame.
        animFrame++;
        if (animFrame > 100) {
            animFrame = 0;
        }
    }

    /**
     * The menu draws each of the five menuIds entries, highlighting the one at menuCursor, over a
     * full-screen background and title band.
     */
    private void drawGameMenu(Graphics g) {
        //背景图
        ImageDraw.drawImage(g, ImageLoader.loadCachedImage(UiResources.imageCache,"/m_bg.png"), 0, 0, 0);
        //logo
        ImageDraw.drawRegion(g, ImageLoader.loadCachedImage(UiResources.imageCache,"/title.png"),
                0, 120, 70, 20, 0, screenWidth>>1, 15, Graphics.TOP | Graphics.HCENTER);
        //绘制文字
        for (int i = 0; i < menuIds.length; i++) {
            drawMenuOption(g, i, menuIds[i], i == menuCursor);
        }
        UiResources.drawStatusBars(g, UiResources.labelZero, UiResources.labelOne);
    }

    /**
     * 绘制菜单选项
     */
    private void drawMenuOption(Graphics g, int index, int menuId, boolean selected) {
        // Rows are centred horizontally 35 px apart from y = 65; registerTouchLayout registers
        // 100x30 boxes around these same centres.
        int left = screenWidth >> 1;
        int top = 65 + index * 35;
        if (selected) {
            ImageDraw.drawImage(g, ImageLoader.loadCachedImage(UiResources.imageCache,"/m_itembg.png"), left, top, Graphics.VCENTER | Graphics.HCENTER);
            // Selected labels come from the 65 px column starting at x 60 of m_word.png,
            // unselected ones from the 60 px column at x 0, each on row menuId * 15.
            ImageDraw.drawRegion(g, ImageLoader.loadCachedImage(UiResources.imageCache,"/m_word.png"), 60, menuId * 15, 65, 15, 0, left, top, Graphics.VCENTER | Graphics.HCENTER);
            // Id 8 is menuIds[2], the entry whose confirm toggles sound; when selected it also
            // shows the on or off glyph from row 270 and arrow marks on both sides.
            if (menuId == 8) {
                ImageDraw.drawRegion(g, ImageLoader.loadCachedImage(UiResources.imageCache,"/m_word.png"), 60 + (OptionStore.getInstance().isSoundOn() ? 0 : 16), 270, 16, 15, 0, left + 50, top, Graphics.VCENTER | Graphics.HCENTER);
                ImageDraw.drawRegion(g, ImageLoader.loadCachedImage(UiResources.imageCache,"/dic.png"), 0, 0, 10, 12, 0, left + 50 - 15, top, Graphics.VCENTER | Graphics.HCENTER);
                ImageDraw.drawRegion(g, ImageLoader.loadCachedImage(UiResources.imageCache,"/dic.png"), 10, 0, 10, 12, 0, left + 50 + 15, top, Graphics.VCENTER | Graphics.HCENTER);
            }
            //小元素
            Image hj = ImageLoader.loadCachedImage(UiResources.imageCache,"/hj.png");
            // hj.png holds two halves; the right half bobs by a random offset between -1 and 1
            // each paint while the left half stays fixed beside the label.
            int hjWidth = hj.getWidth() / 2;
            int hjHeight = hj.getHeight();
            ImageDraw.drawRegion(g, hj, hjWidth, 0, hjWidth, hjHeight, 0, left - 47, top + hjHeight - 10 + RandomUtil.randomInt(-1, 1), Graphics.VCENTER | Graphics.HCENTER);
            ImageDraw.drawRegion(g, hj, 0, 0, hjWidth, hjHeight, 0, left - 46, top, Graphics.VCENTER | Graphics.HCENTER);
        } else {
            ImageDraw.drawRegion(g, ImageLoader.loadCachedImage(UiResources.imageCache,"/m_word.png"), 0, menuId * 15, 60, 15, 0, left, top, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /**
     * 切换游戏状态
     */
    public final void onCommand(byte cmd) {
        // Runs the side effects of entering a state first, then stores cmd as the new state and
        // rebuilds touch regions; a cmd with no case here only changes state.
        switch (cmd) {
            case 12:
                // Entering loading stops any playing audio and resets the board; update then
                // drives board.loadStep() until it reports 100.
                BaseScreen.audioPlayer.stop();
                //重置游戏状态
                board.resetBattle();
                break;
            case 13:
                // Entering the arrange state shows dialog 13, ends the board's turn and closes any
                // list.
                dialog.show((byte) 13);
                inItemMenu = false;
                board.endTurn();
                selectedIndex = -1;
                break;
            case 14:
                // Starting the battle closes the in-game menu (open by default) and starts the
                // intro animation, which begins counting on the next paint.
                BaseScreen.playSound("/sound/start.wav", 1);
                introCountdown = 0;
                inGameMenu = false;
                selectedIndex = -1;
                break;
            case 19:
                // roundScore is rebuilt from zero as the sum of Piece.getValue over the computer
                // pieces that fell, so it is 0 when the list is null or empty.
                roundScore = 0;
                if (Board.getFallenComputerPieces() != null) {
                    Enumeration enumer =Board.getFallenComputerPieces().elements();
                    while ( enumer.hasMoreElements()) {
                        roundScore += Piece.getValue((Piece) enumer.nextElement());
                    }
                }
                if (Board.battleResult == Board.battleWon) {
                    // On a win a positive score no higher than Piece.rankValues[0] gets
                    // rankValues[0] added, so it at least doubles; 0 stays 0 and larger scores are
                    // unchanged.
                    if (roundScore > 0 && roundScore <= Piece.rankValues[0]) {
                        roundScore += Piece.rankValues[0];
                    }
                    // A win in mode 0 advances the stored stage; in any other mode it advances the
                    // difficulty. Points are added only on a win.
                    if (mode == 0) {
                        OptionStore.getInstance().setStage(OptionStore.getInstance().getStage() + 1);
                        OptionStore.getInstance().save();
                    } else {
                        OptionStore.getInstance().setDifficulty(OptionStore.getInstance().getDifficulty() + 1);
                        OptionStore.getInstance().save();
                    }
                    OptionStore.getInstance().setPoints(roundScore + OptionStore.getInstance().getPoints());
                    OptionStore.getInstance().save();
                    BaseScreen.playSound("/sound/win.mid", 1);
                } else {
                    BaseScreen.playSound("/sound/fail.mid", 1);
                }
                break;
        }
        this.state = cmd;
        refreshTouch();
    }

    /**
     * 每帧更新处理，加载阶段更新加载进度
     */
    public final void update() {
        // Called once per frame; only loading and battle have per-frame work.
        switch (state) {
            case 11:
                break;
            case 12:
                // Reaching 100 resets loadProgress so a later restart shows loading from 0, then
                // switches to the arrange state.
                loadProgress = board.loadStep();
                if (loadProgress >= 100) {
                    loadProgress = 0;
                    onCommand((byte) 13);
                }
                break;
            case 14:
                // The computer plays from here each frame and touch regions are rebuilt after it;
                // any nonzero battleResult ends the battle and moves to the result state.
                board.playComputerTurn();
                refreshTouch();
                if (Board.battleResult != 0) {
                    onCommand((byte) 19);
                }
                break;
        }
    }

    /**
     * Key input goes first to the interrupted state, then to a visible dialog, and only otherwise
     * to the current screen state. The event is a bit mask tested with BaseScreen.hasFlag.
     */
    public final void onTimer(int event) {
        if (interrupted) {
            if (event != 0) {
                interrupted = false;
                BaseScreen.audioPlayer.resume();
            }
        } else if (dialog.visible) {
            // 等待确认
            switch (dialog.getMode()) {
                case 1:
                    // Dialog 1 comes from the in-game menu entry at cursor 1; confirming it
                    // records a loss and shows the result page.
                    if (BaseScreen.hasFlag(event, 49184)) {
                        Board.battleResult = Board.battleLost;
                        // With fewer than 15 moves both fallen-piece lists are emptied, so
                        // onCommand(19) computes a roundScore of 0 for the result page.
                        if (Board.moveCount < 15) {
                            Board.getFallenComputerPieces().removeAllElements();
                            Board.getFallenPlayerPieces().removeAllElements();
                        }
                        onCommand((byte) 19);
                        dialog.hide();
                    } else if (BaseScreen.hasFlag(event, 65536)) {
                        dialog.hide();
                    }
                    break;
                // Dialog 8 ends the game as a loss on any nonzero key.
                case 8:
                    if (event != 0) {
                        dialog.hide();
                        Board.battleResult = Board.battleLost;
                        onCommand((byte) 19);
                    }
                    break;
                case 17:
                    if (BaseScreen.hasFlag(event, 49184)) {
                        // OK
                        OptionStore.getInstance().saveBoard(Board.formationIndex - 100, board.getCells());
                        inItemMenu = false;
                        board.startGame();
                        onCommand((byte) 14);
                        dialog.hide();
                    } else if (BaseScreen.hasFlag(event, 65536)) {
                        // Cancel
                        inItemMenu = false;
                        board.startGame();
                        onCommand((byte) 14);
                        dialog.hide();
                    }
                    break;
                case 28:
                    // 返回主菜单
                    if (BaseScreen.hasFlag(event, 49184)) {
                        // Dialog 28 returns to the main menu through host command 3 without
                        // calling leaveScreen.
                        dialog.hide();
                        host.onCommand((byte) 3);
                        MainCanvas.setScreen(host);
                    } else if (BaseScreen.hasFlag(event, 65536)) {
                        dialog.hide();
                    }
                    break;
                case 26:
                    if (BaseScreen.hasFlag(event, 114720)) {
                        dialog.hide();
                        // Dialog 26 clears the first-run flag and saves it, which ends every
                        // tutorial branch that checks isFirstRun.
                        OptionStore.getInstance().clearFirstRun(false);
                        OptionStore.getInstance().save();
                    }
                    break;
                case 21:
                    // 训练引导
                    if (BaseScreen.hasFlag(event, 114720)) {
                        // Tutorial dialog 21 is followed directly by dialog 22 on the same key.
                        dialog.hide();
                        dialog.show((byte) 22);
                    }
                    break;
                case 22:
                    if (BaseScreen.hasFlag(event, 114720)) {
                        dialog.hide();
                    }
                    break;
                case 6:
                    if (BaseScreen.hasFlag(event, 114720)) {
                        dialog.hide();
                    }
                    break;
                case 13:
                    // With dialog 13 open, mask 32768 only closes it; mask 65536 closes it and
                    // starts the battle with the current layout.
                    if (BaseScreen.hasFlag(event, 32768)) {
                        dialog.hide();
                    } else if (BaseScreen.hasFlag(event, 65536)) {
                        inItemMenu = false;
                        board.startGame();
                        onCommand((byte) 14);
                        dialog.hide();
                    }
                    break;
                case 2:
                case 4:
                case 7:
                    // These modes, and any mode not listed, close on any nonzero key.
                    if (event != 0) {
                        dialog.hide();
                    }
                    break;
                default:
                    if (event != 0) {
                        dialog.hide();
                    }
                    break;
            }
        } else {
            //弹出窗口不可见时,判断游戏状态，state为控制状态
            switch (state) {
                case 13:
                    // Arrange state: selectedIndex >= 0 means the two-entry option list or the
                    // piece-moving view is open.
                    if (selectedIndex >= 0) {
                        if (inItemMenu) {
                            // 棋盘选择物品时，处理道具选取方法
                            if (BaseScreen.hasFlag(event, 65536)) {
                                inItemMenu = false;
                            } else if (BaseScreen.hasFlag(event, 16416)) {
                                // The first press picks the piece under the cursor, the next swaps
                                // it with the piece then under the cursor.
                                if (board.getSelected() == null) {
                                    board.selectAtCursor();
                                } else {
                                    board.swapSelected();
                                }
                            } else {
                                // Other keys go to the board, which handles cursor movement in the
                                // piece-moving view.
                                board.onKey(event);
                            }
                        } else if (BaseScreen.hasFlag(event, 3332)) {
                            // 上下选择
                            selectedIndex = (selectedIndex == 1 ? 0 : 1);
                        } else if (BaseScreen.hasFlag(event, 65536)) {
                            // 选项菜单退出则取消选择
                            selectedIndex = -1;
                        } else if (BaseScreen.hasFlag(event, 49184)) {
                            // Entry 0 tries to start the battle; entry 1 opens the piece-moving
                            // view with the minimap.
                            if (selectedIndex == 0) {
                                // A nonzero checkLayout() rejects the layout and just closes the
                                // list.
                                if (board.checkLayout() != 0) {
                                    selectedIndex = -1;
                                } else {
                                    Logger.logInfo("出征。。。。。。");
                                    // Layouts with formationIndex 100 or above go through dialog
                                    // 17, which asks whether to save them first.
                                    if (Board.formationIndex >= 100) {
                                        dialog.show((byte) 17);
                                    } else {
                                        inItemMenu = false;
                                        board.startGame();
                                        onCommand((byte) 14);
                                    }
                                }
                            } else {
                                inItemMenu = true;
                            }
                        }
                    } else {
                        // With no list open, mask 65536 leaves the battle for the host screen and
                        // releases images; mask 32768 opens the list at entry 0.
                        if (BaseScreen.hasFlag(event, 65536)) {
                            MainCanvas.setScreen(host);
                            leaveScreen();
                        } else if (BaseScreen.hasFlag(event, 32768)) {
                            selectedIndex = 0;
                            inItemMenu = false;
                        } else if (BaseScreen.hasFlag(event, 16416)) {
                            if (board.getSelected() == null) {
                                board.selectAtCursor();
                            } else {
                                board.swapSelected();
                            }
                        }
                        // board.onKey runs after every branch above, including after the screen
                        // has switched to the host.
                        board.onKey(event);
                    }
                    break;
                case 14:
                    //这里是游戏内菜单的处理情况
                    if (inGameMenu) {
                        // 菜单选项
                        if (menuCursor == 2) {
                            // On the sound entry a key matching mask 12368 toggles sound at once,
                            // without a confirm press.
                            if (BaseScreen.hasFlag(event, 12368)) {
                                // 切换音效
                                OptionStore.getInstance().setSoundEnabled(!OptionStore.getInstance().isSoundOn());
                            }
                        }
                        if (BaseScreen.hasFlag(event, 65536)) {
                            // 返回
                            inGameMenu = false;
                        } else {
                            // The cursor wraps in both directions over the five menuIds entries:
                            // down from 4 goes to 0, up from 0 goes to 4.
                            if (BaseScreen.hasFlag(event, 2304)) {
                                menuCursor++;
                                if (menuCursor >= menuIds.length) {
                                    menuCursor = 0;
                                }
                            } else if (BaseScreen.hasFlag(event, 1028)) {
                                menuCursor--;
                                if (menuCursor < 0) {
                                    menuCursor = menuIds.length - 1;
                                }
                            } else if (BaseScreen.hasFlag(event, 49184)) {
                                switch (menuCursor) {
                                    case 0:
                                        // 继续
                                        inGameMenu = false;
                                        break;
                                    case 1:
                                        // Opens the forfeit dialog handled as mode 1 above.
                                        dialog.show((byte) 1);
                                        break;
                                    case 2:
                                        // 切换音效
                                        OptionStore.getInstance().setSoundEnabled(!OptionStore.getInstance().isSoundOn());
                                        break;
                                    case 3:
                                        // 暂存当前画面
                                        host.onCommand((byte) 15);
                                        // Hands this screen to the host with setPendingScreen and
                                        // skips leaveScreen, so the board and its images stay as
                                        // they are.
                                        host.setPendingScreen(this);
                                        MainCanvas.setScreen(host);
                                        break;
                                    case 4:
                                        dialog.show((byte) 28);
                                        break;
                                    case 5:
                                        // 暂存当前画面
                                        host.onCommand((byte) 4);
                                        host.setPendingScreen(this);
                                        MainCanvas.setScreen(host);
                                        break;
                                }
                            }
                        }
                        // While the menu is open nothing below runs. Below, keys are ignored
                        // during the intro and while board.isBusy(); otherwise the card panel,
                        // slot panel, list menus and bare board are tried in that order.
                        break;
                    }
                    //棋盘点击事件
                    if (introCountdown >= 0) {
                        // 动画中
                    } else if (board.isBusy()) {
                        // 动画中
                    } else if (showCardPanel) {
                        // 卡片库选择
                        if (BaseScreen.hasFlag(event, 4112)) {
                            //上左
                            itemPanel.moveCandidate(-1);
                        } else if (BaseScreen.hasFlag(event, 8256)) {
                            //下右
                            itemPanel.moveCandidate(1);
                        } else if (BaseScreen.hasFlag(event, 49184)) {
                            //选中
                            showCardPanel = false;
                            // Confirming closes the card panel; when there were no candidates to
                            // pick from, the pending prop is cancelled as well.
                            if (itemPanel.candidates == null || itemPanel.candidates.size() == 0) {
                                // 取消使用道具
                                board.cancelProp();
                            }
                        } else if (BaseScreen.hasFlag(event, 65536)) {
                            //取消
                            showCardPanel = false;
                            // 取消使用道具
                            board.cancelProp();
                        }
                    } else if (showItemPanel) {
                        //物品栏选择
                        if (BaseScreen.hasFlag(event, 4112)) {
                            //上左
                            itemPanel.moveSlot(-1);
                        } else if (BaseScreen.hasFlag(event, 8256)) {
                            //下右
                            itemPanel.moveSlot(1);
                        } else if (BaseScreen.hasFlag(event, 49184)) {
                            //选择
                            showItemPanel = false;
                        } else if (BaseScreen.hasFlag(event, 65536)) {
                            //取消道具的选择
                            board.cancelProp();
                            // Cancelling the slot panel also drops the prop that opened it.
                            showItemPanel = false;
                        }
                    } else if (selectedIndex >= 0) {
                        // Battle piece view: back closes both the view and the list; any other key
                        // moves the board cursor, then the select mask picks a piece or acts with
                        // the selected one.
                        if (inItemMenu) {//选择道具的情况
                            if (BaseScreen.hasFlag(event, 65536)) {
                                inItemMenu = false;
                                selectedIndex = -1;
                            } else {
                                board.onKey(event);
                                if (BaseScreen.hasFlag(event, 16416)) {
                                    if (board.getSelected() == null) {
                                        board.trySelect();
                                    } else {
                                        board.onAction();
                                    }
                                }
                            }
                        } else if (inDetailMenu) {//选择道具详细的时候
                            // detailCursor wraps over the five item slots 0 to 4, the same five
                            // boxes registerTouchLayout registers.
                            if (BaseScreen.hasFlag(event, 4112)) {
                                detailCursor = (detailCursor == 0 ? 4 : detailCursor - 1);
                            } else if (BaseScreen.hasFlag(event, 8256)) {
                                detailCursor = (detailCursor == 4 ? 0 : detailCursor + 1);
                            } else if (BaseScreen.hasFlag(event, 65536)) {
                                // 返回
                                if (mode == 0 && OptionStore.getInstance().isFirstRun()) {
                                    // 教学
                                    dialog.show((byte) 23);
                                } else {
                                    // Outside the first-run tutorial in mode 0, back closes the
                                    // detail menu and the list.
                                    inDetailMenu = false;
                                    selectedIndex = -1;
                                }
                            } else if (BaseScreen.hasFlag(event, 49184)) {
                                // The board receives a new ItemCard of the held card's type; type
                                // 4 then opens the slot panel and type 5 opens the revive panel
                                // only when loadRevivable() returns true.
                                ItemCard card = itemPanel.getHeldItem(detailCursor);
                                if (card != null) {
                                    board.setProp(new ItemCard(card.type));
                                    if (card.type == 4) {
                                        showItemPanel = true;
                                    } else if (card.type == 5) {
                                        // 构建复活卡目录
                                        showCardPanel = itemPanel.loadRevivable();
                                    }
                                    if (OptionStore.getInstance().isFirstRun()) {
                                        // 显示道具使用说明
                                        dialog.show((byte) 24);
                                    }
                                } else {
                                    // 提示道具选取不正确
                                    if (OptionStore.getInstance().isFirstRun()) {
                                        // 教学
                                        dialog.show((byte) 23);
                                        // On first run with an empty slot, break skips the two
                                        // lines below, so the detail menu stays open under dialog
                                        // 23.
                                        break;
                                    }
                                }
                                inDetailMenu = false;
                                selectedIndex = -1;
                            }
                        } else {
                            if (BaseScreen.hasFlag(event, 1028)) {
                                // Up and down wrap over the three panelIds entries: up from 0 goes
                                // to 2, down from 2 goes to 0.
                                selectedIndex = (selectedIndex == 0 ? panelIds.length - 1 : selectedIndex - 1);
                            } else if (BaseScreen.hasFlag(event, 2304)) {
                                selectedIndex = (selectedIndex == panelIds.length - 1 ? 0 : selectedIndex + 1);
                            } else if (BaseScreen.hasFlag(event, 65536)) {
                                selectedIndex = -1;
                            } else if (BaseScreen.hasFlag(event, 49184)) {
                                if (selectedIndex == 0) {
                                    // 道具属性
                                    inDetailMenu = true;
                                    // Entry 0 opens the detail menu, entry 1 the piece view, entry
                                    // 2 hands this screen to the host with command 16.
                                    itemPanel.resetTip();
                                } else if (selectedIndex == 1) {
                                    // 道具选择
                                    inItemMenu = true;
                                } else if (selectedIndex == 2) {
                                    // 暂存当前画面
                                    host.onCommand((byte) 16);
                                    host.setPendingScreen(this);
                                    MainCanvas.setScreen(host);
                                }
                            }
                        }
                    } else {
                        // With no list open, mask 32768 shows the tutorial dialog on first run in
                        // mode 0, otherwise cancels a pending prop, otherwise opens the list; mode
                        // 1 also jumps straight into the piece view.
                        if (BaseScreen.hasFlag(event, 32768)) {
                            if (mode == 0 && OptionStore.getInstance().isFirstRun()) {
                                // 训练显示提示
                                dialog.show((byte) 24);
                            } else if (board.hasProp()) {
                                // 取消使用道具
                                board.cancelProp();
                            } else {
                                selectedIndex = 0;
                                if (mode == 1) {
                                    inItemMenu = true;
                                }
                            }
                        } else if (BaseScreen.hasFlag(event, 65536)) {
                            //打开游戏菜单
                            if (mode == 0 && OptionStore.getInstance().isFirstRun()) {
                                //训练状态下
                                dialog.show((byte) 24);
                            } else {
                                // Mask 65536 reopens the in-game menu unless the first-run
                                // tutorial in mode 0 is running.
                                inGameMenu = true;
                            }
                        } else {
                            // Any other key moves the board cursor first, then the select mask
                            // picks a piece or acts with the selected one.
                            board.onKey(event);
                            if (BaseScreen.hasFlag(event, 16416)) {
                                if (board.getSelected() == null) {
                                    board.trySelect();
                                } else {
                                    board.onAction();
                                }
                            }
                        }
                    }
                    break;
                case 19:
                    // 游戏结束
                    if (BaseScreen.hasFlag(event, 49184)) {
                        // Leaving the result page: mode 0 sends host command 8 and, after a win,
                        // sets MainMenuScreen.animating; other modes send command 11. Mask 65536
                        // sends command 3 instead.
                        if (mode == 0) {
                            host.onCommand((byte) 8);
                            if (Board.battleResult == Board.battleWon) {
                                MainMenuScreen.animating = true;
                            }
                        } else {
                            host.onCommand((byte) 11);
                        }
                        MainCanvas.setScreen(host);
                        leaveScreen();
                    } else if (BaseScreen.hasFlag(event, 65536)) {
                        host.onCommand((byte) 3);
                        MainCanvas.setScreen(host);
                        leaveScreen();
                    }
                    break;
            }
            // Touch regions are rebuilt after every key handled by the screen state, since any
            // flag above may have changed the layout.
            refreshTouch();
        }
    }

    /**
     * Closes the dialog, releases the board's images and empties the shared image cache, so every
     * image drawn through ImageLoader.loadCachedImage is loaded again on next use.
     */
    private void leaveScreen() {
        dialog.hide();
        board.releaseImages();
        UiResources.imageCache.clear();
    }

    /**
     * 重新开始关卡
     */
    public final void restart() {
        // Goes back to loading, which resets the board through onCommand(12); the other flags keep
        // their values.
        onCommand((byte) 12);
    }

    /**
     * Returns false when the touch only moved a cursor, scrolled or was refused, and true
     * otherwise; tapping the entry already under the cursor breaks out of the switch and so
     * returns true.
     */
    public final boolean onPointerPressed(int keyCode, int index) {
        switch (state) {
            case 14:
                // Touches are ignored while the intro runs or the board is busy, as in onTimer.
                if (introCountdown >= 0) {
                    return false;
                }
                if (board.isBusy()) {
                    return false;
                }
                if (inGameMenu) {
                    // A tap on a menu row first moves the cursor; a second tap on the same row
                    // returns true. An index of 5 or more also returns true.
                    if (index < menuIds.length) {
                        if (index == menuCursor) {
                            break;
                        }
                        menuCursor = index;
                        return false;
                    }
                } else if (showCardPanel) {
                    // The panels decide for themselves; a false from selectCandidate or selectSlot
                    // means the touch is not passed on.
                    if (!itemPanel.selectCandidate(index)) {
                        return false;
                    }
                } else if(showItemPanel){
                    if (!itemPanel.selectSlot(index)) {
                        return false;
                    }
                } else if (selectedIndex >= 0) {
                    if(inItemMenu){
                        // Battle indexes 0 to 59 cover 12 rows of 5 cells; index 17 moves to row
                        // 3, column 2.
                        if (index < 60) {
                            int r = index / 5;
                            int c = index % 5;
                            board.moveTo(r, c);
                        }
                    }else if(inDetailMenu){
                        if (index < 5){
                            if (index == detailCursor){
                                break;
                            }
                            detailCursor = index;
                            return false;
                        }
                    } else{
                        if (index < panelIds.length){
                            if (index == selectedIndex){
                                break;
                            }
                            selectedIndex = index;
                            return false;
                        }
                    }
                } else if (index < 60) {
                    int r = index / 5;
                    int c = index % 5;
                    board.moveTo(r, c);
                } else if (keyCode == 128) {
                    // Scroll buttons 128 and 512 move the board 30 px left or right, then the
                    // touch regions are re-registered at the new positions.
                    board.scrollBy(-30);
                    registerTouchLayout();
                    return false;
                } else if (keyCode == 512) {
                    board.scrollBy(30);
                    registerTouchLayout();
                    return false;
                }
                break;
            case 13:
                if (selectedIndex >= 0) {
                    if (inItemMenu) {
                        // The arrange state accepts only indexes below 30, six rows of 5 cells,
                        // matching registerTouchGrid(true).
                        if (index < 30) {
                            int r = index / 5;
                            int c = index % 5;
                            board.moveTo(r, c);
                        }
                    } else {
                        if (index < 2){
                            if (index == selectedIndex){
                                break;
                            }
                            selectedIndex = index;
                            return false;
                        }
                    }
                } else if (index < 30) {
                    int r = index / 5;
                    int c = index % 5;
                    board.moveTo(r, c);
                } else if (keyCode == 128) {
                    board.scrollBy(-30);
                    registerTouchLayout();
                    return false;
                } else if (keyCode == 512) {
                    board.scrollBy(30);
                    registerTouchLayout();
                    return false;
                }
                break;
        }
        // Touches outside every handled case fall through to true.
        return true;
    }

    /**
     * 注册棋盘格子的触摸区域
     *
     * @param isItemSelect 为true时只注册前6列
     */
    private void registerTouchGrid(boolean isItemSelect) {
        // Cells are registered in the order i * 5 + j, the same split as the index / 5 and index %
        // 5 in onPointerPressed; each cell is a 12x13 box around its centre.
        int x = 14;
        // Each group starts 36 px above the bottom of the screen, and its five cells go upward 25
        // px apart.
        int y = screenHeight - 19 - 133 + 16 + 100;
        for (int i = 0; i < (isItemSelect ? 6 : 12); i++) {
            for (int j = 0; j < 5; j++) {
                BaseScreen.registerTouch(16384, x - 6, y - 6, 12, 13);
                y -= 25;
            }
            y = screenHeight - 19 - 133 + 16 + 100;
            // Groups sit 18 px apart except after the sixth, where the step is 31 px; with 12
            // groups the second half therefore lies 13 px further right.
            x += (i == 5 ? 31 : 18);
        }
    }

    private void registerTouchKeys(boolean enabled) {
        // Registers the 60 board cells row-major through board.cellX and cellY, each a 20x40 box
        // from 30 px above to 10 px below the cell position, then the two scroll buttons either
        // side of the screen centre at the top.
        for (int r = 0; r < 12; r++) {
            for (int c = 0; c < 5; c++) {
                BaseScreen.registerTouch(16384, board.cellX(r, c) - 10, board.cellY(c) - 30, 20, 40);
            }
        }
        BaseScreen.registerTouch(128, (screenWidth >> 1) - 10 - 20, 5, 20, 15);
        BaseScreen.registerTouch(512, (screenWidth >> 1) + 10, 5, 20, 15);
    }

    private void refreshTouch() {
        // On devices without pointer events nothing is registered; otherwise a fresh set is built
        // for the current state, the two soft keys are added and the set is installed.
        if (!BattleMidlet.getGameCanvas().hasPointerEvents()) {
            return;
        }
        BaseScreen.createTouchKey();
        switch (state) {
            //根据不同的状态，用不同的触摸按键图
            case 13:
                if (selectedIndex >= 0) {
                    if (inItemMenu) {
                        //注册触摸区域格子
                        registerTouchGrid(true);
                    } else {
                        //注册触摸区域按钮
                        registerTouchButtons();
                    }
                } else {
                    //注册触摸区域按键
                    registerTouchKeys(false);
                }
                break;
            case 14:
                // Battle regions come from registerTouchLayout, which starts its own fresh set so
                // it can also be called alone after a scroll.
                registerTouchLayout();
                break;
        }

        registerLeftKey();
        registerRightKey();
        BaseScreen.installTouchKey();
    }

    /**
     * 注册选项列表的触摸区域
     */
    private void registerTouchButtons() {
        // Two 47x18 rows whose tops are 57 and 38 px above the bottom, the rows drawItemList draws
        // for a two-entry list.
        int y = screenHeight - 19;
        BaseScreen.registerTouch(16384, 0, y - 19 - 19, 47, 18);
        BaseScreen.registerTouch(16384, 0, y - 19, 47, 18);
    }

    private void registerTouchLayout() {
        BaseScreen.createTouchKey();
        if (inGameMenu) {
            int x = screenWidth >> 1;
            int y = 65;
            for (int i = 0; i < menuIds.length; i++) {
                // One 100x30 box per menu row, centred on the same centres drawMenuOption uses,
                // starting at y 65 and 35 px apart.
                BaseScreen.registerTouch(16384, x - 50, y - 15, 100, 30);
                y += 35;
            }
        } else if (showCardPanel) {
            itemPanel.registerReviveTouches(this);
        }else if (showItemPanel) {
            ReinforcementPanel.registerSlotTouches(this);
        } else if (selectedIndex >= 0) {
            if (inItemMenu) {
                registerTouchGrid(false);
            } else if (inDetailMenu) {
                // Five 40x40 boxes at y 247, starting at x 19 and 42 px apart, one per item slot
                // the detail menu shows.
                int x = 19;
                for (int i = 0; i < 5; i++) {
                    BaseScreen.registerTouch(16384, x, 247, 40, 40);
                    x += 42;
                }
            } else {
                // 三项的道具栏比两项的多出最上面一行
                BaseScreen.registerTouch(16384, 0, screenHeight - 19 * 4, 47, 18);
                // The top row added above plus the two rows from registerTouchButtons cover the
                // three rows drawItemList draws for panelIds.
                registerTouchButtons();
            }
        } else {
            // With no overlay open, the board cells and scroll buttons are registered.
            registerTouchKeys(false);
        }
    }
}
