/*
 * Changes two settings with the keys and checks that a fresh OptionStore, which reads the saved
 * record, sees them. It then sets every kept value by hand, saves once and checks each one after a
 * second fresh load.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** What the game keeps is written to its one RMS record and read back on the next start. */
public class SaveTest {
    @Test
    public void everythingKeptSurvivesARestart() throws Exception {
        MainMenuScreen menu = Phone.toMainMenu(true);
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.OK);
        // RIGHT on the first settings row turns sound off, UP wraps to the difficulty row, and
        // RIGHT raises difficulty from 0 to 1.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.UP);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, Phone.state(menu));
        OptionStore restarted = new OptionStore();
        assertFalse("sound off", restarted.isSoundOn());
        assertEquals("difficulty setting", 1, restarted.getSetting(2));

        OptionStore options = OptionStore.getInstance();
        options.setStage(12);
        options.setPoints(777);
        options.setDifficulty(4);
        options.getRanking()[2] = 640;
        options.clearFirstRun(false);
        ReinforcementPanel.getInstance().buy(1);
        // The bought item costs 200 points, hence 777 - 200 below, and it fills the second slot
        // after the 7 already there; -1 marks the empty slots.
        ReinforcementPanel.getInstance().commitSelection();
        OptionStore.boardLayouts[2] = FormationData.formationLayouts[5].clone();
        options.save();
        // Clearing the static layout after saving means only the reload can put formation 5 back
        // into slot 2.
        OptionStore.boardLayouts[2] = new byte[30];

        restarted = new OptionStore();
        assertEquals(12, restarted.getStage());
        assertEquals(777 - 200, restarted.getPoints());
        assertEquals(4, restarted.getDifficulty());
        assertArrayEquals(new int[] {0, 0, 640, 0, 0}, restarted.getRanking());
        assertArrayEquals(new int[] {7, 1, -1, -1, -1}, restarted.getSlots());
        assertFalse(restarted.isFirstRun());
        assertArrayEquals(FormationData.formationLayouts[5], OptionStore.boardLayouts[2]);
    }
}
