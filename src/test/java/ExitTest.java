/*
 * Opens the main menu entry to the left of the first, in state 18, and goes back with the right
 * soft key; OK and then the left soft key end the game, which stops MainCanvas and destroys
 * BattleMidlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The right soft key goes back, the left one ends the MIDlet. */
public class ExitTest {
    @Test
    public void rightSoftKeyGoesBackLeftSoftKeyEndsTheMidlet() throws Exception {
        MainMenuScreen menu = Phone.toMainMenu(false);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.OK);
        assertEquals(18, Phone.state(menu));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, Phone.state(menu));
        Phone.press(Phone.OK);
        Phone.press(Phone.SOFT_LEFT);
        assertTrue((Boolean) Phone.get(MainCanvas.class, "stopped"));
        assertTrue((Boolean) Phone.get(BattleMidlet.getInstance(), "destroyed"));
    }
}
