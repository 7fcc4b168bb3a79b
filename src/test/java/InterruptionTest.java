/*
 * Shows a Form over the game canvas so the phone hides it, waits for MainMenuScreen.interrupted to
 * be set, then shows the canvas again. The first key after that only clears the flag and leaves
 * cursorIndex at 0, and the next RIGHT moves it to 1.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** When the phone hides the game it waits for a key, and that key only resumes it. */
public class InterruptionTest {
    @Test
    public void hiddenGameWaitsForAKey() throws Exception {
        MainMenuScreen menu = Phone.toMainMenu(false);
        Display display = Display.getDisplay(BattleMidlet.getInstance());
        display.setCurrent(new Form("来电"));
        Phone.waitFor("the game to be hidden", () -> menu.interrupted);
        display.setCurrent(BattleMidlet.getGameCanvas());
        Phone.waitFor("the game to be shown", () -> BattleMidlet.getGameCanvas().isShown());
        Phone.press(Phone.RIGHT);
        assertFalse(menu.interrupted);
        assertEquals("the key only resumed", 0, Phone.get(menu, "cursorIndex"));
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.get(menu, "cursorIndex"));
    }
}
