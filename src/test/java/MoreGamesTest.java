/*
 * Opens the menu entry two steps right of the first and checks that the game asks the phone to
 * open the game channel's page, which the emulator reports through its message listener. The menu
 * stays in main state 3.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The entry hands the game channel's page to the phone. */
public class MoreGamesTest {
    @Test
    public void handsTheChannelPageToThePhone() throws Exception {
        final StringBuffer asked = new StringBuffer();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable e) {
                asked.append(text);
            }
        });
        MainMenuScreen menu = Phone.toMainMenu(false);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.OK);
        Phone.waitFor("the platform request", () -> asked.indexOf("http://wap.games.example/") >= 0);
        assertEquals(3, Phone.state(menu));
    }
}
