/*
 * Plays the first level frame by frame through the Phone harness until scene.running turns true,
 * or 20000 steps pass. Each step checks the tutorial prompts, energy hits and gains, the power-up
 * state and the score. After the loop it watches and then stops the slider, which must add a bonus
 * of 5, 10 or 20 and complete the level. It then pages the map forward and back and starts level 2
 * from it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlayLevelTest {

    @Test
    public void promptsMovesHitsCoinsComboThenTheSliderPagesMapAndNextLevel() {
        Phone phone = Phone.bootToLevelOne(false);
        LevelScreen scene = phone.scene;
        FidoPlayer hero = phone.hero;
        int prompts = 0, hits = 0, gains = 0;
        boolean poweredUp = false, scored = false;
        // The 20000 cap ends the loop even if scene.running never turns true, so the asserts after
        // it fail instead of the test hanging.
        for (int i = 0; i < 20000 && !scene.running; i++) {
            // Values are taken before each step, so any change is pinned on that one step.
            int energy = hero.energy, bar = scene.hudBarWidth, score = scene.score;
            int key = phone.step(false);
            if (key != 0) {
                // Each tutorial prompt shows once; its key clears it and makes its move.
                prompts++;
                assertFalse(scene.leapPrompt || scene.jumpPrompt || scene.rollPrompt);
                // Key '8' must leave hero state 2, '2' state 1, and any other key state 3.
                assertEquals(key == '8' ? 2 : key == '2' ? 1 : 3, hero.state);
            }
            if (hero.energy < energy) {
                hits++;
                // A hit costs exactly 10, so 70 energy drops to 60, and the HUD bar must shrink
                // with it.
                assertEquals(energy - 10, hero.energy);
                assertTrue(scene.hudBarWidth < bar);
            }
            gains += hero.energy > energy ? 1 : 0;
            // State 6 counts as powered up; the |= keeps the flag once it has been seen.
            poweredUp |= hero.state == 6;
            scored |= scene.score > score;
        }
        phone.watchSlider();
        assertEquals(3, prompts);
        assertTrue(hits > 0);
        assertTrue(gains > 0);
        assertTrue(poweredUp);
        assertTrue(scored);
        assertTrue(scene.combo > 0);

        int score = scene.score;
        phone.stopSlider();
        int bonus = scene.score - score;
        assertTrue(bonus == 5 || bonus == 10 || bonus == 20);
        assertTrue(scene.levelComplete);
        phone.paint();

        // '5' moves to gameState 10 at stageCount 2, and each BACK lowers stageCount by one.
        phone.press('5');
        assertEquals(10, phone.canvas.gameState);
        assertEquals(2, scene.stageCount);
        phone.paint();
        phone.press(Phone.BACK);
        assertEquals(1, scene.stageCount);
        phone.paint();
        phone.press(Phone.BACK);
        phone.startFromMap();
        assertEquals(2, scene.levelNumber);
    }
}
