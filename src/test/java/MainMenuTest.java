import static org.junit.Assert.*;

import org.junit.Test;

/** Left and right cycle the eight entries, OK opens the chosen one. */
public class MainMenuTest {
    @Test
    public void leftAndRightCycleTheEightEntriesAndOkOpensOne() throws Exception {
        MainMenuScreen menu = Phone.toMainMenu(false);
        // Left from the first entry wraps round to the last of the eight entries, index 7.
        Phone.press(Phone.LEFT);
        assertEquals(7, Phone.get(menu, "cursorIndex"));
        // Four steps right from 7 wrap past the end: 0, 1, 2, 3.
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.RIGHT);
        }
        assertEquals(3, Phone.get(menu, "cursorIndex"));
        Phone.press(Phone.OK);
        assertEquals("设置", 7, Phone.state(menu));
    }
}
