/*
 * Walks a new player through the campaign by key presses, reading the menu's state after each:
 * story 9, map 8, clock 10, item shop 16, formation choice 11. The battle is then won by emptying
 * the computer's side, and the win returns to the map with the stage at 1 and the flag animation
 * running. Starting the campaign over sets the stage back to 0 and puts the run in the ranking.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The campaign from the opening story through the map, the clock, the shop and a won battle. */
public class CampaignTest {
    @Test
    public void newPlayerReachesTheBattleAndAWinMovesTheFlagOn() throws Exception {
        MainMenuScreen menu = Phone.toMainMenu(false);
        Phone.press(Phone.OK);
        assertEquals("the opening story", 9, Phone.state(menu));
        Phone.press(Phone.SOFT_LEFT);
        assertEquals("the campaign map", 8, Phone.state(menu));
        Phone.press(Phone.OK);
        assertEquals("the clock", 10, Phone.state(menu));
        // The clock moves on into the first stage's story without a key press, so the test waits
        // for it.
        Phone.waitFor("the first stage's story", () -> Phone.state(menu) == 9);
        assertEquals(1, ((StoryScene) Phone.get(menu, "story")).getStoryIndex());
        Phone.press(Phone.SOFT_LEFT);
        assertEquals("a new player goes to the item shop", 16, Phone.state(menu));
        Phone.press(Phone.OK);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("the formation choice", 11, Phone.state(menu));
        Phone.press(Phone.OK);
        Phone.press(Phone.OK);
        StageScreen stage = Battles.enter();
        Battles.winByLeavingTheComputerNoMove(stage);
        Phone.press(Phone.OK);
        assertSame(menu, MainCanvas.getScreen());
        assertEquals(8, Phone.state(menu));
        assertEquals(1, OptionStore.getInstance().getStage());
        assertTrue("the flag moves to the next stage", MainMenuScreen.animating);
        Phone.waitFor("the flag to arrive", () -> !MainMenuScreen.animating);

        // From the map, the right soft key and then the left one start the campaign over, and the
        // first ranking entry holds 100 plus the roundScore kept by winByLeavingTheComputerNoMove.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals("the campaign starts again", 0, OptionStore.getInstance().getStage());
        assertEquals(100 + Battles.lastScore, OptionStore.getInstance().getRanking()[0]);
    }
}
