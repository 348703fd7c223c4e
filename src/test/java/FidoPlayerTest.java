/*
 * Runs a hero's update directly against the level-one scene, which one Phone shares across the
 * class. The tests cover the hit penalty, knockback of the struck vehicle and the four coin kinds.
 * Each test first sets the hero's state and frame, then calls update once and reads energy, score
 * and the HUD bar back from the shared scene.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class FidoPlayerTest {

    private static final Phone PHONE = Phone.bootToLevelOne(false);
    private final LevelScreen scene = PHONE.scene;
    /**
     * A second hero bound to the same canvas, so its updates change the shared scene's score and
     * bar while the scene's own hero stays put.
     */
    private final FidoPlayer fido = new FidoPlayer(PHONE.canvas);

    /** The open in-game menu holds the game thread, so only this test moves the hero. */
    @Before
    public void holdTheGame() {
        scene.menuOpen = true;
        PHONE.canvas.gameState = 9;
        for (int i = 0; i < 2; i++) {
            // With both vehicles off, no obstacle can hit the hero while it is being tested.
            scene.vehicles[i].active = false;
        }
        // 49 is the full bar width used by these tests.
        scene.hudBarWidth = 49;
    }

    @Test
    public void aHitCostsTenEnergyAndATenthOfTheBarButNothingAtZero() {
        fido.energy = 100;
        fido.state = 4;
        fido.frame = 11;
        // At frame 11 of hit state 4 the hit is charged: energy falls 100 to 90, the bar loses 49
        // / 10 = 4 px to reach 45, and the state returns to 0.
        fido.update();
        assertEquals(90, fido.energy);
        assertEquals(45, scene.hudBarWidth);
        assertEquals(0, fido.state);

        fido.energy = 0;
        fido.state = 4;
        fido.frame = 11;
        // At zero energy neither energy nor the bar changes.
        fido.update();
        assertEquals(0, fido.energy);
        assertEquals(45, scene.hudBarWidth);
    }

    @Test
    public void aHitPushesTheStruckVehicleBackWhileTheOtherIsAway() {
        ObstacleSprite struck = scene.vehicles[0];
        struck.setPlacement(30, 1, -1, false);
        fido.x = 17;
        fido.hitIndex = 0;
        fido.state = 4;
        fido.frame = 3;
        fido.update();
        // Expected: hero x 17, minus 3 times frame 1's frameData entry [2] divided by 5 in integer
        // arithmetic, minus 2.
        assertEquals(17 - 3 * ObstacleSprite.frameData[1][2] / 5 - 2, struck.posX);
    }

    /** Puts one coin of the kind where the idle hero's box reaches it, then runs one update. */
    private void pickUp(byte kind) {
        // Only coins[0] can then be picked up.
        for (int i = 0; i < 4; i++) {
            scene.coins[i].active = false;
        }
        Sprite coin = scene.coins[0];
        coin.state = kind;
        coin.x = 25;
        coin.y = 100;
        coin.hidden = false;
        coin.active = true;
        fido.state = 0;
        fido.frame = 0;
        fido.update();
        // A picked coin is hidden.
        assertTrue(coin.hidden);
    }

    @Test
    public void aHealthCoinGivesFortyEnergyUpToFullOrTenPointsAtFull() {
        int score = scene.score;
        fido.energy = 100;
        pickUp(Sprite.STATE_IDLE);
        // At full energy a health coin adds nothing and scores 10 instead.
        assertEquals(100, fido.energy);
        assertEquals(score + 10, scene.score);

        fido.energy = 50;
        scene.hudBarWidth = 24;
        pickUp(Sprite.STATE_IDLE);
        assertEquals(90, fido.energy);
        // 50 + 40 gives 90 energy, and the bar grows by 19 px, from 24 to 43.
        assertEquals(43, scene.hudBarWidth);

        pickUp(Sprite.STATE_IDLE);
        assertEquals(100, fido.energy);
        // The next coin caps energy at 100 and the bar at 49.
        assertEquals(49, scene.hudBarWidth);
    }

    @Test
    public void pointCoinsScoreAndThePowerUpCoinStartsThePowerUp() {
        int score = scene.score;
        pickUp(Sprite.STATE_BALL_FIRE);
        assertEquals(score + 10, scene.score);
        pickUp(Sprite.STATE_POKEBALL);
        // A ball-fire coin scores 10 and a pokeball coin 20.
        assertEquals(score + 30, scene.score);
        pickUp(Sprite.STATE_COIN);
        // The power-up coin puts the hero in state 6 at frame 4 and scores nothing.
        assertEquals(6, fido.state);
        assertEquals(4, fido.frame);
        assertEquals(score + 30, scene.score);

        // The power-up box reaches far below the hero, wholly around a coin lower down.
        Sprite coin = scene.coins[0];
        coin.state = Sprite.STATE_BALL_FIRE;
        coin.y = 140;
        coin.hidden = false;
        fido.update();
        assertTrue(coin.hidden);
    }
}
