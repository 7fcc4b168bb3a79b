/*
 * Puts 450 straight into the live ranking array, opens the fifth menu entry and checks the
 * dialog's lines. These are the current points line, the first place line and six lines in all,
 * one for the points and five for the scores. The right soft key then returns to the main menu.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** The current points and the five best scores; the right soft key goes back. */
public class RankingTest {
    @Test
    public void showsPointsAndFiveBestScores() throws Exception {
        MainMenuScreen menu = Phone.toMainMenu(false);
        OptionStore.getInstance().getRanking()[0] = 450;
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.OK);
        assertEquals(15, Phone.state(menu));
        Vector lines = (Vector) Phone.get(Phone.get(menu, "dialog"), "lines");
        assertEquals("当前积分： 100", lines.elementAt(0));
        assertEquals("第 1名 450分", lines.elementAt(1));
        assertEquals(6, lines.size());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, Phone.state(menu));
    }
}
