/*
 * Checks GameBoard's rules directly, without key presses, on boards set up piece by piece. It
 * covers fights between a player piece (team -1) and a computer piece (team 1), the points
 * collectMoves offers, the layout check of the player's half and the computer's move search.
 * Inside a test the cells are not cleared between checks, so each new put overwrites one point and
 * earlier pieces stay where they were, which some checks rely on. Smaller rank numbers win fights,
 * and the messages name rank 0 the flag, 1 a mine, 2 a bomb and 11 the engineer.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the battle rests on: fights, moves, the layout check and the computer's move. */
public class BoardRulesTest {
    @BeforeClass
    public static void startThePhone() throws Exception {
        // Runs once for the class; checkLayout reports through HintDialog, whose mode the layout
        // test reads.
        Phone.start();
    }

    /**
     * The checks below treat the board after reset as empty: the four moves of a lone piece and
     * the search that finds no move depend on it.
     */
    private static GameBoard emptyBoard() {
        GameBoard board = new GameBoard();
        board.reset();
        return board;
    }

    private static Piece put(Board board, int x, int y, int rank, int team) {
        Piece piece = new PieceView(rank, (byte) team);
        board.getCell(x, y).setOccupant(piece);
        return piece;
    }

    /**
     * Puts a player piece at (5, 0) and a computer piece at (6, 0), two neighbouring points across
     * the middle, and returns resolveFight's code. As the assertions show, 3 covers every plain
     * fight whatever its outcome, 1 a bomb, 4 an engineer taking a mine and 6 a flag taken.
     */
    private static int fight(Board board, int fromRank, int toRank) {
        put(board, 5, 0, fromRank, -1);
        put(board, 6, 0, toRank, 1);
        return board.resolveFight(board.getCell(5, 0), board.getCell(6, 0));
    }

    /**
     * Gives -1 for an empty point, the same code a layout uses for an empty place.
     */
    private static int rankAt(Board board, int x, int y) {
        Piece piece = board.getCell(x, y).getOccupant();
        return piece == null ? -1 : piece.rank;
    }

    @Test
    public void fights() {
        GameBoard board = emptyBoard();
        assertEquals("higher rank takes", 3, fight(board, 4, 6));
        // A winning attacker moves into the target point and leaves its own point empty, and the
        // loser joins the fallen list of its side.
        assertEquals(-1, rankAt(board, 5, 0));
        assertEquals(4, rankAt(board, 6, 0));
        assertEquals(6, ((Piece) Board.getFallenComputerPieces().lastElement()).rank);

        // Here the defender 5 beats the attacker 8 and stays at (6, 0), and the attacker joins the
        // fallen player pieces.
        assertEquals("lower rank falls", 3, fight(board, 8, 5));
        assertEquals(-1, rankAt(board, 5, 0));
        assertEquals(5, rankAt(board, 6, 0));
        assertEquals(8, ((Piece) Board.getFallenPlayerPieces().lastElement()).rank);

        assertEquals("equal ranks both go", 3, fight(board, 7, 7));
        assertEquals(-1, rankAt(board, 5, 0));
        assertEquals(-1, rankAt(board, 6, 0));

        // A bomb fight returns 1 whether the bomb attacks (2 against 3) or is attacked (9 against
        // 2), and the other piece is removed too.
        assertEquals("a bomb takes both", 1, fight(board, 2, 3));
        assertEquals(-1, rankAt(board, 6, 0));
        assertEquals(1, fight(board, 9, 2));
        assertEquals(-1, rankAt(board, 5, 0));

        // The mine 1 survives the 5 that attacks it; only the engineer 11 clears it, moves in and
        // adds one to Board.computerMinesLost.
        assertEquals("a mine stops a 师长", 3, fight(board, 5, 1));
        assertEquals(1, rankAt(board, 6, 0));
        int mines = Board.computerMinesLost;
        assertEquals("the engineer takes a mine", 4, fight(board, 11, 1));
        assertEquals(11, rankAt(board, 6, 0));
        assertEquals(mines + 1, Board.computerMinesLost);

        assertFalse(Board.living[1]);
        fight(board, 4, 3);
        assertFalse("a fallen commander shows his flag", Board.living[1]);

        // battleResult is zeroed so that a value left from an earlier fight can't satisfy the
        // check. With turn -1 the player's 10 taking the computer's flag wins, and with turn 1 the
        // computer's 9 taking the player's flag at (5, 0) loses.
        board.setTurn((byte) -1);
        Board.battleResult = 0;
        assertEquals("taking the flag", 6, fight(board, 10, 0));
        assertEquals("ends the battle won", Board.battleWon, Board.battleResult);
        board.setTurn((byte) 1);
        put(board, 6, 0, 9, 1);
        put(board, 5, 0, 0, -1);
        board.resolveFight(board.getCell(6, 0), board.getCell(5, 0));
        assertEquals("or lost", Board.battleLost, Board.battleResult);
    }

    @Test
    public void shieldBeatsTheAttackerOnce() {
        GameBoard board = emptyBoard();
        board.setTurn((byte) 1);
        Piece shielded = put(board, 5, 0, 11, -1);
        shielded.item = new ItemCard(2);
        put(board, 6, 0, 3, 1);
        // The shield item (type 2) pins its piece: getMovableCell gives null for it.
        assertNull("a shielded piece can't move", board.getMovableCell(5, 0));
        // The first attack by a 3 fails with code 3, removes the attacker and takes the shield
        // off; a second 3 then wins and stands at (5, 0).
        assertEquals(3, board.resolveFight(board.getCell(6, 0), board.getCell(5, 0)));
        assertSame(shielded, board.getCell(5, 0).getOccupant());
        assertNull(board.getCell(6, 0).getOccupant());
        assertNull("the shield is broken", shielded.item);
        put(board, 6, 0, 3, 1);
        board.resolveFight(board.getCell(6, 0), board.getCell(5, 0));
        assertEquals(3, rankAt(board, 5, 0));
    }

    /**
     * collectMoves fills the Vector with the BoardNode objects the piece on that point can reach,
     * and reaches looks the target node up in that Vector.
     */
    private static Vector moves(Board board, int x, int y) {
        Vector moves = new Vector();
        board.collectMoves(moves, board.getCell(x, y));
        return moves;
    }

    private static boolean reaches(Board board, int x, int y, int toX, int toY) {
        return moves(board, x, y).contains(board.getCell(toX, toY));
    }

    @Test
    public void moves() {
        GameBoard board = emptyBoard();
        put(board, 2, 2, 7, -1);
        // A lone piece on the road point (2, 2) gets exactly its four neighbours, and one of them
        // is the camp (3, 2).
        assertEquals("a road point: one step each way", 4, moves(board, 2, 2).size());
        assertTrue(reaches(board, 2, 2, 1, 2));
        assertTrue("into a camp", reaches(board, 2, 2, 3, 2));

        // From the camp (3, 2), the eight neighbours less the own piece still standing at (2, 2)
        // give 7.
        put(board, 3, 2, 7, -1);
        assertEquals("a camp: roads and diagonals, not onto an own piece", 7, moves(board, 3, 2).size());
        assertFalse(reaches(board, 3, 2, 2, 2));
        assertTrue(reaches(board, 3, 2, 4, 3));

        // The piece at (1, 0) runs along the railway to (10, 0) but not to (11, 0), and along its
        // row to (1, 4); turning to (5, 4) needs the engineer, rank 11, put on the same point.
        put(board, 1, 0, 7, -1);
        assertTrue("straight along the railway", reaches(board, 1, 0, 10, 0));
        assertFalse("past the railway's end", reaches(board, 1, 0, 11, 0));
        assertTrue(reaches(board, 1, 0, 1, 4));
        assertFalse("no corner without an engineer", reaches(board, 1, 0, 5, 4));
        put(board, 1, 0, 11, -1);
        assertTrue("the engineer turns the corners", reaches(board, 1, 0, 5, 4));

        // An own piece at (4, 0) stops the line at (3, 0); once it is made an enemy, it can be
        // reached but not passed to (5, 0).
        put(board, 1, 0, 7, -1);
        put(board, 4, 0, 9, -1);
        assertTrue(reaches(board, 1, 0, 3, 0));
        assertFalse("stops before an own piece", reaches(board, 1, 0, 4, 0));
        put(board, 4, 0, 9, 1);
        assertTrue("an enemy can be met", reaches(board, 1, 0, 4, 0));
        assertFalse("but not passed", reaches(board, 1, 0, 5, 0));

        // The computer's 9 in the camp (7, 1) is out of reach of the player's 5 next to it at (7,
        // 0).
        put(board, 7, 1, 9, 1);
        put(board, 7, 0, 5, -1);
        assertFalse("a piece in a camp can't be attacked", reaches(board, 7, 0, 7, 1));

        // A piece in the headquarters (0, 1), a mine and the flag each get no moves at all.
        put(board, 0, 1, 3, -1);
        assertEquals("a headquarters holds its piece", 0, moves(board, 0, 1).size());
        put(board, 3, 4, 1, -1);
        assertEquals("a mine never moves", 0, moves(board, 3, 4).size());
        put(board, 3, 3, 0, -1);
        assertEquals("nor does the flag", 0, moves(board, 3, 3).size());
    }

    /**
     * Fills the player's rows 0 to 5 from a 30-byte layout read backwards: point (i, j) takes
     * layout[29 - (i * 5 + j)], so (0, 0) reads index 29 and (5, 4) reads index 0, and -1 leaves
     * the point empty.
     */
    private static GameBoard layoutBoard(byte[] layout) {
        GameBoard board = emptyBoard();
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 5; j++) {
                byte rank = layout[29 - (i * 5 + j)];
                if (rank != -1) {
                    put(board, i, j, rank, -1);
                }
            }
        }
        return board;
    }

    /**
     * checkLayout returns 0 for a legal layout and otherwise the offending point as x * 12 + y, so
     * (2, 1) gives 25; it also sets HintDialog to the rule's hint mode.
     */
    private static void assertHint(GameBoard board, int x, int y, int hint) {
        assertEquals(x * 12 + y, board.checkLayout());
        assertEquals(hint, HintDialog.getInstance().getMode());
    }

    @Test
    public void layoutRules() {
        // Every built-in formation must pass the check.
        for (int n = 0; n < FormationData.formationLayouts.length; n++) {
            assertEquals("formation " + n, 0, layoutBoard(FormationData.formationLayouts[n]).checkLayout());
        }
        // Each exchange breaks one rule and is checked for its point and its hint mode, 9, 10, 11
        // or 12. The same exchange then undoes it before the next one, so only one rule fails at a
        // time, and the last check shows the board is legal again.
        GameBoard board = layoutBoard(FormationData.formationLayouts[1]);
        board.exchangeCells(board.getCell(2, 0), 2, 1);
        assertHint(board, 2, 1, 9);
        board.exchangeCells(board.getCell(2, 0), 2, 1);
        board.exchangeCells(board.getCell(0, 1), 1, 3);
        assertHint(board, 1, 3, 10);
        board.exchangeCells(board.getCell(0, 1), 1, 3);
        board.exchangeCells(board.getCell(0, 0), 2, 0);
        assertHint(board, 2, 0, 11);
        board.exchangeCells(board.getCell(0, 0), 2, 0);
        board.exchangeCells(board.getCell(2, 2), 5, 2);
        assertHint(board, 5, 2, 12);
        board.exchangeCells(board.getCell(2, 2), 5, 2);
        assertEquals(0, board.checkLayout());
    }

    @Test
    public void computerMovesOneOfItsOwnPiecesToAReachablePoint() {
        // On a full board after startGame, the move found must start on a computer piece and end
        // on a point collectMoves allows from there; path holds the route with the start first and
        // the target last.
        GameBoard board = layoutBoard(FormationData.formationLayouts[3]);
        board.startGame();
        board.setTurn((byte) 1);
        assertTrue(board.searchBestMove());
        BoardNode from = (BoardNode) board.path.firstElement();
        BoardNode to = (BoardNode) board.path.lastElement();
        assertEquals(1, from.getOccupant().team);
        assertTrue(moves(board, from.x, from.y).contains(to));

        // The path ends on the player's flag at (0, 1), which the computer's 9 at (1, 1) can
        // reach.
        board = emptyBoard();
        board.setTurn((byte) 1);
        put(board, 0, 1, 0, -1);
        put(board, 1, 1, 9, 1);
        put(board, 8, 0, 6, 1);
        assertTrue(board.searchBestMove());
        assertSame("takes a flag in reach", board.getCell(0, 1), board.path.lastElement());

        // With only a flag and a mine, the computer has nothing to move, and searchBestMove
        // returns false.
        board = emptyBoard();
        board.setTurn((byte) 1);
        put(board, 10, 2, 0, 1);
        put(board, 8, 0, 1, 1);
        put(board, 4, 4, 6, -1);
        assertFalse("a flag and a mine have no move", board.searchBestMove());

        // A piece on the back row, row 11, is still allowed to move.
        board = emptyBoard();
        board.setTurn((byte) 1);
        put(board, 11, 0, 7, 1);
        assertTrue(board.searchBestMove());
        assertSame("a piece on the back row moves", board.getCell(11, 0), board.path.firstElement());

        // The computer's 4 at (7, 0) stands next to the stronger player 3, while its 7 at (7, 4)
        // could take the weaker 10 at (6, 4); the search moves the threatened 4.
        board = emptyBoard();
        board.setTurn((byte) 1);
        put(board, 7, 0, 4, 1);
        put(board, 6, 0, 3, -1);
        put(board, 7, 4, 7, 1);
        put(board, 6, 4, 10, -1);
        assertTrue(board.searchBestMove());
        assertSame("a 军长 a stronger piece reaches moves before a capture", board.getCell(7, 0), board.path.firstElement());
    }
}
