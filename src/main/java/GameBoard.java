/*
 * Draws and drives a 12-column by 5-row two-sided battle board on top of the Board rules. A staged
 * loader builds a 580-pixel-wide background image. Each frame, paint draws footprints, cells,
 * walking pieces, blast effects and item-card animations over that background. Columns 0-5 belong
 * to the player side (team -1) and columns 6-11 to the computer side (team 1). Input comes through
 * onKey, trySelect and onAction, which set selected, prop and actionFrame. paint then advances the
 * walk through advanceMove and the card animation through actionFrame; both end in resetMove,
 * which passes the turn, and isBusy blocks key input while any animation marker is active.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameBoard extends Board
{
    /**
     * Capture animation shown over the destination cell while moving is true. It is built in
     * startGame, so paint and updateSprite need startGame to have run first.
     */
    private AnimatedSprite sprite;
    /**
     * True while the capture sprite plays after a fight; updateSprite ends it through resetMove.
     */
    private boolean moving;
    /**
     * Horizontal scroll of the 580-pixel background, kept by scrollBy between 0 and 580 minus the
     * screen width; cellX subtracts it.
     */
    private int scrollX;
    /**
     * Vertical shake offset set by drawScene; cellY adds it, so pieces drawn on top shake with the
     * background.
     */
    private int offsetY;
    /**
     * Off-screen background built by loadStep; drawOverlay later redraws camp markers into it.
     */
    private Image boardImage;
    private final int boardHeight;
    private final int screenWidth;
    private final int screenHeight;
    /**
     * Picks both the fill colour from boardColors and the /mapN image folder, so it has to stay
     * within 0 to 2.
     */
    private int mapIndex;
    /**
     * stepY (39) is the pixel step between columns and colSpacing (25) the sideways shift per row.
     * rowSpacing (50) is the vertical step per row, and stepX minus stepY (17) is the extra gap
     * after column 5.
     */
    private int stepX;
    private int stepY;
    private int rowSpacing;
    private int colSpacing;
    private Hashtable imageCache;
    /**
     * Cursor column (0-11) and, in cursorY, row (0-4); moveCursor itself has no bounds checks, so
     * callers keep both in range.
     */
    private int cursorX;
    private int cursorY;
    /**
     * True while a piece walks along path. movingFrom and movingTo hold the current segment, and
     * pathIndex the next path element advanceMove will read.
     */
    private boolean animating;
    private int pathIndex;
    /**
     * Pixel offsets of the walking piece from its start cell; paint grows them by one seventh of
     * the segment per frame.
     */
    private int animOffsetX;
    private int animOffsetY;
    private BoardNode movingFrom;
    private BoardNode movingTo;
    /**
     * Cell picked by the player; its occupant's state is 1 while highlighted and is set back to 0
     * before the selection is normally dropped.
     */
    private BoardNode selected;
    private int[] boardColors;
    /**
     * Moves made with a type-6 card; the card is used up on the second move.
     */
    private int captureCount;
    /**
     * Counts frames while the selected cell is drawn; on the sixth it wraps and that frame skips
     * the cell, which makes it blink.
     */
    private int blinkTick;
    /**
     * Eight x,y pairs where loadStep stamps the m4 decoration into the background.
     */
    private static final int[] decorationPositions = new int[] {
        63, 138, 188, 118, 311, 137, 530, 80, 310, 260, 
        260, 160, 15, 254, 488, 161 };
    /**
     * Frame counter of the blast effect, -1 when idle. paint steps it up to 20, and drawScene
     * shakes the board while it is not -1.
     */
    public static int effectFrame = -1;
    /**
     * Item card held by the player, or null; its type chooses the branch in applyProp, onAction
     * and the card animation in paint.
     */
    private ItemCard prop;
    private ReinforcementPanel itemPanel;
    private HintDialog notifier;
    /**
     * Frame counter of the card animation, -1 when idle. onAction or applyProp sets it to 0, and
     * paint counts it up to the last frame for that type.
     */
    private int actionFrame;
    /**
     * Loader progress for loadStep, rising in steps of 10 from 0 to 100; resetBattle sets it back
     * to 0.
     */
    private int stage;
    /**
     * Graphics of boardImage, kept from stage 30 on so later stages and drawOverlay draw into the
     * background.
     */
    private Graphics graphics;
    /**
     * idleTick drives the flicker of the pointer arrows and wraps at 100; idleCount limits
     * playComputerTurn to one search per 15 qualifying calls.
     */
    private int idleTick;
    private int idleCount;

    public GameBoard()
    {
        sprite = null;
        moving = false;
        scrollX = 0;
        offsetY = 0;
        boardImage = null;
        // The background leaves 19 pixels of screen height below the board.
        boardHeight = GameConfig.getInstance().getHeight() - 19;
        screenWidth = GameConfig.getInstance().getWidth();
        screenHeight = GameConfig.getInstance().getHeight();
        mapIndex = 0;
        stepX = 56;
        stepY = 39;
        rowSpacing = 50;
        colSpacing = 25;
        imageCache = new Hashtable(3);
        cursorX = 0;
        cursorY = 0;
        animating = false;
        pathIndex = 0;
        animOffsetX = 0;
        animOffsetY = 0;
        movingFrom = null;
        movingTo = null;
        selected = null;
        // Fill colours for the background, one per map index 0 to 2.
        boardColors = new int[] {
            15383134, 9482321, 14079702
        };
        captureCount = 0;
        blinkTick = 0;
        prop = null;
        itemPanel = ReinforcementPanel.getInstance();
        notifier = HintDialog.getInstance();
        actionFrame = -1;
        stage = 0;
        graphics = null;
        idleTick = 0;
        idleCount = 0;
        scrollX = 0;

        if(imageCache == null)
            imageCache = new Hashtable(3);
    }

    /**
     * Prepares a new battle. Stage 0 makes the following loadStep calls rebuild everything, and a
     * random map index chooses the colour and image folder. The cursor, path, animation markers
     * and both living flags start over.
     */
    public final void resetBattle()
    {
        stage = 0;
        imageCache = new Hashtable(2);
        mapIndex = RandomUtil.randomInt(0, 2);
        cursorX = 2;
        cursorY = 2;
        path.removeAllElements();
        pathIndex = 0;
        actionFrame = -1;
        moving = false;
        effectFrame = -1;
        animating = false;
        living[0] = true;
        living[1] = true;
    }

    /**
     * Runs one loading stage per call and returns the new progress: the switch acts on the current
     * stage, then stage rises by 10 and stays at 100. Stage 30 creates and fills the background,
     * 40 and 50 preload images, 60 and 70 paint the map into it, 80 places the player's pieces and
     * 90 resets the cursor. The order matters because 60 and 70 draw through the graphics fetched
     * in 30.
     */
    public final int loadStep()
    {
        int i = 0;
        switch(stage)
        {
        default:
            break;

        case 10: // '\n'
            scrollX = 0;
            offsetY = 0;
            break;

        case 20: // '\024'
            reset();
            break;

        case 30: // '\036'
            // An existing background is reused, so only releaseImages forces a new one.
            if(boardImage == null)
                boardImage = Image.createImage(580, boardHeight);
            graphics = boardImage.getGraphics();
            graphics.setColor(boardColors[mapIndex]);
            graphics.fillRect(0, 0, 580, boardHeight);
            break;

        case 40: // '('
            for(i = 0; i < 11; i++)
                ImageLoader.loadCachedImage(UiResources.imageCache, (new StringBuffer("/zi/z")).append(i).append(".png").toString());

            break;

        case 50: // '2'
            for(i = 0; i < 5; i++)
                ImageLoader.loadCachedImage(imageCache, (new StringBuffer("/map")).append(mapIndex).append("/m").append(i).append(".png").toString());

            break;

        case 60: // '<'
            Image image = ImageLoader.loadCachedImage(imageCache, (new StringBuffer("/map")).append(mapIndex).append("/m4.png").toString());
            // Each pass reads two entries. Java evaluates decorationPositions[i] before the ++i,
            // so x is entry i and y entry i+1, and the loop's own i++ then moves to the next pair;
            // the first pair places the image at (63, 138).
            for(i = 0; i < decorationPositions.length; i++)
                ImageDraw.drawImage(graphics, image, decorationPositions[i], decorationPositions[++i], 0);

            Image image1;
            ImageDraw.drawImage(graphics, image1 = ImageLoader.loadCachedImage(imageCache, (new StringBuffer("/map")).append(mapIndex).append("/m0.png").toString()), 0, 0, 0);
            // mf0 is placed directly to the right of m0, whatever width m0 has.
            i = 0 + image1.getWidth();
            ImageDraw.drawImage(graphics, ImageLoader.loadCachedImage(imageCache, (new StringBuffer("/map")).append(mapIndex).append("/mf0.png").toString()), i, 0, 0);
            Image image2 = ImageLoader.loadCachedImage(imageCache, (new StringBuffer("/map")).append(mapIndex).append("/m3.png").toString());
            ImageDraw.drawImage(graphics, image2, 8, 150, 0);
            // The second copies of m3, m1 and m2 pass 40 as the last argument, which in MIDP
            // Graphics is BOTTOM|RIGHT, and sit near the right end of the background.
            ImageDraw.drawImage(graphics, image2, 555, boardHeight - 30, 40);
            Image image3 = ImageLoader.loadCachedImage(imageCache, (new StringBuffer("/map")).append(mapIndex).append("/m1.png").toString());
            ImageDraw.drawImage(graphics, image3, 0, 175, 0);
            ImageDraw.drawImage(graphics, image3, 520, boardHeight - 5, 40);
            ImageDraw.drawImage(graphics, ImageLoader.loadCachedImage(imageCache, "/map_road.png"), 18, 60, 0);
            Image image4 = ImageLoader.loadCachedImage(imageCache, (new StringBuffer("/map")).append(mapIndex).append("/m2.png").toString());
            ImageDraw.drawImage(graphics, image4, 8, 48, 0);
            ImageDraw.drawImage(graphics, image4, 580, boardHeight - 50, 40);
            break;

        case 70: // 'F'
            // Stamps the camp markers of both halves with frame 0. Zone-3 cells get their extra
            // marker only here, since the redraw after a blast passes false.
            drawOverlay(graphics, (byte)-1, 0, true);
            drawOverlay(graphics, (byte)1, 0, true);
            break;

        case 80: // 'P'
            // Player pieces are placed here and the computer's in startGame. The map images are
            // then dropped from imageCache because their content is already in the background.
            placePieces(formationIndex, (byte)-1);
            imageCache.clear();
            break;

        case 90: // 'Z'
            cursorX = 3;
            cursorY = 2;
            scrollX = 0;
            selected = null;
            break;
        }
        // After stage 90 the loader reports 100, and every later call does nothing but System.gc.
        if(stage >= 100)
            stage = 100;
        else
            stage += 10;
        System.gc();
        return stage;
    }

    /**
     * Draws the camp markers of one half into g: side 1 covers columns 6-11 and any other value
     * covers columns 0-5. frame picks a vertical third of map_juny.png and is clamped to 0-2, so a
     * count of 3 still shows the last third. Columns below 6 use the left half of the image and
     * the others the right half.
     */
    private void drawOverlay(Graphics g, byte side, int frame, boolean showSpecial) {
        if(frame < 0)
            frame = 0;
        else if(frame > 2)
            frame = 2;

        int from = 0;
        int to = cells.length >> 1;

        if(side == 1) {
            from = cells.length >> 1;
            to = cells.length;
        }

        // scrollX is zeroed so cellX yields background-image coordinates rather than screen ones,
        // and it is restored afterwards so the view does not jump.
        int savedScrollX = scrollX;

        scrollX = 0;

        for(int i = from; i < to; i++)
            for(int k = 0;  k < cells[i].length; k++)
                if(cells[i][k].zone == 2) {
                    Image img = ImageLoader.loadCachedImage(imageCache, "/map_juny.png");

                    // Centres the frame on the cell: x minus a quarter of the image width (half of
                    // a half-width frame), y minus half of one third of the height.
                    ImageDraw.drawRegion(g, img, (i < 6 ? 0 : img.getWidth() >> 1), (img.getHeight() / 3) * frame, img.getWidth() >> 1, img.getHeight() / 3, 0, cellX(cells[i][k].x, cells[i][k].y) - (img.getWidth() >> 2), cellY(cells[i][k].y) - (img.getHeight() / 3 >> 1), 0);
                } else if(showSpecial && cells[i][k].zone == 3) {
                    Image img = ImageLoader.loadCachedImage(imageCache, "/map_cb0.png");

                    // The computer half draws map_cb0 with transform 2 instead of 0.
                    ImageDraw.drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), i < 6 ? 0 : 2, cellX(cells[i][k].x, cells[i][k].y) - (img.getWidth() >> 1), cellY(cells[i][k].y) - (img.getHeight() >> 1), 0);
                }

        scrollX = savedScrollX;
    }

    /**
     * Blits the background at -scrollX. While effectFrame is active, each call picks a random
     * vertical offset of +2 or -2, and cellY follows the same shake.
     */
    public final void drawScene(Graphics g)
    {
        if(effectFrame != -1)
            offsetY = RandomUtil.randomInt(0, 1) != 0 ? -2 : 2;
        else
            offsetY = 0;
        g.drawImage(boardImage, -scrollX, offsetY, 0);
    }

    /**
     * Per-frame drawing and state machine, called after drawScene. It draws footprints, every cell
     * not being animated, rank-0 markers and the cursor, then advances the walk, the blast effect,
     * the capture sprite, the pointer arrows and the card animation. Several of these steps change
     * state (pathIndex, effectFrame, actionFrame, cells, turn), so it has to run on every tick.
     */
    public final void paint(Graphics g)
    {

        if(path != null) {
            BoardNode from, to;
            int dir;
            int k = 0;

            // Only segments already started are marked: each segment k to k+1 with k below
            // pathIndex leaves a footprint on its from cell.
            while(k < path.size() && k < pathIndex)
            {
                from = (BoardNode)path.elementAt(k);

                if(k + 1 == path.size())
                    break;

                to = (BoardNode)path.elementAt(k + 1);
                // frame of the footprint image for the step direction
                dir = from.x == to.x ? (from.y > to.y ? 1 : 0) : from.x > to.x ? (from.y < to.y ? 3 : from.y > to.y ? 4 : 2) : (from.y < to.y ? 6 : from.y > to.y ? 7 : 5);
                // foot.png holds eight 13-pixel frames side by side. For a step with equal x and
                // falling y, dir is 1, so the frame starts at x 13.
                ImageDraw.drawRegion(g, ImageLoader.loadCachedImage(UiResources.imageCache, "/foot.png"), dir * 13, 0, 13, 13, 0, cellX(from.x, from.y) - 5, cellY(from.y) - 5, 0);
                k++;
            }
        }

        if(cells != null && cells[0][0] != null) {
            for(int i = 0; i < 12; i++)
            {
                // Rows run from 4 down to 0, which is top to bottom on screen because cellY grows
                // as the row falls, so lower cells overlap the ones above them.
                for(int x = 4; x >= 0; x--) {
                    // While walking, the start cell is skipped because its piece is drawn at its
                    // offset further down; during the capture sprite the destination is skipped
                    // too.
                    if(animating && movingFrom != null) {
                        if(i != movingFrom.x || x != movingFrom.y)
                            if(!moving || i != movingTo.x || x != movingTo.y)
                                cells[i][x].paint(g, cellX(i, x), cellY(x), false);
                    } else if(movingTo != null) {
                        if(i != movingTo.x || x != movingTo.y)
                            cells[i][x].paint(g, cellX(i, x), cellY(x), false);
                    } else if(selected != null) {
                        if(selected.x == i && selected.y == x) {
                            // The selected cell is skipped once in every six frames: blinkTick
                            // counts from 1 to 5 while drawing, and on the sixth call it wraps to
                            // 0 without drawing.
                            if(++blinkTick > 5)
                                blinkTick = 0;
                            else
                                cells[i][x].paint(g, cellX(i, x), cellY(x), i == cursorX && x == cursorY);
                        } else {
                            cells[i][x].paint(g, cellX(i, x), cellY(x), i == cursorX && x == cursorY);
                        }
                    } else {
                        cells[i][x].paint(g, cellX(i, x), cellY(x), i == cursorX && x == cursorY);
                    }

                    // A team -1 piece on a cell where hasRank(0) holds gets a flashing two-frame
                    // marker from z0.png once living[0] is false; team 1 uses d1.png and
                    // living[1]. The frame switches every 200 ms within each 400 ms cycle.
                    if(cells[i][x].getOccupant() != null && cells[i][x].getOccupant().team == -1 && cells[i][x].hasRank((byte)0) && !living[0]) {
                        Image img = ImageLoader.loadCachedImage(UiResources.imageCache, (new StringBuffer("/zi/z")).append(0).append(".png").toString());

                        ImageDraw.drawRegion(g, img, (img.getWidth() / 3) * (System.currentTimeMillis() % 400L <= 200L ? 1 : 0), 0, img.getWidth() / 3, img.getHeight(), 0, cellX(i, x), cellY(x), 33);
                    } else if(cells[i][x].getOccupant() != null && cells[i][x].getOccupant().team == 1 && cells[i][x].hasRank((byte)0) && !living[1]) {
                        Image img = ImageLoader.loadCachedImage(UiResources.imageCache, (new StringBuffer("/zi/d")).append(1).append(".png").toString());

                        ImageDraw.drawRegion(g, img, (img.getWidth() / 3) * (System.currentTimeMillis() % 400L <= 200L ? 1 : 0), 0, img.getWidth() / 3, img.getHeight(), 0, cellX(i, x), cellY(x), 33);
                    }

                    if(i == cursorX && x == cursorY)
                    {
                        // The cursor marker bobs by 2 pixels every 200 ms.
                        int blink = System.currentTimeMillis() % 400L > 200L ? 1 : 0;
                        ImageDraw.drawImage(g, ImageLoader.loadCachedImage(UiResources.imageCache, "/move.png"), cellX(i, x), cellY(x) - 5 + (blink == 0 ? 2 : 0), 0);
                    }
                }
            }

        }
        // The walk animation runs when animating is set and the capture sprite is not playing.
        if(moving || !animating || movingFrom == null) {
        } else {
            movingFrom.paint(g, cellX(movingFrom.x, movingFrom.y) +  animOffsetX, cellY(movingFrom.y) +  animOffsetY, false);

            int x1 = cellX(movingFrom.x, movingFrom.y);
            int y1 = cellY(movingFrom.y);
            int x2 = cellX(movingTo.x, movingTo.y);
            int y2 = cellY(movingTo.y);
            boolean done = false;

            if(x1 + animOffsetX != x2 || y1 + animOffsetY != y2) {
                // Each frame adds one seventh of the segment, truncated, and snaps to the target
                // on overshoot. For a step from x 100 to 139, dx is 5: after 7 frames the offset
                // is 35, and the eighth frame snaps it to 39. The view scrolls with the piece by
                // the same dx.
                int dx = (x2 - x1) / 7;
                int dy = (y2 - y1) / 7;

                if(x1 < x2) {
                    animOffsetX += dx;

                    if(x1 + animOffsetX >= x2)
                        animOffsetX = x2 - x1;
                    scrollBy(dx);
                } else if(x1 > x2) {
                    animOffsetX += dx;

                    if(x1 + animOffsetX <= x2)
                        animOffsetX = x2 - x1;
                    scrollBy(dx);
                }

                if(y1 < y2) {
                    animOffsetY += dy;

                    if(y1 + animOffsetY >= y2)
                        animOffsetY = y2 - y1;
                } else if(y1 > y2) {
                    animOffsetY += dy;

                    if(y1 + animOffsetY <= y2)
                        animOffsetY = y2 - y1;
                }
            } else {
                done = true;
            }

            // When a segment is done, advanceMove either starts the next segment or returns false
            // at the end of the path; only then is the fight between the last two cells resolved.
            if(done && !advanceMove()) {
                int fightResult;

                // Results 1, 3 and 4 play the capture sprite, and resetMove runs when it ends.
                // Result 6 sends command 19 to the main screen, and any other result finishes the
                // move at once.
                if((fightResult = resolveFight(movingFrom, movingTo)) == 3 || fightResult == 1 || fightResult == 4)
                    moving = true;
                else if(fightResult == 6)
                    MainCanvas.getScreen().onCommand((byte)19);
                else {
                    Logger.logInfo("\u52A8\u753B\u5B8C\u6210");
                    resetMove();
                }
            }
        }
        // Blast effect, paused while the capture sprite plays. Frames 0-2 show a three-frame
        // explosion at the cursor, and frames 3-19 cycle a four-frame effect over the zone-2 cells
        // of the side whose turn it is.
        if(effectFrame == -1 || moving) {
        } else {
            if(effectFrame < 3) {
                Image pic = ImageLoader.loadCachedImage(UiResources.imageCache, "/leiz.png");

                ImageDraw.drawRegion(g, pic, (pic.getWidth() / 3) * effectFrame, 0, pic.getWidth() / 3, pic.getHeight(), 0, cellX(cursorX, cursorY), cellY(cursorY), 3);
            } else {
                Image pic = ImageLoader.loadCachedImage(UiResources.imageCache, "/sdian.png");

                if(turn == -1) {
                    for(int i = 0; i < cells.length >> 1; i++)
                        for(int k = 0; k < cells[0].length; k++)
                            if(cells[i][k].zone == 2)
                                ImageDraw.drawRegion(g, pic, (effectFrame % 4) * (pic.getWidth() / 4), 0, pic.getWidth() / 4, pic.getHeight(), 0, cellX(i, k), cellY(k), 33);

                } else {
                    for(int i = cells.length >> 1; i < cells.length; i++)
                        for(int k = 0; k < cells[0].length; k++)
                            if(cells[i][k].zone == 2)
                                ImageDraw.drawRegion(g, pic, (effectFrame % 4) * (pic.getWidth() / 4), 0, pic.getWidth() / 4, pic.getHeight(), 0, cellX(i, k), cellY(k), 33);

                }
            }

            // At frame 20 the effect ends and that side's camp markers are redrawn into the
            // background. The frame is playerMinesLost for turn -1 and computerMinesLost
            // otherwise, clamped to 2 by drawOverlay.
            if(++effectFrame == 20) {
                effectFrame = -1;

                drawOverlay(graphics, turn, turn == -1 ? Board.playerMinesLost : Board.computerMinesLost, false);
            }
        }
        if(moving) {
            // The sprite is centred on the destination and lifted 5 pixels.
            sprite.setPosition(cellX(movingTo.x, movingTo.y) - (sprite.getWidth() >> 1), (cellY(movingTo.y) - (sprite.getHeight() >> 1)) - 5);
            sprite.draw(g);
        }
        // On pointer devices, two arrow halves are drawn 10 pixels either side of the screen
        // centre and shift out 3 more pixels on two ticks out of three. 0x18 and 0x14 equal MIDP
        // Graphics TOP|RIGHT and TOP|LEFT.
        if(BattleMidlet.getGameCanvas().hasPointerEvents())
        {
            Image image = ImageLoader.loadCachedImage(UiResources.imageCache, "/mjiant.png");
            int i = 0;

            if(idleTick % 3 != 0)
                i = 3;

            if(++idleTick == 100)
                idleTick = 0;
            ImageDraw.drawRegion(g, image, 0, 0, image.getWidth() >> 1, image.getHeight() >> 1, 0, (screenWidth >> 1) - 10 - i, 5, 0x18);
            ImageDraw.drawRegion(g, image, image.getWidth() >> 1, 0, image.getWidth() >> 1, image.getHeight() >> 1, 0, (screenWidth >> 1) + 10 + i, 5, 0x14);
        }
        // Card animation: each type draws its frames while actionFrame counts up. On its last
        // frame it applies the effect, takes the card off the piece and out of the panel, and sets
        // actionFrame back to -1. Types 2 and 6 have an empty branch here.
        if(actionFrame == -1 || prop == null) {
            actionFrame = -1;
        } else {
            int x = 0;
            int y = 0;
            BoardNode cell = getCell(cursorX, cursorY);

            switch(prop.type) {
            case 1: // '\001'
                x = cellX(cursorX, cursorY);
                y = cellY(cursorY) - 10;
                UiResources.drawBackground(g);
                Image slqImg = ImageLoader.loadCachedImage(UiResources.imageCache, "/e_slq.png");

                ImageDraw.drawRegion(g, slqImg, (actionFrame % 2 != 0 ? 0 : slqImg.getWidth() / 2), 0, slqImg.getWidth() / 2, slqImg.getHeight(), 0, x, y, 3);
                Image slqRankImg = ImageLoader.loadCachedImage(UiResources.imageCache, "/qiz1.png");

                // qiz1.png holds 13 rows: row 1 is shown when the target's rank is 1, and row 12
                // otherwise.
                ImageDraw.drawRegion(g, slqRankImg, 0, (slqRankImg.getHeight() / 13) * (cells[cursorX][cursorY].getOccupant().rank != 1 ? 12 : 1), slqRankImg.getWidth(), slqRankImg.getHeight() / 13, 0, x, y, 3);
                // The count rises before the checks, so the three blast frames fall on the 20th to
                // 22nd calls and the result on the 23rd.
                actionFrame++;
                if(actionFrame >= 20 && actionFrame < 23) {
                    Image slqBlastImg = ImageLoader.loadCachedImage(UiResources.imageCache, "/leiz.png");

                    ImageDraw.drawRegion(g, slqBlastImg, (slqBlastImg.getWidth() / 3) * (actionFrame - 20), 0, slqBlastImg.getWidth() / 3, slqBlastImg.getHeight(), 0, x, y, 3);
                } else
                if(actionFrame == 23) {
                    selected.getOccupant().item = null;
                    selected.getOccupant().setState((byte)0);
                    selected = null;
                    // Only a target of rank 1 is removed, with a sound.
                    if(cells[cursorX][cursorY].getOccupant().rank == 1) {
                        BaseScreen.playSound("/sound/leibao.wav", 1);
                        getCell(cursorX, cursorY).clearOccupant();
                    }
                    actionFrame = -1;
                    itemPanel.removeHeldItem(prop.type);
                    prop = null;
                }
                break;

            case 0: // '\0'
                x = cellX(cursorX, cursorY);
                y = cellY(cursorY) - 10;
                UiResources.drawBackground(g);
                Image wyjImg = ImageLoader.loadCachedImage(UiResources.imageCache, "/e_wyj.png");

                ImageDraw.drawRegion(g, wyjImg, (actionFrame % 2 == 0 ? wyjImg.getWidth() / 2 : 0), 0, wyjImg.getWidth() / 2, wyjImg.getHeight(), 0, x, y, 3);
                Image wyjRankImg = ImageLoader.loadCachedImage(UiResources.imageCache, "/qiz1.png");

                // Here the row equals the target's rank, so the card shows it for 30 frames.
                ImageDraw.drawRegion(g, wyjRankImg, 0, (wyjRankImg.getHeight() / 13) * cells[cursorX][cursorY].getOccupant().rank, wyjRankImg.getWidth(), wyjRankImg.getHeight() / 13, 0, x, y, 3);
                if(++actionFrame == 30) {
                    actionFrame = -1;
                    if(selected.getOccupant() != null) {
                        selected.getOccupant().item = null;
                        selected.getOccupant().setState((byte)0);
                    }
                    selected = null;
                    // cell is the cursor cell and has to hold a piece; onAction only starts this
                    // type on an occupied destination.
                    cell.getOccupant().setState((byte)0);
                    itemPanel.removeHeldItem(prop.type);
                    prop = null;
                }
                break;

            case 4: // '\004'
                int centerX = screenWidth >> 1;
                int centerY = screenHeight >> 1;
                UiResources.drawBackground(g);
                Image dbjImg = ImageLoader.loadCachedImage(UiResources.imageCache, "/e_dbj.png");

                ImageDraw.drawRegion(g, dbjImg, (actionFrame % 2 == 0 ? dbjImg.getWidth() >> 1 : 0), 0, dbjImg.getWidth() >> 1, dbjImg.getHeight(), 0, centerX, centerY, 33);
                if(++actionFrame == 30) {
                    actionFrame = -1;
                    // The piece from the panel's current slot is placed on the empty cell, and
                    // resetMove then passes the turn.
                    cell.setOccupant(itemPanel.currentSlotSelection());
                    selected.getOccupant().item = null;
                    selected.getOccupant().setState((byte)0);
                    selected = null;
                    itemPanel.removeHeldItem(prop.type);
                    prop = null;
                    resetMove();
                    Logger.logDebug("\u7535\u62A5\u673A\u4F7F\u7528\u6210\u529F , bu");
                }
                break;

            case 5: // '\005'
                x = cellX(cursorX, cursorY);
                y = cellY(cursorY) - 10;
                UiResources.drawBackground(g);
                Image ssfImg = ImageLoader.loadCachedImage(UiResources.imageCache, "/e_ssf.png");

                ImageDraw.drawRegion(g, ssfImg, (actionFrame % 4) * (ssfImg.getWidth() / 4), 0, ssfImg.getWidth() / 4, ssfImg.getHeight(), 0, x, y, 3);
                if(++actionFrame == 30) {
                    actionFrame = -1;
                    // Unlike the other types, this one leaves selected and the turn unchanged.
                    cell.setOccupant(itemPanel.candidateSelection());
                    if(selected.getOccupant() != null) {
                        selected.getOccupant().item = null;
                        selected.getOccupant().setState((byte)0);
                    }
                    itemPanel.removeHeldItem(prop.type);
                    prop = null;
                }
                break;

            case 6: // '\006'
                break;

            case 7: // '\007'
                int dropX = screenWidth >> 1;
                UiResources.drawBackground(g);
                // Frames 0-9 fly the plane across in steps of a tenth of the screen width; frames
                // 10-29 lower the drop image in steps of a twentieth of the screen height.
                if(actionFrame < 10) {
                    Image planeImg = ImageLoader.loadCachedImage(UiResources.imageCache, "/feiji.png");

                    ImageDraw.drawImage(g, planeImg, (screenWidth / 10) * actionFrame, 30, 17);
                } else {
                    Image dropImg = ImageLoader.loadCachedImage(UiResources.imageCache, "/e_jlb.png");

                    ImageDraw.drawRegion(g, dropImg, 0, 0, dropImg.getWidth(), dropImg.getHeight(), 0, dropX, (screenHeight / 20) * actionFrame, 33);
                }
                if(++actionFrame == 30) {
                    actionFrame = -1;
                    selected.getOccupant().item = null;
                    selected.getOccupant().setState((byte)0);
                    // The selected piece swaps places with the cursor cell; then the turn passes
                    // and hint 26 is shown.
                    exchangeCells(selected, cell.x, cell.y);
                    itemPanel.removeHeldItem(prop.type);
                    prop = null;
                    resetMove();
                    notifier.show((byte)26);
                }
                break;

            case 3: // '\003'
                int py1 = 150;
                int rightX = screenWidth;
                UiResources.drawBackground(g);
                Image imgJun = ImageLoader.loadCachedImage(UiResources.imageCache, "/map_juny.png");
                // The first 20 frames show the top third of map_juny at the right edge, and later
                // frames the bottom third.
                if(actionFrame < 20) {
                    ImageDraw.drawRegion(g, imgJun, cursorX <= 6 ? 0 : imgJun.getWidth() >> 1, 0, imgJun.getWidth() >> 1, imgJun.getHeight() / 3, 0, rightX, 150, 40);
                } else {
                    ImageDraw.drawRegion(g, imgJun, cursorX <= 6 ? 0 : imgJun.getWidth() >> 1, (imgJun.getHeight() / 3) << 1, imgJun.getWidth() >> 1, imgJun.getHeight() / 3, 0, rightX, 150, 40);
                }
                Image pjpImg = ImageLoader.loadCachedImage(UiResources.imageCache, "/pjp.png");

                ImageDraw.drawRegion(g, pjpImg, actionFrame % 2 == 0 ? pjpImg.getWidth() >> 1 : 0, 0, pjpImg.getWidth() >> 1, pjpImg.getHeight(), 0, 0, py1, 36);
                py1 -= 20;
                // Shell height: from 130 it rises by 5 per frame to 85 at frame 9, is 80 at frame
                // 10 and sinks back to 125 by frame 19, while x moves right 10 pixels per frame
                // from 20. From frame 20 on, py1 stays at 130 and the blast is drawn at x 220.
                if(actionFrame < 10)
                    py1 = 130 - actionFrame * 5;
                else
                if(actionFrame < 20)
                    py1 = 130 - (20 - actionFrame) * 5;
                Image paohuiImg = ImageLoader.loadCachedImage(UiResources.imageCache, "/e_paohui.png");

                if(actionFrame < 20) {
                    ImageDraw.drawRegion(g, paohuiImg, 0 + (actionFrame % 2) * (paohuiImg.getWidth() >> 1), 0, paohuiImg.getWidth() >> 1, paohuiImg.getHeight(), 0, 20 + actionFrame * 10, py1, 33);
                } else {
                    Image leizImg = ImageLoader.loadCachedImage(UiResources.imageCache, "/leiz.png");

                    ImageDraw.drawRegion(g, leizImg, (leizImg.getWidth() / 3) * ((actionFrame - 20) % 3), 0, leizImg.getWidth() / 3, leizImg.getHeight(), 0, 220, py1, 33);
                }
                // After 23 frames the selected piece is sent along a two-cell path to the cursor
                // cell, so the normal walk and fight code complete the action.
                if(++actionFrame == 23) {
                    actionFrame = -1;
                    animating = true;
                    selected.getOccupant().setState((byte)2);
                    pathIndex = 0;
                    selected.getOccupant().item = null;
                    path.removeAllElements();
                    path.addElement(selected);
                    path.addElement(getCell(cursorX, cursorY));
                    itemPanel.removeHeldItem(prop.type);
                    prop = null;
                    advanceMove();
                }
                break;

            case 2: // '\002'
                break;
            }
        }
    }

    /**
     * Drops cached images and the background; loadStep creates a new background at stage 30 when
     * none exists.
     */
    public final void releaseImages()
    {
        if(imageCache != null)
            imageCache.clear();
        boardImage = null;
        UiResources.imageCache.clear();
    }

    /**
     * Moves the cursor one cell on the player's turn while nothing is animating. Each mask matches
     * when any of its bits is set, and the first match wins. Raising cursorY moves the cursor up
     * on screen, since cellY shrinks as the row grows. Moves past columns 0-11 or rows 0-4 are
     * ignored.
     */
    public final void onKey(int key)
    {
        if(isBusy())
            return;
        if(turn == -1)
            if(hasKeyBit(key, 4112)) {
                if(cursorX > 0)
                    moveCursor(-1, 0);
            } else if(hasKeyBit(key, 8256)) {
                if(cursorX < 11)
                    moveCursor(1, 0);
            } else if(hasKeyBit(key, 1028)) {
                if(cursorY < 4)
                    moveCursor(0, 1);
            } else if(hasKeyBit(key, 2304) && cursorY > 0)
                moveCursor(0, -1);
    }

    /**
     * Shifts the cursor by dx, dy without bounds checks and moves the highlight state from the old
     * occupant to the new one. Without pointer events, the view scrolls 39 pixels per column and
     * 25 per row when the new cell lies on the side of the screen centre the cursor moved toward.
     * On a 240-wide screen, moving right onto a cell at x 150 scrolls by 39, while moving onto a
     * cell at x 100 does not scroll.
     */
    private void moveCursor(int dx, int dy)
    {
        Piece oldOcc;
        if((oldOcc = cells[cursorX][cursorY].getOccupant()) != null)
            oldOcc.setState((byte)0);
        cursorX += dx;
        cursorY += dy;
        Piece newOcc;
        if((newOcc = cells[cursorX][cursorY].getOccupant()) != null)
            newOcc.setState((byte)1);
        int px = cellX(cells[cursorX][cursorY].x, cells[cursorX][cursorY].y);
        if((px < screenWidth >> 1 && dx < 0 || px > screenWidth >> 1 && dx > 0) && !BattleMidlet.getGameCanvas().hasPointerEvents())
            scrollBy(stepY * dx);
        if((px < screenWidth >> 1 && dy < 0 || px > screenWidth >> 1 && dy > 0) && !BattleMidlet.getGameCanvas().hasPointerEvents())
            scrollBy(colSpacing * dy);
    }

    private static boolean hasKeyBit(int key, int action) {
        return (key & action) != 0;
    }

    /**
     * Adds d to scrollX, clamps it to 0 to 580 minus the screen width and returns false when
     * clamped. On a 240-wide screen the limit is 340, so 330 plus 39 becomes 340 and the call
     * returns false.
     */
    public final boolean scrollBy(int d)
    {
        if(scrollX + d > 580 - screenWidth)
        {
            scrollX =  580 - screenWidth;
            return false;
        }
        if(scrollX + d < 0)
        {
            scrollX = 0;
            return false;
        }
        scrollX += d;
        return true;
    }

    /**
     * Fills one half of the board from a 30-byte layout read back to front, where -1 leaves a cell
     * empty. Team 1 uses formationLayouts[layoutIdx] turned half a turn: cells[11-i][4-k] gets
     * what the player's cells[i][k] would get. For the player, an index below 100 selects
     * formationLayouts[layoutIdx + 1], and from 100 up OptionStore.boardLayouts[layoutIdx - 100].
     * For example, i 1 and k 2 read layout[22].
     */
    private void placePieces(int layoutIdx, byte team)
    {
        byte[] layout = team == 1 ? FormationData.formationLayouts[layoutIdx] : (layoutIdx < 100 ? FormationData.formationLayouts[layoutIdx + 1] : OptionStore.boardLayouts[layoutIdx - 100]);
        for(int i = 0; i < 6; i++)
        {
            for(int k = 0; k < 5; k++)
                if(layout[29 - (i * 5 + k)] != -1)
                    if(team == 1)
                        cells[11 - i][4 - k].setOccupant(new PieceView(layout[29 - (i * 5 + k)], team));
                    else
                        cells[i][k].setOccupant(new PieceView(layout[29 - (i * 5 + k)], team));

        }

    }

    /**
     * Setup swap between the selected piece and the cursor cell, allowed only in columns 0-5. The
     * cursor position is saved first because checkLayout may move the cursor to a misplaced cell.
     * A result of 0 keeps the swap, and any other result swaps back using the saved position.
     */
    public final void swapSelected()
    {
        if(cursorX >= 6)
        {
            return;
        } else
        {
            int x = cursorX;
            int y = cursorY;
            exchangeCells(selected, x, y);
            if(checkLayout() == 0)
            {
                // On a kept swap the old highlight is reset. getTopHalfCell at the cursor is then
                // checked, and if that cell holds a piece its highlight is reset too and nothing
                // stays selected.
                if(selected.getOccupant() != null)
                {
                    selected.getOccupant().setState((byte)0);
                    selected = null;
                }
                selected =  getTopHalfCell(cursorX, cursorY);
                if(selected != null && selected.getOccupant() != null)
                {
                    selected.getOccupant().setState((byte)0);
                    selected = null;
                    return;
                }
            } else
            {
                exchangeCells(selected, x, y);
            }
            return;
        }
    }

    /**
     * Setup selection: resets the old highlight, which needs the old cell to still hold a piece,
     * then takes the cell from getTopHalfCell. It highlights the piece and returns true only when
     * that cell is occupied; otherwise nothing is selected.
     */
    public final boolean selectAtCursor()
    {
        if(selected != null)
            selected.getOccupant().setState((byte)0);
        selected = getTopHalfCell(cursorX, cursorY);
        if(selected != null && selected.getOccupant() != null)
        {
            selected.getOccupant().setState((byte)1);
            return true;
        }
        selected = null;
        return false;
    }

    /**
     * Battle-time selection on the player's turn; it returns true only when a movable piece gets
     * selected. A held type-5 card selects a camp cell in columns 0-5 and hands it to applyProp.
     * Otherwise, the cell from getMovableCell is selected if it holds a piece, and any other held
     * card is attached to it at once.
     */
    public final boolean trySelect()
    {
        if(turn != -1)
            return false;
        if(prop != null && prop.type == 5)
        {
            selected = getCampCell(cursorX, cursorY);
            if(selected == null || cursorX >= 6)
                selected = null;
        }
        else
        {
            if(selected != null)
                selected.getOccupant().setState((byte)0);
            selected = getMovableCell(cursorX, cursorY);
            if(selected != null && selected.getOccupant() != null)
            {
                selected.getOccupant().setState((byte)1);
                if(prop != null && prop.type != 5)
                    applyProp();
                return true;
            }
            if(selected != null)
            {
                selected = null;
                return false;
            }
            if(prop != null && prop.type == 5)
                selected = getCampCell(cursorX, cursorY);
        }
        if(selected != null && cursorX < 6)
            applyProp();
        return false;
    }

    /**
     * Attaches a new card of the held type to the selected piece, except type 5, whose target is
     * an empty cell. Types 5 and 2 are settled here; the other types wait for onAction to pick a
     * target.
     */
    private void applyProp()
    {
        if(prop == null)
            return;
        ItemCard item = new ItemCard(prop.type);
        if(prop.type != 5)
            selected.getOccupant().item = item;
        switch(item.type)
        {
        case 0: // '\0'
        case 1: // '
        case 3: // '\003'
        case 4: // '\004'
        case 6: // '\006'
        default:
            break;

        case 5: // '\005'
            // Type 5 starts its animation only on an empty zone-2 cell in columns 0-5, and any
            // other choice is dropped.
            if(selected.zone == 2 && selected.x < 6 && selected.getOccupant() == null)
                actionFrame = 0;
            else
                selected = null;
            break;

        case 2: // '\002'
            selected.getOccupant().item = item;
            // For a piece ranked above 2, the card stays on it while the selection is dropped and
            // the card leaves the panel. At rank 2 or below, the selection and the held card
            // remain.
            if(!(selected.getOccupant() == null || selected.getOccupant().item == null || selected.getOccupant().rank <= 2)) {
                selected.getOccupant().setState((byte)0);
                selected = null;
                itemPanel.removeHeldItem((byte)2);
                prop = null;
            }
            break;

        case 7: // '\007'
            // Shows hint 25 only in mode 0 on a first run.
            if(StageScreen.mode == 0 && OptionStore.getInstance().isFirstRun())
                notifier.show((byte)25);
            break;
        }
    }

    /**
     * Confirm action. Without a card it moves the selected piece to the cursor and starts the
     * walk, or else selects at the cursor. With a card, the card type decides whether the cursor
     * cell is a valid target; if it is, actionFrame is set to 0 and paint plays and applies the
     * card. Reachability checks use collectMoves from the selected cell.
     */
    public final void onAction()
    {
        if(animating || moving)
            return;
        if(prop == null)
        {
            if(attemptMove(selected, cursorX, cursorY))
            {
                Logger.logDebug("\u4E0B\u5B50\u6210\u529F \u5148\u8FDB\u5165\u79FB\u52A8\u52A8\u753B");
                animating = true;
                selected.getOccupant().setState((byte)2);
                pathIndex = 0;
                // advanceMove reads the first two entries of path, so a successful attemptMove
                // must leave the route there.
                advanceMove();
            } else
            if(turn == -1 && prop == null)
                trySelect();
            return;
        }
        if(selected == null)
            return;
        BoardNode dest = getCell(cursorX, cursorY);
        Logger.logDebug(ItemCard.descriptions[prop.type]);
        ItemCard item;
        if((item = new ItemCard(prop.type)).type != 5)
            selected.getOccupant().item = item;
        Vector vec;
        switch(item.type) {
        case 4: // '\004'
            // Type 4 needs an empty cell the selected piece could reach; an occupied cell shows
            // hint 4.
            if(dest.getOccupant() == null) {
                vec = new Vector();
                collectMoves(vec, selected);
                if(vec.size() != 0 && vec.contains(dest))
                    actionFrame = 0;
                break;
            }
            notifier.show((byte)4);
            Logger.logDebug("\u8FEB\u51FB\u70AE\u5931\u8D25 , \u4E0D\u80FD\u67E5\u770B\u7A7A\u4F4D\u5B50");
            break;

        case 3: // '\003'
            if(dest.getOccupant() != null && dest.zone == 2) {
                // Type 3 needs an occupied zone-2 cell held by team 1 whose x or y differs by
                // exactly 1 from the selected cell. From (4,2), the cell (5,0) qualifies but (6,2)
                // does not.
                if(dest.getOccupant().team != 1 || Math.abs(dest.x - selected.x) != 1 && Math.abs(dest.y - selected.y) != 1)
                    break;
                actionFrame = 0;
            } else {
                Logger.logDebug("\u8FEB\u51FB\u70AE\u5931\u8D25 , \u4E0D\u80FD\u67E5\u770B\u7A7A\u4F4D\u5B50");
            }
            break;

        case 2: // '\002'
            break;

        case 0: // '\0'
            if(dest.getOccupant() != null)
            {
                vec = new Vector();
                collectMoves(vec, selected);
                if(vec.size() != 0)
                    if(vec.contains(dest)) {
                        Logger.logDebug((new StringBuffer("\u671B\u8FDC\u955C\uFF1Adesp==")).append(dest.getOccupant().rank).toString());
                        actionFrame = 0;
                    } else
                    {
                        Logger.logDebug("\u67E5\u770B\u5931\u8D25 , \u6539\u4F4D\u7F6E\u4E0D\u53EF\u53CA");
                    }
            }
            break;

        case 6: // '\006'
            // Type 6 moves like a normal move and counts it, and the second move uses up the card.
            // resetMove keeps the moved piece selected while it still carries the card, so the
            // turn passes only after the second move or on cancelProp.
            if(attemptMove(selected, cursorX, cursorY)) {
                animating = true;
                selected.getOccupant().setState((byte)2);
                pathIndex = 0;
                advanceMove();
                if(++captureCount == 2) {
                    selected.getOccupant().item = null;
                    actionFrame = -1;
                    itemPanel.removeHeldItem(prop.type);
                    prop = null;
                    captureCount = 0;
                }
            }
            break;

        case 5: // '\005'
            break;

        case 7: // '\007'
            // Type 7 needs an empty destination; otherwise hint 27 is shown.
            if(dest.getOccupant() == null)
                actionFrame = 0;
            else {
                Logger.logDebug("\u7A7A\u964D\u4F4D\u7F6E\u9009\u62E9\u4E0D\u5BF9");
                notifier.show((byte)27);
            }
            break;

        case 1: // '\001'
            // Type 1 needs an occupied cell that the selected piece can reach.
            if(dest.getOccupant() == null)
            {
                Logger.logDebug("\u626B\u96F7\u5931\u8D25 , \u4E0D\u80FD\u67E5\u770B\u7A7A\u4F4D\u5B50");
                break;
            }
            vec = new Vector();
            collectMoves(vec, selected);
            if(vec.size() != 0)
                if(vec.contains(dest))
                    actionFrame = 0;
                else
                {
                    Logger.logDebug("\u626B\u96F7\u5931\u8D25");
                }
            break;
        }
    }

    public final BoardNode getSelected()
    {
        return selected;
    }

    /**
     * Places the computer's pieces from a random layout index from 1 up, clears any selection and
     * gives the first turn to the player (-1). It builds the capture sprite from chizi.png cut
     * into five equal frames and clears the effect marker and battleResult. It has to run before
     * paint can set moving, because paint and updateSprite use sprite.
     */
    public final void startGame()
    {
        placePieces(RandomUtil.randomInt(1, FormationData.formationLayouts.length - 1), (byte)1);
        if(selected != null)
        {
            if(selected.getOccupant() != null)
                selected.getOccupant().setState((byte)0);
            selected = null;
        }
        turn = -1;
        Image spriteImg = ImageLoader.loadCachedImage(UiResources.imageCache, "/chizi.png");
        sprite = new AnimatedSprite(spriteImg, spriteImg.getWidth() / 5, spriteImg.getHeight());
        // Nine steps: frames 0 and 1 alternate three times, then frames 2, 3 and 4 play once each.
        sprite.setSequence(new int[] {
            0, 1, 0, 1, 0, 1, 2, 3, 4
        });
        moving = false;
        effectFrame = -1;
        Board.battleResult = 0;
    }

    /**
     * Draws the whole board as a small grid at vertical position y. Columns are 18 pixels apart
     * with a 31-pixel step after column 5, and rows are 25 pixels apart, starting with row 4 at y
     * + 16. The selected cell is hidden during the first 100 ms of every 700 ms.
     */
    public final void drawMinimap(Graphics g, int x, int y)
    {
        UiResources.drawBackground(g);
        ImageDraw.drawImage(g, ImageLoader.loadCachedImage(imageCache, "/minmap.png"), 0, y, 0);
        if(cells == null || cells[0][0] == null)
            return;
        int px = 14;
        int py = y + 16;
        for(int i = 0; i < 12; i++)
        {
            for(int k = 4; k >= 0; k--)
            {
                if(selected != null)
                {
                    if(selected.x == i && selected.y == k)
                    {
                        if(System.currentTimeMillis() % 700L > 100L)
                            cells[i][k].drawSelection(g, px, py, i == cursorX && k == cursorY);
                    } else
                    {
                        cells[i][k].drawSelection(g, px, py, i == cursorX && k == cursorY);
                    }
                } else
                {
                    cells[i][k].drawSelection(g, px, py, i == cursorX && k == cursorY);
                }
                py += 25;
            }

            py = y + 16;
            px += (i != 5 ? 18 : 31);
        }

    }

    /**
     * Screen x of a cell: 18 - scrollX + 25 * row + 39 * col, plus 17 for columns 6-11 to open the
     * gap between the halves. With no scroll, column 6 and row 2 give 18 + 50 + 234 + 17 = 319.
     */
    public final int cellX(int col, int row)
    {
        return 18 - scrollX + colSpacing * row + stepY * col + (col > 5 ? stepX - stepY : 0);
    }

    /**
     * Screen y of a row: offsetY + 66 + 50 * (4 - row), so without shake row 4 is at 66 and row 0
     * at 266.
     */
    public final int cellY(int row) {
        return offsetY + 60 + 6 + rowSpacing * (4 - row);
    }

    /**
     * Ends a move or action: clears both animation flags, resets state and facing of the pieces at
     * both ends, moves the cursor to the destination and drops the selection. If a type-6 card is
     * still on the piece now at the cursor, that piece stays selected and the turn does not pass.
     * In every other case the held card is dropped and advanceTurn runs.
     */
    private void resetMove()
    {
        animating = false;
        moving = false;
        if(movingFrom != null) {
            if(movingFrom.getOccupant() != null) {
                movingFrom.getOccupant().setState((byte)0);
                movingFrom.getOccupant().facing = 0;
            }
            movingFrom = null;
        }
        if(movingTo != null) {
            cursorX = movingTo.x;
            cursorY = movingTo.y;
            if(movingTo.getOccupant() != null) {
                movingTo.getOccupant().setState((byte)0);
                movingTo.getOccupant().facing = 0;
            }
            movingTo = null;
        }
        if(selected != null) {
            if(selected.getOccupant() != null)
                selected.getOccupant().setState((byte)0);
            selected = null;
        }
        BoardNode cell;
        if(prop != null && prop.type == 6) {
            if((cell = getMovableCell(cursorX, cursorY)) != null && cell.getOccupant() != null && cell.getOccupant().item != null && cell.getOccupant().item.type == 6)
                selected = cell;
            else {
                selected = null;
                actionFrame = -1;
                itemPanel.removeHeldItem(prop.type);
                prop = null;
                captureCount = 0;
                advanceTurn();
            }
        } else {
            prop = null;
            advanceTurn();
        }
    }

    /**
     * Steps the walk along path. At index 0 it takes the first two nodes as the segment and
     * centres the view on the start. Later calls move the occupant of movingFrom onto movingTo and
     * make the next node the target. It returns false once pathIndex reaches the path size,
     * leaving the last segment to resolveFight. For three nodes: the first call sets segment 0-1,
     * the second moves the piece to node 1 with segment 1-2, and the third returns false.
     */
    private boolean advanceMove()
    {
        if(pathIndex == path.size())
            return false;
        if(pathIndex == 0) {
            movingFrom = (BoardNode)path.elementAt(pathIndex);
            movingTo = (BoardNode)path.elementAt(++pathIndex);
            movingFrom.getOccupant().setState((byte)2);
            scrollBy(cellX(movingFrom.x, movingFrom.y) - (screenWidth >> 1));
        } else {
            movingTo.setOccupant(movingFrom.getOccupant());
            movingFrom.setOccupant(null);
            movingFrom = movingTo;
            movingTo = (BoardNode)path.elementAt(pathIndex);
        }
        pathIndex++;
        // facing becomes 1 when a move on turn 1 goes to a higher column, or a move on turn -1 to
        // a lower one, and 0 otherwise.
        if(turn == 1) {
            if(movingFrom.x < movingTo.x)
                movingFrom.getOccupant().facing = 1;
            else
                movingFrom.getOccupant().facing = 0;
        } else
        if(movingFrom.x > movingTo.x)
            movingFrom.getOccupant().facing = 1;
        else
            movingFrom.getOccupant().facing = 0;
        // Offsets restart at zero for each segment because paint measures them from movingFrom.
        animOffsetX = 0;
        animOffsetY = 0;
        return true;
    }

    /**
     * Starts the computer's move when it is the computer's turn and nothing else is active, but
     * only on every 15th such call, which spaces out its moves. advanceMove then reads the route
     * from path and replaces movingFrom and movingTo set here, so searchBestMove must leave at
     * least two nodes in path when it returns true. If no move is found, battleResult is set to
     * battleWon.
     */
    public final void playComputerTurn()
    {
        if(Board.battleResult != 0 || animating || turn != 1 || effectFrame != -1 || notifier.visible || prop != null)
            return;
        if(++idleCount == 15) {
            idleCount = 0;
            if(super.searchBestMove()) {
                Logger.logDebug("\u4E0B\u5B50\u6210\u529F \u5148\u8FDB\u5165\u79FB\u52A8\u52A8\u753B");
                animating = true;
                movingFrom = selectedCell;
                movingTo = targetCell;
                movingFrom.getOccupant().setState((byte)2);
                pathIndex = 0;
                advanceMove();
            } else {
                Logger.logDebug("\u7535\u8111\u6CA1\u6709\u68CB\u5B50\u53EF\u4EE5\u79FB\u52A8\u4E86\u3002");
                Board.battleResult = Board.battleWon;
            }
            return;
        }
    }

    /**
     * Steps the capture sprite while moving; when the current frame is the last of the sequence,
     * resetMove ends the capture before the frame advances once more.
     */
    public final void updateSprite()
    {
        if(moving) {
            if(sprite.getSequenceLength() - 1 == sprite.getFrame())
                resetMove();
            sprite.nextFrame();
        }
    }

    /**
     * Drops the held card and the selection, taking the card off the selected piece. If a type-6
     * card has already made one move, the turn passes here, since resetMove held it back. Always
     * returns true.
     */
    public final boolean cancelProp()
    {
        if(selected != null && selected.getOccupant() != null) {
            selected.getOccupant().item = null;
            selected.getOccupant().setState((byte)0);
        }
        selected = null;
        if(prop != null && prop.type == 6 && captureCount != 0) {
            captureCount = 0;
            advanceTurn();
        }
        prop = null;
        return true;
    }

    public final boolean hasProp()
    {
        return prop != null;
    }

    /**
     * On the computer's turn, a defender carrying a type-2 card removes the attacker and spends
     * the card, reported as 3 so paint plays the capture sprite. Otherwise the Board result is
     * used and each case plays its sound. Result 0 sets battleLost, and 6 sets battleWon on the
     * player's turn and battleLost on the computer's.
     */
    public final int resolveFight(BoardNode a, BoardNode d)
    {
        if(turn == 1 && a.getOccupant() != null && d.getOccupant() != null && d.getOccupant().item != null && d.getOccupant().item.type == 2) {
            a.clearOccupant();
            d.getOccupant().item = null;
            BaseScreen.playSound("/sound/chizi.wav", 1);
            return 3;
        }
        int result;
        switch(result = super.resolveFight(a, d))
        {
        case 1: // '\001'
        case 2: // '\002'
            BaseScreen.playSound("/sound/duizi.wav", 1);
            break;

        case 3: // '\003'
            BaseScreen.playSound("/sound/chizi.wav", 1);
            break;

        case 4: // '\004'
            BaseScreen.playSound("/sound/leibao.wav", 1);
            break;

        case 0: // '\0'
            Board.battleResult = Board.battleLost;
            break;

        case 6: // '\006'
            if(turn == -1)
                Board.battleResult = Board.battleWon;
            else
                Board.battleResult = Board.battleLost;
            break;
        }
        return result;
    }

    public final void setTurn(byte turn)
    {
        this.turn = turn;
    }

    /**
     * True while any of the four animations runs; onKey uses it to ignore input.
     */
    public final boolean isBusy()
    {
        return actionFrame != -1 || moving || effectFrame != -1 || animating;
    }

    public final void endTurn()
    {
        super.endTurn();
        // After the base turn change, the cursor returns to column 2, row 2.
        cursorX = 2;
        cursorY = 2;
    }

    /**
     * Jumps the cursor to an absolute cell through moveCursor, so highlight and scrolling follow.
     * There is no range check, and the scroll uses the whole delta; a jump of 3 columns scrolls by
     * 117 pixels.
     */
    public final void moveTo(int x, int y)
    {
        moveCursor(x - cursorX, y - cursorY);
    }

    /**
     * A positive result from findMisplacedPosition is split as column idx / 12 and row idx % 12
     * (25 gives column 2, row 1). The cursor moves there and a hint is chosen by the cell: 9 for
     * zone 2, 10, 11 or 12 for ranks 0 to 2, and 6 otherwise. The raw result is returned, and
     * swapSelected keeps a swap only on 0.
     */
    public final int checkLayout()
    {
        int bestIdx;
        if((bestIdx = findMisplacedPosition()) > 0)
        {
            int col = bestIdx / 12;
            int row = bestIdx % 12;
            moveCursor(col - cursorX, row - cursorY);
            if(cells[col][row].zone == 2)
                notifier.show((byte)9);
            else
            if(cells[col][row].getOccupant().rank == 0)
                notifier.show((byte)10);
            else
            if(cells[col][row].getOccupant().rank == 1)
                notifier.show((byte)11);
            else
            if(cells[col][row].getOccupant().rank == 2)
                notifier.show((byte)12);
            else
                notifier.show((byte)6);
        }
        return bestIdx;
    }

    /**
     * Shows the held card at the bottom centre: a 38x37 frame, then the icon at column prop.type
     * of prop.png, where each icon is 36 pixels wide.
     */
    public final void drawProp(Graphics g)
    {
        if(prop != null) {
            ImageDraw.drawRegion(g, ImageLoader.loadCachedImage(UiResources.imageCache, "/p_d.png"), 0, 0, 38, 37, 0, screenWidth >> 1, screenHeight, 33);
            ImageDraw.drawRegion(g, ImageLoader.loadCachedImage(UiResources.imageCache, "/prop.png"), prop.type * 36, 0, 36, 35, 0, screenWidth >> 1, screenHeight - 1, 33);
        }
    }

    /**
     * Holds a new card and forgets the selection without resetting its highlight.
     */
    public final void setProp(ItemCard prop)
    {
        selected = null;
        this.prop = prop;
    }
}
