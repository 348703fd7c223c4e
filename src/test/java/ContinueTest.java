/*
 * Sets a saved story game directly in the store, picks Continue on the main list, and checks that
 * the level screen and hero take the saved level, score, distance, level index, world and energy.
 * The run then plays on with dodging for 300 steps, staying in the level state.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ContinueTest {

    @Test
    public void rowZeroRestoresTheSavedLevelScoreAndEnergyAndPlaysOn() {
        Phone phone = Phone.bootToMainList(false);
        ScoreStore store = phone.midlet.state;
        // Continue can only be chosen once it is no longer hidden.
        store.continueHidden = false;
        store.level = 6;
        store.totalPoints = 420;
        store.distance = 400;
        store.levelIndex = 6;
        store.environment = 1;
        store.energy = 73;

        phone.select(0);
        // State 9 is the running level, as the other tests also use it.
        phone.waitFor(9);
        LevelScreen scene = phone.scene;
        assertEquals(6, scene.levelNumber);
        assertEquals(420, scene.score);
        assertEquals(400, scene.distance);
        assertEquals(6, scene.levelIndex);
        assertEquals(1, scene.environment);
        assertEquals(73, phone.hero.energy);
        assertEquals(35, scene.hudBarWidth);
        int tick = scene.tick;
        for (int i = 0; i < 300; i++) {
            phone.step(true);
        }
        assertEquals(9, phone.canvas.gameState);
        // A larger tick shows the restored level actually advanced rather than stalling.
        assertTrue(scene.tick > tick);
    }
}
