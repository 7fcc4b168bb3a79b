/*
 * Plays one real turn of a challenge battle: the player's piece at (2, 0) is picked and moved into
 * the camp at (2, 1), and the test waits for the computer's reply. A snapshot of the computer's
 * pieces taken before the turn is compared with one taken after, and exactly one of them must have
 * changed its point.
 */
import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The player moves a piece, the computer answers with one of its own, the steps count. */
public class BattleTest {
    @Test
    public void playerMovesThenTheComputerMoves() throws Exception {
        Battles.toFormationChoice();
        Phone.press(Phone.OK);
        Phone.press(Phone.OK);
        StageScreen stage = Battles.enter();
        GameBoard board = Battles.board(stage);
        Map<Piece, Integer> computer = computerPieces(board);
        Piece piece = board.getCell(2, 0).getOccupant();
        Battles.cursorTo(stage, 2, 0);
        Phone.press(Phone.OK);
        assertSame(piece, board.getSelected().getOccupant());
        Battles.cursorTo(stage, 2, 1);
        Phone.press(Phone.OK);
        // Board.moveCount reaches 2 only after both sides have moved, and isBusy must also be
        // false so that the board has finished the reply.
        Phone.waitFor("the computer's move", () -> Board.moveCount == 2 && !board.isBusy());
        assertSame("moved into the camp", piece, board.getCell(2, 1).getOccupant());
        assertNull(board.getCell(2, 0).getOccupant());
        // Entries that are equal before and after, the same piece on the same index, are removed,
        // so only a piece that moved or was taken stays in the map.
        computer.entrySet().removeAll(computerPieces(board).entrySet());
        assertEquals("one computer piece left its point", 1, computer.size());
        assertEquals(14, Phone.state(stage));
    }

    /**
     * Keys each computer piece (team 1) to its point index i * 5 + j on the 12 by 5 board, so (2,
     * 1) becomes 11.
     */
    private static Map<Piece, Integer> computerPieces(Board board) {
        Map<Piece, Integer> pieces = new HashMap<Piece, Integer>();
        for (int i = 0; i < 12; i++) {
            for (int j = 0; j < 5; j++) {
                Piece p = board.getCell(i, j).getOccupant();
                if (p != null && p.team == 1) {
                    pieces.put(p, i * 5 + j);
                }
            }
        }
        return pieces;
    }
}
