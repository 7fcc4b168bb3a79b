/*
 * Edits the second saved layout in place, deploys it and plays the deployment by key presses. 出征
 * is refused while a bomb stands in the front row. Illegal swaps are refused with their hint and
 * leave the board as it was, and legal swaps clear the pick. Starting the battle then asks to save
 * and writes the swapped layout back into OptionStore.boardLayouts[1].
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Swapping pieces on the own half, the rules check of 出征 and saving an own layout. */
public class DeploymentTest {
    @Test
    public void swapsAreCheckedAndAnOwnLayoutIsSaved() throws Exception {
        byte[] layout = OptionStore.boardLayouts[1];
        // The index 29 - (i * 5 + j) gives 4 for (5, 0) and 9 for (4, 0).
        layout[4] = 2;   // a bomb in the front row (5, 0)
        layout[9] = 6;   // and a 旅长 behind it (4, 0)
        MainMenuScreen menu = Battles.toFormationChoice();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.OK);
        Phone.press(Phone.DOWN);
        assertEquals(FormationData.saveSlotNames[1], Phone.get(Phone.get(menu, "dialog"), "text"));
        Phone.press(Phone.OK);
        StageScreen stage = Battles.deploy();
        GameBoard board = Battles.board(stage);
        HintDialog hint = HintDialog.getInstance();
        // The first left soft key closes the rules hint that deploy found showing.
        Phone.press(Phone.SOFT_LEFT);
        assertFalse(hint.visible);

        // The left soft key and OK then choose 出征, which is turned down with hint 12 while the
        // state stays 13.
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.OK);
        assertEquals("出征 refuses a bomb in the front row", 12, hint.getMode());
        assertEquals(13, Phone.state(stage));
        Phone.press(Phone.OK);

        // Swapping the bomb back behind the 6 is legal, so no hint appears and the pick ends.
        Battles.cursorTo(stage, 4, 0);
        Phone.press(Phone.OK);
        Battles.cursorTo(stage, 5, 0);
        Phone.press(Phone.OK);
        assertFalse(hint.visible);
        assertEquals(6, board.getCell(5, 0).getOccupant().rank);
        assertNull(board.getSelected());

        Battles.cursorTo(stage, 2, 0);
        Phone.press(Phone.OK);
        Battles.cursorTo(stage, 2, 1);
        Phone.press(Phone.OK);
        // Moving the 10 from (2, 0) into the camp (2, 1) is refused with hint 9 and nothing moves;
        // after OK the 10 is still picked.
        assertEquals("nothing in a camp", 9, hint.getMode());
        assertNull(board.getCell(2, 1).getOccupant());
        assertEquals(10, board.getCell(2, 0).getOccupant().rank);
        Phone.press(Phone.OK);

        // Swapping the picked 10 with the flag at (0, 3) would take the flag out of its
        // headquarters, so hint 10 refuses it and both stay.
        Battles.cursorTo(stage, 0, 3);
        Phone.press(Phone.OK);
        assertEquals("the flag stays in a headquarters", 10, hint.getMode());
        assertEquals(0, board.getCell(0, 3).getOccupant().rank);
        assertEquals(10, board.getCell(2, 0).getOccupant().rank);
        Phone.press(Phone.OK);
        // With the 10 still picked, the swap with (2, 2) passes.
        Battles.cursorTo(stage, 2, 2);
        Phone.press(Phone.OK);
        assertFalse("a legal swap ends the pick", hint.visible);
        assertNull(board.getSelected());

        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.OK);
        // For the second slot, the save question's hint mode and Board.formationIndex add up to
        // 118.
        assertEquals("asks to save to the second slot", 18, hint.getMode() + Board.formationIndex - 100);
        Phone.press(Phone.OK);
        assertEquals(14, Phone.state(stage));
        // Confirming starts the battle, and the stored layout now holds the 6 in front at index 4
        // and the bomb behind it at index 9.
        assertEquals(6, OptionStore.boardLayouts[1][4]);
        assertEquals(2, OptionStore.boardLayouts[1][9]);
    }
}
