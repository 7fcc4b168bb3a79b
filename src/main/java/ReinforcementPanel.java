/*
 * Singleton panel behind the item shop and the call and revive pickers. It keeps a catalogue of
 * eight ItemCards indexed by type, the player's held cards loaded from OptionStore's saved slots,
 * and one TextPager whose wrapped text is cached by focus index, so lastFocus and lastTipIndex
 * must be reset when the text should change. buy spends OptionStore points on a new card, while
 * commitSelection and removeHeldItem write the held list back and save it. The call and revive
 * pickers draw icons from a 12-row strip, and their register-touch methods repeat the drawing
 * layout so touch areas sit over the icons.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ReinforcementPanel
{
    private static ReinforcementPanel instance = null;
    /**
     * Catalogue of all eight item types; slots[i] is built with type i, so this array is indexed
     * by item type for costs and drawing.
     */
    private ItemCard[] slots;
    /**
     * Cards the player holds, filled from OptionStore at construction; buy never grows it past
     * five.
     */
    private Vector heldItems;
    private TextPager textBox = null;
    /**
     * Focus whose description is currently wrapped in textBox; -1 forces a rewrap on the next
     * drawSlots.
     */
    private int lastFocus = 0;
    /**
     * Piece ranks offered by the call picker; selectedSlot indexes this array, and each rank also
     * selects a row of the icon strip.
     */
    private static final int[] reinforcementRanks = {
        8, 9, 10, 11
    };
    private int selectedSlot = 0;
    /**
     * Fallen player pieces that can be revived, rebuilt by loadRevivable; candidateIndex points
     * into it.
     */
    public Vector candidates = new Vector();
    private int candidateIndex = 0;
    /**
     * Focus whose tip is currently wrapped in textBox; -1 forces a rewrap.
     */
    private int lastTipIndex = -1;

    public ReinforcementPanel()
    {
        slots = new ItemCard[8];
        heldItems = new Vector(5);
        for (int i = 0; i < 8; i++)
            slots[i] = new ItemCard(i);

        int defaultSlots[] = OptionStore.getInstance().getSlots();
        // Entries of -1 mark empty saved positions and are skipped, so held cards keep their saved
        // order without gaps.
        for (int i = 0; i < defaultSlots.length; i++)
            if (defaultSlots[i] != -1)
                heldItems.addElement(new ItemCard(defaultSlots[i]));

        textBox = new TextPager();
        lastFocus = -1;
    }

    public final void drawSlots(Graphics g, int startX, int startY, int focus)
    {
        int x = startX;
        int y = startY;
        ItemCard item = null;
        // flag[type] becomes true for each item type already held, so the grid can mark owned
        // items; a held card's type must be 0-7 to index it.
        boolean flag[] = new boolean[slots.length];
        for (int i = 0; i < flag.length; i++)
            flag[i] = false;

        if (heldItems != null)
        {
            // Only the first five held cards are examined.
            for (int i = 0; i < 5; i++)
                if (i < heldItems.size())
                    flag[((ItemCard)heldItems.elementAt(i)).type] = true;

        }
        for (int i = 0; i < slots.length; i++)
        {
            drawSlotFrame(g, x, y, focus == i);
            item = slots[i];
            item.draw(g, x, y, focus == i, flag[i]);
            x += 47;
            // Four cards per row, 47 pixels apart; after the fourth, x jumps back to the fixed 30
            // rather than to startX, and y moves down 51. With startX 30 the columns are 30, 77,
            // 124 and 171.
            if (i == 3)
            {
                x = 30;
                y += 51;
            }
        }

        // Wrapping is redone only when focus changes, because textBox keeps the wrapped result
        // between frames; focus must be 0-7 to index the descriptions.
        if (lastFocus != focus)
        {
            lastFocus = focus;
            textBox.wrapText(ItemCard.descriptions[focus], Fonts.plainFont, 20, 150, 200, 90, 0);
            textBox.setColor(0xffffff);
        }
        textBox.paint(g);
    }

    public final void drawCandidates(Graphics g, int focus, boolean showTip)
    {
        // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the bar is centred with its bottom
        // 19 pixels above the screen bottom.
        ImageDraw.drawImage(g, ImageLoader.loadCachedImage(UiResources.imageCache, "/p_bg.png"), GameConfig.getInstance().getWidth() >> 1, GameConfig.getInstance().getHeight() - 19, 33);
        int x = 19;
        int y = 247;
        ItemCard card = null;
        ItemCard.drawNumber(g, 145, 232, OptionStore.getInstance().getPoints(), 2);
        if (heldItems != null)
        {
            // Five boxes are always drawn, 42 pixels apart from x 19; boxes past the held count
            // show only their frame, so focus can rest on an empty box.
            for (int i = 0; i < 5; i++)
            {
                drawSlotFrame(g, x, y, focus == i);
                if (i < heldItems.size())
                {
                    card = (ItemCard)heldItems.elementAt(i);
                    card.draw(g, x, y, focus == i, false);
                }
                x += 42;
            }

        }
        if (showTip)
        {
            ImageDraw.drawImage(g, ImageLoader.loadCachedImage(UiResources.imageCache, "/optip.png"), GameConfig.getInstance().getWidth() >> 1, GameConfig.getInstance().getHeight() - 19 - 72 + 10, 33);
            // The tip is rewrapped only when focus changes; resetTip clears lastTipIndex to force
            // it.
            if (lastTipIndex != focus)
            {
                lastTipIndex = focus;
                String s = null;
                // A focus past the held cards, i.e. an empty box, gets a fixed message instead of
                // a usage hint.
                if (focus < heldItems.size())
                    s = ItemCard.usageHints[((ItemCard)heldItems.elementAt(focus)).type];
                else
                    s = "\u53BB\u5546\u5E97\u8D2D\u4E70\u66F4\u591A\u9053\u5177";
                // The text area sits inside the tip image: with screen height 320 and a 50-pixel
                // tip, its top is 320-19-72-50+10+1 = 190 and its height 50-10-2 = 38, with a
                // 10-pixel margin on each side.
                textBox.wrapText(s, Fonts.plainFont, 10, (GameConfig.getInstance().getHeight() - 19 - 72 - ImageLoader.loadCachedImage(UiResources.imageCache, "/optip.png").getHeight() + 10) + 1, GameConfig.getInstance().getWidth() - 20, ImageLoader.loadCachedImage(UiResources.imageCache, "/optip.png").getHeight() - 10 - 2, 0);
                textBox.setColor(0);
            }
            textBox.paint(g);
        }
    }

    private static void drawSlotFrame(Graphics g, int x, int y, boolean selected)
    {
        // Draws the empty box, then, when selected, the highlight one pixel inside it.
        ImageDraw.drawImage(g, ImageLoader.loadCachedImage(UiResources.imageCache, "/p_d.png"), x, y, 0);
        if (selected)
            ImageDraw.drawImage(g, ImageLoader.loadCachedImage(UiResources.imageCache, "/k1.png"), x + 1, y + 1, 0);
    }

    public final boolean buy(int itemType)
    {
        // Points are checked before ownership, so an unaffordable item shows dialog 14 even when
        // it is already held.
        if (OptionStore.getInstance().getPoints() < slots[itemType].getCost())
        {
            Logger.logDebug("\u94B1\u4E0D\u591F\u4E86\uFF01");
            HintDialog.getInstance().show((byte)14);
            return false;
        }
        ItemCard card = null;
        // Each type may be held once; a duplicate shows dialog 15 and costs nothing.
        for (int i = 0; i < heldItems.size(); i++)
        {
            card = (ItemCard)heldItems.elementAt(i);
            if (card.type == itemType)
            {
                HintDialog.getInstance().show((byte)15);
                return false;
            }
        }

        // A full hand of five returns false with no dialog and no charge.
        if (heldItems.size() >= 5)
            return false;
        // Card and cost change only after every check passes; the held list is not saved here,
        // commitSelection or removeHeldItem does that.
        heldItems.addElement(new ItemCard(itemType));
        OptionStore.getInstance().setPoints(OptionStore.getInstance().getPoints() - slots[itemType].getCost());
        HintDialog.getInstance().show((byte)16);
        return true;
    }

    public static ReinforcementPanel getInstance()
    {
        if (instance == null)
            instance = new ReinforcementPanel();
        return instance;
    }

    public final ItemCard getHeldItem(int index)
    {
        // An index past the held cards, such as an empty box, yields null.
        if (index >= heldItems.size())
            return null;
        else
            return (ItemCard)heldItems.elementAt(index);
    }

    public final void commitSelection()
    {
        OptionStore.getInstance().setSlots(heldItems);
        OptionStore.getInstance().save();
    }

    public final void removeHeldItem(byte itemType)
    {
        // Removes only the first card of that type, then stores and saves the list even when no
        // card matched.
        for (int i = 0; i < heldItems.size(); i++)
            if (((ItemCard)heldItems.elementAt(i)).type == itemType)
            {
                heldItems.removeElementAt(i);
                break;
            }

        OptionStore.getInstance().setSlots(heldItems);
        OptionStore.getInstance().save();
    }

    public static void drawPieceEffect(Graphics g, Piece piece, int x, int y, boolean selected)
    {
        // Pieces without an item get no effect.
        if (piece == null || piece.item == null)
            return;
        int i = 0;
        Image img = null;
        switch (piece.item.type)
        {
            case 0:
                // Each effect image holds two frames side by side, switched every 200 ms: time
                // modulo 400 of 200 or less picks frame 0, otherwise frame 1, so 250 picks the
                // right half starting at width/2. The frame is anchored 33 (HCENTER | BOTTOM) at y
                // + 10.
                i = System.currentTimeMillis() % 400L <= 200L ? 0 : 1;
                img = ImageLoader.loadCachedImage(UiResources.imageCache, "/wyj.png");
                ImageDraw.drawRegion(g, img, (img.getWidth() >> 1) * i, 0, img.getWidth() >> 1, img.getHeight(), 0, x, y + 10, 33);
                break;

            case 1:
                i = System.currentTimeMillis() % 400L <= 200L ? 0 : 1;
                img = ImageLoader.loadCachedImage(UiResources.imageCache, "/slq.png");
                ImageDraw.drawRegion(g, img, (img.getWidth() >> 1) * i, 0, img.getWidth() >> 1, img.getHeight(), 0, x, y + 10, 33);
                break;

            case 2:
                // This effect animates only while the piece is selected; otherwise i stays 0 and
                // the first frame is shown.
                if (selected)
                    i = System.currentTimeMillis() % 400L <= 200L ? 0 : 1;
                img = ImageLoader.loadCachedImage(UiResources.imageCache, "/fhz.png");
                ImageDraw.drawRegion(g, img, (img.getWidth() >> 1) * i, 0, img.getWidth() >> 1, img.getHeight(), 0, x, y + 10, 33);
                break;

            case 3:
                i = System.currentTimeMillis() % 400L <= 200L ? 0 : 1;
                img = ImageLoader.loadCachedImage(UiResources.imageCache, "/pjp.png");
                ImageDraw.drawRegion(g, img, (img.getWidth() >> 1) * i, 0, img.getWidth() >> 1, img.getHeight(), 0, x, y + 10, 33);
                break;

            case 4:
                i = System.currentTimeMillis() % 400L <= 200L ? 0 : 1;
                img = ImageLoader.loadCachedImage(UiResources.imageCache, "/dbj.png");
                ImageDraw.drawRegion(g, img, (img.getWidth() >> 1) * i, 0, img.getWidth() >> 1, img.getHeight(), 0, x, y + 10, 33);
                break;

            case 5:
                // Type 5 draws no overlay; types outside 0-7 also draw nothing.
                break;

            case 6:
                // Type 6 paints the piece itself before its overlay.
                piece.drawPiece(g, x, y);
                i = System.currentTimeMillis() % 400L <= 200L ? 0 : 1;
                img = ImageLoader.loadCachedImage(UiResources.imageCache, "/e_sgj.png");
                ImageDraw.drawRegion(g, img, (img.getWidth() >> 1) * i, 0, img.getWidth() >> 1, img.getHeight(), 0, x, y + 10, 33);
                break;

            case 7:
                i = System.currentTimeMillis() % 400L <= 200L ? 0 : 1;
                img = ImageLoader.loadCachedImage(UiResources.imageCache, "/kjb.png");
                ImageDraw.drawRegion(g, img, (img.getWidth() >> 1) * i, 0, img.getWidth() >> 1, img.getHeight(), 0, x, y + 10, 33);
                break;
        }
    }

    public final void drawSlotPanel(Graphics g)
    {
        UiResources.drawBackground(g);
        Image infoBg = ImageLoader.loadCachedImage(UiResources.imageCache, "/infobg.png");
        // The panel sits directly above the 19-pixel status bar; icons start 40 pixels below its
        // top and 50 from the left edge.
        int y = GameConfig.getInstance().getHeight() - 19 - infoBg.getHeight();
        int x = 0;
        ImageDraw.drawImage(g, infoBg, 0, y, 0);
        g.setFont(Fonts.plainFont);
        g.setColor(0xffffff);
        g.drawString("\u9009\u62E9\u5141\u8BB8\u547C\u53EB\u7684\u6551\u5175\uFF1A", 10, y + 10, 0);
        y += 40;
        x += 50;
        Image icons = ImageLoader.loadCachedImage(UiResources.imageCache, "/qiz0.png");
        for (int i = 0; i < reinforcementRanks.length; i++)
        {
            // The icon strip is 12 equal rows and a rank picks its row: with a 240-pixel strip
            // each row is 20 pixels, so rank 8 starts at y 160.
            ImageDraw.drawRegion(g, icons, 0, reinforcementRanks[i] * (icons.getHeight() / 12), icons.getWidth(), icons.getHeight() / 12, 0, x, y, 0);
            if (i == selectedSlot)
                ImageDraw.drawImage(g, ImageLoader.loadCachedImage(UiResources.imageCache, "/move.png"), x + 10, y + 10, 0);
            // Icons are spaced by their own width plus 10 pixels.
            x += 10 + icons.getWidth();
        }

        UiResources.drawStatusBars(g, UiResources.labelZero, UiResources.labelOne);
    }

    public static void registerSlotTouches(BaseScreen s)
    {
        // Recomputes the same positions as drawSlotPanel so each registered area lies over one
        // drawn icon; areas are registered in slot order, all under id 0x4000.
        Image icons = ImageLoader.loadCachedImage(UiResources.imageCache, "/qiz0.png");
        int y = GameConfig.getInstance().getHeight() - 19 - ImageLoader.loadCachedImage(UiResources.imageCache, "/infobg.png").getHeight();
        int x = 0;
        y += 40;
        x += 50;
        for (int i = 0; i < reinforcementRanks.length; i++)
        {
            BaseScreen.registerTouch(0x4000, x, y, icons.getWidth(), icons.getHeight() / 12);
            x += 10 + icons.getWidth();
        }

    }

    public final boolean selectSlot(int slotId)
    {
        // Returns true when the id is past the four ranks or is already selected, and false only
        // when the selection actually moved.
        if (slotId >= reinforcementRanks.length)
            return true;
        if (slotId == selectedSlot)
            return true;
        selectedSlot = slotId;
        return false;
    }

    public final void drawRevivePanel(Graphics g)
    {
        UiResources.drawBackground(g);
        Image infoBg = ImageLoader.loadCachedImage(UiResources.imageCache, "/infobg.png");
        int y = GameConfig.getInstance().getHeight() - 19 - infoBg.getHeight();
        int x = 0;
        ImageDraw.drawImage(g, infoBg, 0, y, 0);
        g.setFont(Fonts.plainFont);
        g.setColor(0xffffff);
        g.drawString("\u9009\u62E9\u5141\u8BB8\u547C\u53EB\u7684\u6551\u5175\uFF1A", 10, y + 10, 0);
        y += 40;
        x += 50;
        Image icons = ImageLoader.loadCachedImage(UiResources.imageCache, "/qiz0.png");
        // With nothing to revive, a centred message (anchor 17, Graphics.TOP | Graphics.HCENTER)
        // replaces the icons.
        if (candidates == null || candidates.size() == 0)
        {
            g.setColor(0xffffff);
            g.drawString("\u73B0\u5728\u6CA1\u6709\u53EF\u4EE5\u590D\u6D3B\u7684\u68CB\u5B50", GameConfig.getInstance().getWidth() >> 1, y, 17);
        } else
        {
            for (int i = 0; i < candidates.size(); i++)
            {
                // Each candidate is shown by its rank's row in the icon strip.
                ImageDraw.drawRegion(g, icons, 0, ((Piece)candidates.elementAt(i)).rank * (icons.getHeight() / 12), icons.getWidth(), icons.getHeight() / 12, 0, x, y, 0);
                if (i == candidateIndex)
                    ImageDraw.drawImage(g, ImageLoader.loadCachedImage(UiResources.imageCache, "/move.png"), x + 10, y + 10, 0);
                x += 10 + icons.getWidth();
            }

        }
        UiResources.drawStatusBars(g, UiResources.labelZero, UiResources.labelOne);
    }

    public final void registerReviveTouches(BaseScreen s)
    {
        Image icons = ImageLoader.loadCachedImage(UiResources.imageCache, "/qiz0.png");
        int y = GameConfig.getInstance().getHeight() - 19 - ImageLoader.loadCachedImage(UiResources.imageCache, "/infobg.png").getHeight();
        int x = 0;
        y += 40;
        x += 50;
        // Nothing is registered when there are no candidates, matching what drawRevivePanel shows.
        if (candidates == null || candidates.size() == 0)
            return;
        for (int i = 0; i < candidates.size(); i++)
        {
            BaseScreen.registerTouch(0x4000, x, y, icons.getWidth(), icons.getHeight() / 12);
            x += 10 + icons.getWidth();
        }

    }

    public final boolean selectCandidate(int candidateId)
    {
        // Same result convention as selectSlot: true for a missing list, an out-of-range id or a
        // repeat of the current one, false after moving.
        if (candidates == null)
            return true;
        if (candidateId >= candidates.size())
            return true;
        if (candidateId == candidateIndex)
            return true;
        candidateIndex = candidateId;
        return false;
    }

    public final int moveSlot(int delta)
    {
        // Adding the length before the modulo keeps the result non-negative when stepping back:
        // from slot 0 with delta -1, (0 - 1 + 4) % 4 = 3.
        selectedSlot = (selectedSlot + delta + reinforcementRanks.length) % reinforcementRanks.length;
        return selectedSlot;
    }

    public final PieceView currentSlotSelection()
    {
        return new PieceView(reinforcementRanks[selectedSlot], (byte)-1);
    }

    public final PieceView candidateSelection()
    {
        // candidateIndex must point into a non-empty candidates list.
        return new PieceView(((Piece)candidates.elementAt(candidateIndex)).rank, (byte)-1);
    }

    public final int moveCandidate(int delta)
    {
        // Wraps like moveSlot; with no candidates the modulo by zero throws ArithmeticException,
        // so callers must first check that something can be revived.
        candidateIndex = (candidateIndex + delta + candidates.size()) % candidates.size();
        return candidateIndex;
    }

    public final boolean loadRevivable()
    {
        if (Board.getFallenPlayerPieces() != null)
        {
            // The list is rebuilt from scratch and focus returns to its first entry.
            candidates.removeAllElements();
            candidateIndex = 0;
            Piece piece;
            for (Enumeration e = Board.getFallenPlayerPieces().elements(); e.hasMoreElements();)
            {
                piece = (Piece)e.nextElement();
                // Only ranks 8 and up can be revived, and each rank appears once: an earlier piece
                // of the same rank is removed and the later one appended, so fallen ranks 9, 10, 9
                // give [10, second 9].
                if (piece.rank >= 8)
                {
                    for (int j = 0; j < candidates.size(); j++)
                    {
                        if (piece.rank != ((Piece)candidates.elementAt(j)).rank)
                            continue;
                        candidates.removeElementAt(j);
                        break;
                    }

                    candidates.addElement(piece);
                }
            }

            return true;
        } else
        {
            // Without a fallen list, candidates and candidateIndex keep their previous contents.
            Logger.logDebug("\u73B0\u5728\u6CA1\u6709\u53EF\u4EE5\u590D\u6D3B\u7684\u68CB\u5B50");
            return false;
        }
    }

    public final void resetTip()
    {
        lastTipIndex = -1;
    }

    public final void resetFocus()
    {
        lastFocus = -1;
    }

    public final Vector getHeldItems()
    {
        // Returns the field itself, so changes made by callers affect what is drawn and later
        // saved.
        return heldItems;
    }
}
