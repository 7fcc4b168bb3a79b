import static org.junit.Assert.*;

/** Plays the battle screen. */
final class Battles {
    static int lastScore;

    /** Waits for the chosen formation to load, skips the rules hint and starts the battle. */
    static StageScreen enter() throws Exception {
        Phone.waitFor("the battle screen", () -> MainCanvas.getScreen() instanceof StageScreen);
        StageScreen stage = (StageScreen) MainCanvas.getScreen();
        Phone.waitFor("the deployment", () -> Phone.state(stage) == 13);
        assertEquals(13, HintDialog.getInstance().getMode());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(14, Phone.state(stage));
        Phone.waitFor("the opening", () -> ((Integer) Phone.get(stage, "introCountdown")) < 0);
        return stage;
    }

    static GameBoard board(StageScreen stage) throws Exception {
        return (GameBoard) Phone.get(stage, "board");
    }

    /** Takes every computer piece but its flag off the board: the computer has no move left. */
    static void winByLeavingTheComputerNoMove(StageScreen stage) throws Exception {
        GameBoard board = board(stage);
        for (int i = 6; i < 12; i++) {
            for (int j = 0; j < 5; j++) {
                BoardNode cell = board.getCell(i, j);
                if (cell.getOccupant() != null && cell.getOccupant().rank != 0) {
                    cell.clearOccupant();
                }
            }
        }
        HintDialog.getInstance().hide();
        board.setMode((byte) 1);
        Phone.waitFor("the result", () -> Phone.state(stage) == 19);
        assertEquals(Board.blockedState, Board.idleState);
        lastScore = ((Integer) Phone.get(stage, "roundScore")).intValue();
    }
}
