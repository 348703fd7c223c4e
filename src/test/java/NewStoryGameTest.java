/*
 * Saves a game at level 9 with 700 points, then starts a new story game. It checks that the store
 * was reset to level 1, 0 points and 100 energy and saved. Back from the story page leads to the
 * map, from which level 1 starts in story mode with Continue no longer hidden.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NewStoryGameTest {

    @Test
    public void storyResetsAndSavesProgressShowsTheIntroThenTheMapAndLevelOne() throws Exception {
        Phone phone = Phone.bootToMainList(false);
        ScoreStore store = phone.midlet.state;
        store.level = 9;
        store.totalPoints = 700;
        store.save();

        phone.choose(1, 11);
        phone.choose(0, 10);
        // Choosing Story only marks the action pending; the paint that follows carries it out.
        assertTrue(phone.canvas.menu.actionPending);
        phone.paint();
        store.level = 9;
        store.totalPoints = 700;
        // Restoring the old values in memory first means the reset values can only come from
        // storage.
        store.load();
        assertEquals(1, store.level);
        assertEquals(0, store.totalPoints);
        assertEquals(100, store.energy);

        phone.press(Phone.BACK);
        phone.waitFor(18);
        phone.paint();
        phone.startFromMap();
        assertEquals(1, phone.scene.levelNumber);
        assertEquals(0, phone.scene.mode);
        assertFalse(store.continueHidden);
        phone.paint();
    }
}
