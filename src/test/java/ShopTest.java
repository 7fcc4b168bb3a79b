/*
 * Sets points and stage by hand, walks from the main menu through the merchant into the shop, then
 * buys, is refused and leaves. HintDialog's mode shows what each OK did: 16 for bought, 15 for
 * already held and 14 for too few points. The next OK closes the hint.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Buying in the item shop, its refusals, and keeping the choice. */
public class ShopTest {
    @Test
    public void buysRefusesAndKeepsTheChoice() throws Exception {
        MainMenuScreen menu = Phone.toMainMenu(false);
        OptionStore options = OptionStore.getInstance();
        // Clearing first run and setting stage 1 make the two OKs from the main menu reach the
        // merchant screen, state 17.
        options.clearFirstRun(false);
        options.setStage(1);
        options.setPoints(500);
        Phone.press(Phone.OK);
        Phone.press(Phone.OK);
        Phone.waitFor("the merchant", () -> Phone.state(menu) == 17);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(16, Phone.state(menu));
        HintDialog hint = HintDialog.getInstance();

        Phone.press(Phone.OK);
        assertEquals("the telescope for 150", 16, hint.getMode());
        // 500 - 150 = 350.
        assertEquals(350, options.getPoints());
        Phone.press(Phone.OK);
        Phone.press(Phone.OK);
        assertEquals("already held", 15, hint.getMode());
        assertEquals(350, options.getPoints());
        Phone.press(Phone.OK);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.OK);
        assertEquals("the telegraph for 250", 16, hint.getMode());
        assertEquals(100, options.getPoints());
        Phone.press(Phone.OK);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.OK);
        assertEquals("the mortar costs 300: too few points", 14, hint.getMode());
        assertEquals(100, options.getPoints());
        Phone.press(Phone.OK);
        options.setPoints(1000);
        // Each pass moves one item left, buys it and closes the hint; the two items cost 180 and
        // 200.
        for (int i = 0; i < 2; i++) {
            Phone.press(Phone.LEFT);
            Phone.press(Phone.OK);
            Phone.press(Phone.OK);
        }
        assertEquals(5, ReinforcementPanel.getInstance().getHeldItems().size());
        assertEquals(1000 - 180 - 200, options.getPoints());
        // With five items held, the next purchase is refused and no points are charged.
        Phone.press(Phone.UP);
        Phone.press(Phone.OK);
        assertEquals("a sixth item is refused", 5, ReinforcementPanel.getInstance().getHeldItems().size());
        assertEquals(1000 - 180 - 200, options.getPoints());

        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(11, Phone.state(menu));
        // Leaving the shop, which returns to state 11, saves the held items' slots, and a fresh
        // store reads them back.
        assertArrayEquals(new int[] {7, 0, 4, 2, 1}, new OptionStore().getSlots());
    }
}
