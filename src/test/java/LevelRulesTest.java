/*
 * Checks end-of-level rules on one shared level-one scene by setting its fields directly rather
 * than playing. The rules are the bonus slider's payout per slot, which story levels save
 * progress, how the map moves between worlds, and how level-data codes become coin states. The
 * game thread would otherwise change the scene, so tests that call update open the menu first and
 * close it at the end.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LevelRulesTest {

    private static final Phone PHONE = Phone.bootToLevelOne(false);
    private final LevelScreen scene = PHONE.scene;

    /** Stops the slider on the slot and paints until it pays; returns what it paid. */
    private int payOut(int slot) {
        int score = scene.score;
        scene.tick = 50;
        // progressTicks is kept at tick * 128 here, as in every test below that sets both.
        scene.progressTicks = 50 * 128;
        scene.frame = slot;
        scene.yPos = 20;
        scene.sliding = true;
        scene.running = true;
        // One paint of the stopped slider pays for its slot and completes the level.
        PHONE.paint();
        return scene.score - score;
    }

    @Test
    public void sliderSlotsPayFiveTenTwentyTenFive() {
        scene.mode = 0;
        scene.levelNumber = 2;
        int[] paid = new int[5];
        for (int slot = 0; slot < 5; slot++) {
            paid[slot] = payOut(slot);
            assertTrue(scene.levelComplete);
        }
        // Slots 0 to 4 pay 5, 10, 20, 10, 5: the centre slot pays most.
        assertArrayEquals(new int[] {5, 10, 20, 10, 5}, paid);
    }

    @Test
    public void progressIsSavedOnlyAfterLevelsThreeFiveEightTenAndThirteen() {
        ScoreStore store = PHONE.midlet.state;
        scene.mode = 0;
        for (byte level = 1; level <= 15; level++) {
            scene.levelNumber = level;
            // Levels 1-5 get world 0, 6-10 world 1, 11-15 world 2.
            scene.environment = (byte) ((level - 1) / 5);
            // With the store cleared to 0, a save shows as level + 1.
            store.level = 0;
            scene.challenge = false;
            payOut(2);
            // Every fifth level ends in a challenge, finished here by one update in state 19 at
            // tick 30.
            if (level % 5 == 0) {
                assertTrue(scene.challenge);
                PHONE.canvas.gameState = 19;
                scene.tick = 30;
                scene.progressTicks = 30 * 128;
                scene.update();
                PHONE.canvas.gameState = 9;
            }
            boolean saved = level == 3 || level == 5 || level == 8 || level == 10 || level == 13;
            // Levels 15 and the other unsaved levels leave store.level at 0.
            assertEquals("level " + level, saved ? level + 1 : 0, store.level);
            if (saved) {
                // After levels 5 and 10 the saved world is already the next one, e.g. level 5
                // saves world 1.
                assertEquals(scene.environment + (level % 5 == 0 ? 1 : 0), store.environment);
            }
        }
    }

    @Test
    public void theMapMovesToTheNextWorldAtLevelsSixAndEleven() {
        // Each case is {level, world, expected next level, expected world}: only leaving 5 and 10
        // changes the world.
        byte[][] cases = {{2, 0, 3, 0}, {5, 0, 6, 1}, {10, 1, 11, 2}};
        for (byte[] c : cases) {
            scene.mode = 0;
            scene.levelNumber = c[0];
            scene.environment = c[1];
            // Ordinary levels finish through levelComplete, fifth levels through challenge.
            scene.levelComplete = c[0] % 5 != 0;
            scene.challenge = c[0] % 5 == 0;
            scene.running = false;
            scene.ready = false;
            PHONE.canvas.gameState = 18;
            // 5 on the map (state 18) starts the next level.
            PHONE.press('5');
            assertEquals(9, PHONE.canvas.gameState);
            assertEquals(c[2], scene.levelNumber);
            assertEquals(c[3], scene.environment);
        }
        assertEquals(3, scene.soundIndex);
    }

    @Test
    public void coinCodesBecomeCoinStatesAndEndlessSkipsTheFirstTwo() {
        scene.menuOpen = true;
        PHONE.canvas.gameState = 9;
        PHONE.hero.state = 0;
        for (byte mode = 0; mode < 2; mode++) {
            scene.resetLevel();
            scene.menuOpen = true;
            scene.mode = mode;
            // Four coin rows with codes -1 to -4, then one more row.
            scene.levelData = new short[][] {{5, 0, -1, -1, 90}, {5, 0, -2, -1, 90}, {5, 0, -3, -1, 90}, {5, 0, -4, -1, 90}, {43, 0, -3, -1, 90}};
            scene.tick = 5;
            scene.progressTicks = 5 * 128;
            scene.leftSpawned = scene.rightSpawned = false;
            for (int i = 0; i < 3; i++) {
                scene.update();
            }
            StringBuilder states = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                states.append(scene.coins[i].active ? String.valueOf(scene.coins[i].state) : "-");
            }
            // In story mode codes -1 to -4 become states 1, 0, 3, 7 in that order; endless skips
            // the first two codes, leaving only 3 and 7.
            assertEquals(mode == 0 ? "1037" : "37--", states.toString());
        }

        // An obstacle row whose slot is still taken waits for it; no coin takes its place.
        for (byte mode = 0; mode < 2; mode++) {
            scene.resetLevel();
            scene.menuOpen = true;
            scene.mode = mode;
            scene.levelData = new short[][] {{5, 0, 1, -1, 0}, {9, 0, -3, -1, 90}};
            scene.tick = 5;
            scene.progressTicks = 5 * 128;
            // vehicles[0] is placed so that the obstacle row's slot is taken.
            scene.vehicles[0].setPlacement(100, 2, -1, false);
            scene.alternate = false;
            scene.update();
            // rowIndex stays 0: the obstacle row waits, and the coin row behind it is not read.
            assertEquals(0, scene.rowIndex);
            assertFalse(scene.coins[0].active || scene.coins[1].active);
        }
        scene.menuOpen = false;
    }
}
