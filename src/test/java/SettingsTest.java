/*
 * Opens settings with music playing, changes each row once, and checks the stored values and that
 * turning sound off releases the player.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Up and down choose a setting, left and right change it; sound off stops the music. */
public class SettingsTest {
    @Test
    public void upDownChooseLeftRightChangeAndSoundOffStopsTheMusic() throws Exception {
        MainMenuScreen menu = Phone.toMainMenu(true);
        // Sound was switched on at the question, so the background music resource is already set.
        assertEquals("/sound/bg.mid", Phone.get(BaseScreen.audioPlayer, "resourcePath"));
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.OK);
        assertEquals(7, Phone.state(menu));
        OptionStore options = OptionStore.getInstance();

        // The cursor starts on the sound row and each DOWN moves down one row; the third DOWN
        // wraps back to sound.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        assertEquals("who moves first", 0, options.getSetting(1));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT);
        assertEquals("difficulty wraps from 0 to 2", 2, options.getSetting(2));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        assertFalse(options.isSoundOn());
        assertNull("the music is stopped", Phone.get(BaseScreen.audioPlayer, "player"));

        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, Phone.state(menu));
    }
}
