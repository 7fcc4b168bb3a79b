/*
 * Drives the in-game menu of a challenge battle by key presses. Each entry's effect is checked
 * through StageScreen fields, the screen MainCanvas shows and OptionStore. The key presses count
 * on the menu cursor staying where it was between openings, so each DOWN and UP starts from the
 * entry last chosen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The battle menu: continue, sound, ranking and back, the main menu asked, surrender asked. */
public class BattleMenuTest {
    @Test
    public void menuEntriesAndSurrender() throws Exception {
        MainMenuScreen menu = Battles.toFormationChoice();
        Phone.press(Phone.OK);
        Phone.press(Phone.OK);
        StageScreen stage = Battles.enter();
        HintDialog hint = HintDialog.getInstance();
        // The right soft key opens the menu, and OK on its first entry closes it again.
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue((Boolean) Phone.get(stage, "inGameMenu"));
        Phone.press(Phone.OK);
        assertFalse("继续", (Boolean) Phone.get(stage, "inGameMenu"));

        // Two DOWN presses from the first entry reach the sound entry, and OK there leaves sound
        // on.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.OK);
        assertTrue("音效", OptionStore.getInstance().isSoundOn());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.OK);
        // The ranking entry hands MainCanvas to the main menu screen in state 15 while the battle
        // waits, and the right soft key brings back the same StageScreen.
        assertSame("积分", menu, MainCanvas.getScreen());
        assertEquals(15, Phone.state(menu));
        Phone.press(Phone.SOFT_RIGHT);
        assertSame(stage, MainCanvas.getScreen());

        Phone.press(Phone.DOWN);
        Phone.press(Phone.OK);
        // One more DOWN reaches the main-menu entry, which first shows hint mode 28; declining
        // with the right soft key keeps the battle.
        assertEquals("主菜单 asks first", 28, hint.getMode());
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(hint.visible);
        assertSame(stage, MainCanvas.getScreen());

        // Three UP presses from the main-menu entry land on surrender, the second entry.
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.OK);
        assertEquals("投降 asks first", 1, hint.getMode());
        Phone.press(Phone.OK);
        // Confirming the surrender gives result state 19, a lost battle and 100 points in
        // OptionStore.
        assertEquals(19, Phone.state(stage));
        assertEquals(Board.battleLost, Board.battleResult);
        assertEquals(100, OptionStore.getInstance().getPoints());
        Phone.press(Phone.SOFT_RIGHT);
        assertSame(menu, MainCanvas.getScreen());
        assertEquals(3, Phone.state(menu));
    }
}
