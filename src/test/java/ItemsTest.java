/*
 * Starts a fresh campaign as a new player, passes the item shop and enters the first battle, where
 * hint modes 21 to 26 walk through the airdrop in turn. The airdrop lifts the piece at (2, 0) into
 * the camp (3, 2). Afterwards the held list and the first item slot are empty, the first-run flag
 * is off and one move has been counted.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The first campaign battle walks a new player through the airdrop, which is then spent. */
public class ItemsTest {
    @Test
    public void tutorialAirdropSetsThePieceDownAndSpendsTheItem() throws Exception {
        MainMenuScreen menu = Phone.toMainMenu(false);
        Phone.press(Phone.OK);
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.OK);
        Phone.waitFor("the first stage's story", () -> Phone.state(menu) == 9);
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.OK);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.OK);
        Phone.press(Phone.OK);
        StageScreen stage = Battles.enter();
        GameBoard board = Battles.board(stage);
        HintDialog hint = HintDialog.getInstance();
        assertEquals(21, hint.getMode());
        Phone.press(Phone.OK);
        assertEquals(22, hint.getMode());
        // OK on hint 22 opens the list of item uses, and OK there picks the airdrop.
        Phone.press(Phone.OK);
        assertTrue("the items' uses", (Boolean) Phone.get(stage, "inDetailMenu"));
        Phone.press(Phone.OK);
        assertEquals("chose the airdrop", 24, hint.getMode());
        assertTrue(board.hasProp());
        Phone.press(Phone.OK);
        Piece piece = board.getCell(2, 0).getOccupant();
        Battles.cursorTo(stage, 2, 0);
        Phone.press(Phone.OK);
        assertEquals("chose the piece", 25, hint.getMode());
        Phone.press(Phone.OK);
        Battles.cursorTo(stage, 3, 2);
        Phone.press(Phone.OK);
        Phone.waitFor("the landing", () -> hint.visible && hint.getMode() == 26);
        assertSame(piece, board.getCell(3, 2).getOccupant());
        assertFalse(board.hasProp());
        // Using the airdrop empties the held list, and OptionStore's first item slot then reads
        // -1.
        assertEquals("the airdrop is spent", 0, ReinforcementPanel.getInstance().getHeldItems().size());
        assertEquals(-1, OptionStore.getInstance().getSlots()[0]);
        // The last OK closes the tutorial and turns the first-run flag off, and the airdrop counts
        // as the battle's one move.
        Phone.press(Phone.OK);
        assertFalse(OptionStore.getInstance().isFirstRun());
        assertEquals(1, Board.moveCount);
    }
}
