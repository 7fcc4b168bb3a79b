/*
 * Reads help and about from the main menu: three LEFT presses from the first entry reach help in
 * state 4, and one RIGHT from there reaches about in state 5. Both screens fill the same dialog
 * object, so it is fetched once, and its text and firstLine fields are read after each key.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Help and about show BattleMidlet's texts, scroll with up and down, and go back. */
public class HelpAboutTest {
    @Test
    public void helpScrollsAndAboutShowsTheContact() throws Exception {
        MainMenuScreen menu = Phone.toMainMenu(false);
        Object dialog = Phone.get(menu, "dialog");
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.OK);
        assertEquals("帮助", 4, Phone.state(menu));
        assertEquals(GameConfig.getInstance().getHelpText(), Phone.get(dialog, "text"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        // Each DOWN moves the first shown line on by one, and UP moves it back by one.
        assertEquals(2, Phone.get(dialog, "firstLine"));
        Phone.press(Phone.UP);
        assertEquals(1, Phone.get(dialog, "firstLine"));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, Phone.state(menu));

        Phone.press(Phone.RIGHT);
        Phone.press(Phone.OK);
        assertEquals("关于", 5, Phone.state(menu));
        assertTrue(((String) Phone.get(dialog, "text")).startsWith("游戏名称：军棋-速攻72小时"));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, Phone.state(menu));
    }
}
