import static org.junit.Assert.*;

import org.junit.Test;

/** In every world, each kind of obstacle hits an idle hero, and the move its prompt names clears it. */
public class ObstacleTest {

    private static final Phone PHONE = Phone.bootToLevelOne(false);

    /** Runs the obstacle past the hero; the move starts at the prompt's distance. Returns whether it hit. */
    private static boolean runPast(int frame, int pairedFrame, int move, int promptDistance) {
        LevelScreen scene = PHONE.scene;
        FidoPlayer hero = PHONE.hero;
        hero.state = 0;
        hero.frame = 0;
        // Not in a move. The other vehicle and all coins are off, so only this obstacle meets the
        // hero.
        hero.active = false;
        scene.vehicles[1].active = false;
        for (int i = 0; i < 4; i++) {
            scene.coins[i].active = false;
        }
        ObstacleSprite obstacle = scene.vehicles[0];
        // Starts at x 130, right of the 128 px screen. It is paired only when a paired frame is
        // given.
        obstacle.setPlacement(130, frame, pairedFrame, pairedFrame >= 0);
        boolean hit = false;
        // At most 60 updates, ending early once the obstacle is gone.
        for (int i = 0; i < 60 && obstacle.active; i++) {
            hero.update();
            obstacle.update(0);
            hit |= hero.state == 4;
            if (move != 0 && hero.state == 0 && !hero.active && obstacle.posX - hero.x < promptDistance) {
                hero.state = (byte) move;
                // A leap starts at frame 12. Jump and roll start at frame 0.
                hero.frame = (byte) (move == 2 ? 12 : 0);
                hero.active = true;
            }
        }
        obstacle.active = false;
        return hit;
    }

    @Test
    public void idleIsHitAndThePromptedMoveClears() {
        LevelScreen scene = PHONE.scene;
        scene.menuOpen = true;
        // frame, paired frame, the move its prompt's key starts (2 leap, 1 jump, 3 roll), prompt distance
        int[][] kinds = {{0, -1, 2, 34}, {1, -1, 1, 43}, {2, -1, 1, 43}, {3, -1, 1, 43}, {1, 4, 3, 32}};
        for (byte world = 0; world < 3; world++) {
            // Each world's images are loaded afresh before its obstacles run.
            scene.unloadImages();
            scene.loadEnvironment(world);
            PHONE.canvas.gameState = 9;
            for (int[] kind : kinds) {
                String name = "world " + world + " frame " + kind[0] + "/" + kind[1];
                assertTrue(name, runPast(kind[0], kind[1], 0, 0));
                assertFalse(name, runPast(kind[0], kind[1], kind[2], kind[3]));
            }
        }
        // Clears prompts raised on the way, so later code starts with none showing.
        scene.leapPrompt = scene.jumpPrompt = scene.rollPrompt = false;
        scene.menuOpen = false;
    }
}
