/*
 * Loses the last energy in level one and checks the three ways out of game over. In story mode, OK
 * goes to the map (state 18) with the level, score and energy stored in the store. In endless
 * mode, OK restarts the level at score 0 and full energy. Back opens name entry (state 16).
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameOverTest {

    @Test
    public void okContinuesTheStoryFromItsCheckpointOrRestartsEndlessAndBackOpensNameEntry() {
        Phone phone = Phone.bootToLevelOne(false);
        LevelScreen scene = phone.scene;
        ScoreStore store = phone.midlet.state;
        // These store values are what OK brings back in story mode.
        store.level = 4;
        store.totalPoints = 300;
        store.distance = 250;
        store.levelIndex = 4;
        store.environment = 0;
        store.energy = 80;

        phone.loseTheLastEnergy();
        assertEquals(0, phone.hero.energy);
        phone.paint();
        phone.press(Phone.OK);
        assertEquals(18, phone.canvas.gameState);
        assertEquals(4, scene.levelNumber);
        assertEquals(300, scene.score);
        assertEquals(80, phone.hero.energy);
        assertEquals(35, scene.hudBarWidth);
        // Back into a running level, so the next loss can be tested.
        phone.startFromMap();

        // Mode 1 is endless.
        scene.mode = 1;
        phone.loseTheLastEnergy();
        phone.press(Phone.OK);
        assertEquals(9, phone.canvas.gameState);
        assertEquals(0, scene.score);
        assertEquals(100, phone.hero.energy);
        assertEquals(49, scene.hudBarWidth);

        phone.loseTheLastEnergy();
        phone.press(Phone.BACK);
        assertEquals(16, phone.canvas.gameState);
        phone.paint();
    }
}
