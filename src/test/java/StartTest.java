/*
 * Boots the game and answers no to the sound question. It then checks that the cover waits in
 * screenState 2 until the 5 key, like OK, moves it to main menu state 3.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Start, the sound question, the logo, the cover and the main menu. */
public class StartTest {
    @Test
    public void soundQuestionThenCoverThenMainMenu() throws Exception {
        Phone.start();
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(OptionStore.getInstance().isSoundOn());
        Phone.waitFor("the cover", () -> MainCanvas.getScreen() instanceof MainMenuScreen);
        BaseScreen menu = MainCanvas.getScreen();
        assertEquals((byte) 2, Phone.get(menu, "screenState"));
        Phone.press(Phone.NUM5);
        assertEquals((byte) 3, Phone.get(menu, "screenState"));
    }
}
