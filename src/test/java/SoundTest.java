import static org.junit.Assert.*;

import org.junit.Test;

/** The game hands its music to the phone's player only while sound is on. */
public class SoundTest {
    @Test
    public void musicOnlyWhileSoundIsOn() throws Exception {
        MainMenuScreen menu = Phone.toMainMenu(false);
        // With sound off from the start, no music resource is set.
        assertNull(Phone.get(BaseScreen.audioPlayer, "resourcePath"));
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.OK);
        // The cursor starts on sound; right turns it on and loads the background music.
        Phone.press(Phone.RIGHT);
        assertTrue(OptionStore.getInstance().isSoundOn());
        assertEquals("/sound/bg.mid", Phone.get(BaseScreen.audioPlayer, "resourcePath"));
        assertEquals(7, Phone.state(menu));
    }
}
