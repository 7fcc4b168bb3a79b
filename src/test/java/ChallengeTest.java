/*
 * Wins the first challenge formation and checks that OptionStore's difficulty rises to 1, which
 * opens the second entry of the formation list. That entry shows formationTexts[1], while the
 * battle stands on formationLayouts[2], one index further on, and the same StageScreen object is
 * reused for it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** A won challenge unlocks the next famous formation, and the next battle stands in it. */
public class ChallengeTest {
    @Test
    public void aWinUnlocksTheNextFormation() throws Exception {
        MainMenuScreen menu = Phone.toMainMenu(false);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.OK);
        assertEquals(11, Phone.state(menu));
        Phone.press(Phone.OK);
        // RIGHT can't move past the only open formation, so itemIndex stays 0.
        Phone.press(Phone.RIGHT);
        assertEquals("only the first formation is open", 0, Phone.get(menu, "itemIndex"));
        Phone.press(Phone.OK);
        StageScreen stage = Battles.enter();
        Battles.winByLeavingTheComputerNoMove(stage);
        assertEquals(1, OptionStore.getInstance().getDifficulty());

        Phone.press(Phone.OK);
        assertEquals(11, Phone.state(menu));
        Phone.press(Phone.OK);
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.get(menu, "itemIndex"));
        assertEquals(FormationData.formationTexts[1], Phone.get(Phone.get(menu, "dialog"), "text"));
        Phone.press(Phone.OK);
        assertSame(stage, Battles.enter());
        Battles.assertLayout(Battles.board(stage), FormationData.formationLayouts[2]);
    }
}
