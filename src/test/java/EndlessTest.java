/*
 * Starts an endless city run through the menus and plays it with dodging until the bonus slider
 * runs, counting the data-set changes on the way. It then checks that the next world's unlock
 * reached storage. Stopping the slider completes the level, and the keys that follow lead through
 * a message to name entry, state 16.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class EndlessTest {

    @Test
    public void aCityRunChainsThreeDataSetsUnlocksTheForestAndEndsInNameEntry() throws Exception {
        Phone phone = Phone.bootToMainList(false);
        // Row 1 of the main list leads to state 11, row 1 there to state 15, and row 0 of that
        // list starts the run.
        phone.choose(1, 11);
        phone.choose(1, 15);
        phone.select(0);
        phone.waitFor(9);
        LevelScreen scene = phone.scene;
        assertEquals(1, scene.mode);
        assertEquals(0, scene.environment);

        int sets = 0;
        // The loop ends when the slider starts running, the game leaves state 9, or 20000 steps
        // pass.
        for (int i = 0; i < 20000 && phone.canvas.gameState == 9 && !scene.running; i++) {
            int subState = scene.subState;
            phone.step(true);
            sets += scene.subState != subState ? 1 : 0;
        }
        phone.watchSlider();
        // Two changes of subState mean three data sets were played in turn.
        assertEquals(2, sets);
        assertTrue(scene.running);
        ScoreStore store = phone.midlet.state;
        // Clearing the in-memory value before load makes the asserted 1 come from what was stored.
        store.unlockedWorld = 0;
        store.load();
        assertEquals(1, store.unlockedWorld);

        phone.stopSlider();
        assertTrue(scene.levelComplete);
        phone.paint();
        phone.press('5');
        phone.press(Phone.BACK);
        phone.press(Phone.BACK);
        // After the slider has paid, these keys leave the game in the level state with a message
        // showing.
        assertEquals(9, phone.canvas.gameState);
        assertTrue(scene.showMessage);
        phone.paint();
        // 5 on the message opens name entry.
        phone.press('5');
        assertEquals(16, phone.canvas.gameState);
    }
}
