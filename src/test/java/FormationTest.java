/*
 * Checks two ways out of the formation choice. The entry above the first leaves for the main menu
 * in state 3. The second entry opens the own saved layouts, where UP from the first reaches slot
 * 2; the slot's name shows in the dialog and its layout stands on the deployed board.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** 逃出战场 goes back to the menu; an own layout is the one the battle stands in. */
public class FormationTest {
    @Test
    public void ownLayoutStandsOnTheBoardAndEscapeGoesBack() throws Exception {
        MainMenuScreen menu = Battles.toFormationChoice();
        Phone.press(Phone.UP);
        Phone.press(Phone.OK);
        assertEquals("逃出战场", 3, Phone.state(menu));

        // OK reopens the formation choice with subChoice back at 0.
        Phone.press(Phone.OK);
        assertEquals(0, Phone.get(menu, "subChoice"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.OK);
        Phone.press(Phone.UP);
        assertEquals(2, Phone.get(menu, "itemIndex"));
        assertEquals(FormationData.saveSlotNames[2], Phone.get(Phone.get(menu, "dialog"), "text"));
        Phone.press(Phone.OK);
        StageScreen stage = Battles.deploy();
        Battles.assertLayout(Battles.board(stage), OptionStore.boardLayouts[2]);
    }
}
