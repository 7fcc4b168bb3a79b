/*
 * Shares one started game across both tests and drives OptionStore and StageScreen directly,
 * without keys. Each battle result goes through StageScreen.onCommand with command 19, and a fresh
 * OptionStore checks what reached the saved record.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The points of a battle, what a result saves, and the ranking a restarted campaign updates. */
public class ScoreTest {
    private static MainMenuScreen menu;

    @BeforeClass
    public static void startTheGame() throws Exception {
        menu = Phone.toMainMenu(false);
    }

    @Test
    public void roundPointsAndWhatAResultSaves() throws Exception {
        OptionStore.getInstance().setPoints(100);
        StageScreen stage = new StageScreen(menu);
        OptionStore options = OptionStore.getInstance();
        // Two of the computer's pieces and one of the player's are marked fallen. The expected 324
        // counts the two computer pieces plus 300 for the flag, so the player's loss adds nothing.
        Board.getFallenComputerPieces().addElement(new PieceView(3, (byte) 1));
        Board.getFallenComputerPieces().addElement(new PieceView(11, (byte) 1));
        Board.getFallenPlayerPieces().addElement(new PieceView(4, (byte) -1));

        StageScreen.setMode(0);
        Board.battleResult = Board.battleWon;
        stage.onCommand((byte) 19);
        assertEquals("司令 20, 工兵 4 and the flag's 300", 324, Phone.get(stage, "roundScore"));
        // 100 points before, plus the round's 324.
        assertEquals(424, new OptionStore().getPoints());
        assertEquals("a campaign win is the next stage", 1, new OptionStore().getStage());
        assertEquals(0, options.getDifficulty());

        StageScreen.setMode(1);
        // The same fallen pieces score 324 again, so points reach 424 + 324 = 748. A challenge win
        // raises difficulty but leaves the stage at 1.
        stage.onCommand((byte) 19);
        assertEquals("a challenge win opens a formation", 1, new OptionStore().getDifficulty());
        assertEquals(1, options.getStage());

        Board.battleResult = Board.battleLost;
        stage.onCommand((byte) 19);
        assertEquals("a lost battle gives nothing", 748, new OptionStore().getPoints());
    }

    @Test
    public void rankingKeepsTheFiveBest() throws Exception {
        OptionStore options = OptionStore.getInstance();
        int[] ranking = options.getRanking();
        // getRanking returns the store's own array, so filling it sets the ranking that
        // updateRanking works on.
        System.arraycopy(new int[] {500, 400, 300, 200, 100}, 0, ranking, 0, 5);
        options.setPoints(350);
        // 350 enters at third place and 100 drops out. The update also resets points to 100 and
        // the stage to 0, ready for a new campaign.
        options.updateRanking();
        assertArrayEquals(new int[] {500, 400, 350, 300, 200}, ranking);
        assertEquals(100, options.getPoints());
        assertEquals(0, options.getStage());
        options.setPoints(600);
        options.updateRanking();
        assertArrayEquals(new int[] {600, 500, 400, 350, 300}, ranking);
        options.setPoints(50);
        options.updateRanking();
        // 50 is below the fifth score, so nothing changes, and the saved record matches.
        assertArrayEquals(new int[] {600, 500, 400, 350, 300}, new OptionStore().getRanking());
    }
}
