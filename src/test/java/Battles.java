import static org.junit.Assert.*;

/** Plays the battle screen. */
final class Battles {
    /**
     * Set by winByLeavingTheComputerNoMove and read later by CampaignTest.
     */
    static int lastScore;

    /** Opens the formation choice from the main menu: challenge mode, no campaign tutorial. */
    static MainMenuScreen toFormationChoice() throws Exception {
        MainMenuScreen menu = Phone.toMainMenu(false);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.OK);
        return menu;
    }

    /** Moves the board's cursor with the arrow keys. */
    static void cursorTo(StageScreen stage, int x, int y) throws Exception {
        GameBoard board = board(stage);
        // x is reached before y. Each loop ends only on the target, so x and y must be points the
        // cursor can reach.
        while (((Integer) Phone.get(board, "cursorX")).intValue() != x) {
            Phone.press(((Integer) Phone.get(board, "cursorX")).intValue() < x ? Phone.RIGHT : Phone.LEFT);
        }
        while (((Integer) Phone.get(board, "cursorY")).intValue() != y) {
            // UP raises cursorY.
            Phone.press(((Integer) Phone.get(board, "cursorY")).intValue() < y ? Phone.UP : Phone.DOWN);
        }
    }

    /** Waits for the chosen formation to load, skips the rules hint and starts the battle. */
    static StageScreen enter() throws Exception {
        StageScreen stage = deploy();
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(14, Phone.state(stage));
        // Key presses made before the opening ends wouldn't reach the board.
        Phone.waitFor("the opening", () -> ((Integer) Phone.get(stage, "introCountdown")) < 0);
        return stage;
    }

    /** Waits for the chosen formation to load: the deployment with its rules hint. */
    static StageScreen deploy() throws Exception {
        // The battle screen replaces the menu only once the formation has loaded.
        Phone.waitFor("the battle screen", () -> MainCanvas.getScreen() instanceof StageScreen);
        StageScreen stage = (StageScreen) MainCanvas.getScreen();
        Phone.waitFor("the deployment", () -> Phone.state(stage) == 13);
        assertEquals(13, HintDialog.getInstance().getMode());
        return stage;
    }

    static GameBoard board(StageScreen stage) throws Exception {
        return (GameBoard) Phone.get(stage, "board");
    }

    /** Takes every computer piece but its flag off the board: the computer has no move left. */
    static void winByLeavingTheComputerNoMove(StageScreen stage) throws Exception {
        GameBoard board = board(stage);
        // Rank 0 is the flag; with only it left, the computer finds no move once it has the turn.
        for (int i = 6; i < 12; i++) {
            for (int j = 0; j < 5; j++) {
                BoardNode cell = board.getCell(i, j);
                if (cell.getOccupant() != null && cell.getOccupant().rank != 0) {
                    cell.clearOccupant();
                }
            }
        }
        // The hint is hidden so the battle runs on to its result.
        HintDialog.getInstance().hide();
        board.setTurn((byte) 1);
        Phone.waitFor("the result", () -> Phone.state(stage) == 19);
        assertEquals(Board.battleWon, Board.battleResult);
        // Read while the battle screen still holds the round's score.
        lastScore = ((Integer) Phone.get(stage, "roundScore")).intValue();
    }

    /** The player's half holds the layout, in OptionStore.boardLayouts' encoding. */
    static void assertLayout(Board board, byte[] layout) {
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 5; j++) {
                Piece piece = board.getCell(i, j).getOccupant();
                // The layout is stored reversed: (0, 0) is layout[29] and (5, 4) is layout[0]; -1
                // is an empty point.
                assertEquals(layout[29 - (i * 5 + j)], piece == null ? -1 : piece.rank);
            }
        }
    }
}
