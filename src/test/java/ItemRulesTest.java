/*
 * Reaches a stage 1 campaign battle through the merchant, then replaces every piece with a small
 * position built for the items. Each use hands the player that one item, picks it from the item
 * list and points it at cells. Items 0 to 6 are checked in a fixed order on one shared board, so
 * later checks rest on earlier effects; for example, the mine at (6, 0) is already swept when the
 * reinforcement lands there. Board.moveCount shows whether an item took the player's turn.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** Each item's work on the board, and that a used item is spent. */
public class ItemRulesTest {
    /**
     * Set once the battle is entered; the helpers act on them.
     */
    private StageScreen stage;
    private GameBoard board;

    /**
     * A negative rank clears the point instead of placing a piece.
     */
    private Piece put(int x, int y, int rank, int team) {
        Piece piece = rank < 0 ? null : new PieceView(rank, (byte) team);
        board.getCell(x, y).setOccupant(piece);
        return piece;
    }

    /** Gives the player the item alone, and chooses it from the battle's item list. */
    private void use(int type) throws Exception {
        // Emptying the held list first makes the item the only entry, so the left soft key and two
        // OK presses open the list and take it; hasProp then reports the item in use.
        Vector held = ReinforcementPanel.getInstance().getHeldItems();
        held.removeAllElements();
        held.addElement(new ItemCard(type));
        myTurn();
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.OK);
        Phone.press(Phone.OK);
        assertTrue(board.hasProp());
    }

    private void myTurn() throws Exception {
        // Turn -1 is the player's side, and the board must also not be busy before keys are
        // pressed.
        Phone.waitFor("the player's turn", () -> (Byte) Phone.get(board, "turn") == -1 && !board.isBusy());
    }

    private void at(int x, int y) throws Exception {
        Battles.cursorTo(stage, x, y);
        Phone.press(Phone.OK);
    }

    private void spent() throws Exception {
        // The item has done its work once the board holds no item and is idle, and a spent item
        // leaves the held list empty.
        Phone.waitFor("the item's work", () -> !board.hasProp() && !board.isBusy());
        assertEquals(0, ReinforcementPanel.getInstance().getHeldItems().size());
    }

    @Test
    public void itemsDoTheirWorkAndAreSpent() throws Exception {
        MainMenuScreen menu = Phone.toMainMenu(false);
        // With the first run marked over and the stage at 1, the campaign OK presses lead to the
        // merchant, state 17, instead of the new player's item shop.
        OptionStore.getInstance().clearFirstRun(false);
        OptionStore.getInstance().setStage(1);
        Phone.press(Phone.OK);
        Phone.press(Phone.OK);
        Phone.waitFor("the merchant", () -> Phone.state(menu) == 17);
        Phone.press(Phone.OK);
        Phone.press(Phone.OK);
        Phone.press(Phone.OK);
        stage = Battles.enter();
        board = Battles.board(stage);
        // All 60 points are cleared so that only the pieces placed below take part.
        for (int i = 0; i < 12; i++) {
            for (int j = 0; j < 5; j++) {
                put(i, j, -1, 0);
            }
        }
        put(0, 1, 0, -1);
        put(11, 1, 0, 1);
        // Read two at a time as x and y: the seven mines fill rows 8 to 10, columns 0 to 2, except
        // (9, 1) and (10, 1).
        int[] mines = {8, 0, 8, 1, 8, 2, 9, 0, 9, 2, 10, 0, 10, 2};
        for (int i = 0; i < mines.length; i += 2) {
            put(mines[i], mines[i + 1], 1, 1);
        }
        put(9, 1, 10, 1);   // the computer's one move: back and forth between its mines
        // The engineer faces a mine at (6, 0), the 3 faces the computer's 10 in the camp (7, 1),
        // and the 7 at (4, 4) is the shield's target.
        Piece engineer = put(5, 0, 11, -1);
        put(6, 0, 1, 1);
        Piece commander = put(6, 2, 3, -1);
        put(7, 1, 10, 1);
        Piece guard = put(4, 4, 7, -1);
        int moves = Board.moveCount;

        // The telescope, aimed from the engineer at the mine, uses no move.
        use(0);
        at(5, 0);
        at(6, 0);
        spent();
        assertEquals("the telescope takes no move", moves, Board.moveCount);

        // The sweeper clears the mine while the engineer stays where it was.
        use(1);
        at(5, 0);
        at(6, 0);
        spent();
        assertNull("the mine is swept", board.getCell(6, 0).getOccupant());
        assertSame(engineer, board.getCell(5, 0).getOccupant());

        // The shield stays on the 7 as its item, type 2, and picking that piece afterwards selects
        // nothing.
        use(2);
        at(4, 4);
        spent();
        assertEquals(2, guard.item.type);
        at(4, 4);
        assertNull("a shielded piece doesn't move", board.getSelected());

        // Two fallen player pieces, ranks 9 and 8, give the revive item a list; RIGHT and the
        // right soft key cancel it.
        Vector dead = Board.getFallenPlayerPieces();
        dead.addElement(new PieceView(9, (byte) -1));
        dead.addElement(new PieceView(8, (byte) -1));
        use(5);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse("cancelled", board.hasProp());
        dead.removeElementAt(0);    // a shorter list, as in the next battle
        // With only the 8 left, OK picks it, and it is set into the camp (3, 2) without using a
        // move.
        use(5);
        Phone.press(Phone.OK);
        at(3, 2);
        spent();
        assertEquals("revived into a camp", 8, board.getCell(3, 2).getOccupant().rank);
        assertEquals(moves, Board.moveCount);

        // The mortar lets the 3 take the computer's 10 in the camp (7, 1), a point a normal move
        // can't attack, and this counts as the move.
        use(3);
        at(6, 2);
        at(7, 1);
        spent();
        assertSame("the mortar took the camp", commander, board.getCell(7, 1).getOccupant());
        assertEquals(moves + 1, Board.moveCount);

        // RIGHT and OK take the second reinforcement choice, which puts a 9 on the swept point (6,
        // 0); moves is read again once the player's turn is back.
        use(4);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.OK);
        at(5, 0);
        at(6, 0);
        spent();
        assertEquals("a 连长 is called in", 9, board.getCell(6, 0).getOccupant().rank);
        myTurn();
        moves = Board.moveCount;

        // The double move keeps a pick after the first step, and the left soft key then ends the
        // item after the engineer's single step to (5, 1).
        use(6);
        at(5, 0);
        at(5, 1);
        Phone.waitFor("the first move", () -> board.getSelected() != null && !board.isBusy());
        Phone.press(Phone.SOFT_LEFT);
        assertFalse("cancelled after one move", board.hasProp());
        myTurn();
        moves = Board.moveCount;

        // Done in full, the engineer goes from (5, 1) to (5, 0) to (4, 0), and moveCount rises by
        // one only.
        use(6);
        at(5, 1);
        at(5, 0);
        Phone.waitFor("the first move", () -> board.getSelected() != null && !board.isBusy());
        at(4, 0);
        spent();
        assertSame("two moves in one turn", engineer, board.getCell(4, 0).getOccupant());
        assertEquals(moves + 1, Board.moveCount);
    }
}
