import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Boots GameMidlet in MicroEmulator's headless mode, in the test's own JVM, and drives it with the
 * key codes a phone sends. One MIDlet a JVM: surefire forks a fresh JVM for every test class.
 */
public final class Phone {
    /**
     * Key codes of the two soft keys.
     */
    public static final int OK = -6, BACK = -7;

    public final GameMidlet midlet;
    public final GameCanvas canvas;
    public final LevelScreen scene;
    public final FidoPlayer hero;

    private Phone(GameMidlet midlet) {
        this.midlet = midlet;
        this.canvas = midlet.canvas;
        this.scene = midlet.canvas.gameScene;
        this.hero = midlet.canvas.hero;
    }

    /** Starts the MIDlet; it shows its splash first. */
    public static Phone start() {
        // The system class loader lets the MIDlet be cast to the test's own GameMidlet class.
        // Record stores live in memory, so every JVM starts with no saved data.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "GameMidlet"});
        return new Phone((GameMidlet) org.microemu.MIDletBridge.getCurrentMIDlet());
    }

    /** Starts the MIDlet and waits for the language list. */
    public static Phone boot() {
        Phone phone = start();
        // State 20 is the language list.
        phone.waitFor(20);
        return phone;
    }

    /** Picks English and answers the sound question: OK for sound, back for silence. */
    public static Phone bootToTitle(boolean sound) {
        Phone phone = boot();
        phone.press('5');
        phone.waitFor(2);
        phone.press(sound ? OK : BACK);
        phone.waitFor(1);
        return phone;
    }

    /** From the title to the main list, its slide finished. */
    public static Phone bootToMainList(boolean sound) {
        Phone phone = bootToTitle(sound);
        phone.press(OK);
        phone.waitFor(3);
        // Waits until the list has stopped sliding, so keys land on a settled list.
        phone.waitUntil(() -> !phone.canvas.menu.scrolling && phone.canvas.menu.slideOffset == 0);
        return phone;
    }

    /** New game, Story, back from the story page, then 5 on the map: level 1 is running. */
    public static Phone bootToLevelOne(boolean sound) {
        Phone phone = bootToMainList(sound);
        phone.choose(1, 11);
        phone.choose(0, 10);
        phone.press(BACK);
        phone.startFromMap();
        return phone;
    }

    /** Waits on the map for the route to be drawn, then presses 5 to play. */
    public void startFromMap() {
        waitFor(18);
        // The route is drawn once ready goes false.
        waitUntil(() -> !scene.ready);
        press('5');
        waitFor(9);
    }

    /** A key press, delivered on the event thread as the phone delivers it. */
    public void press(int code) {
        // Keys go to the same thread that paints, so a key never lands halfway through a paint.
        onEventThread(() -> canvas.keyPressed(code));
    }

    /** Moves down a list to the row and presses OK. */
    public void select(int row) {
        // At most eight presses of 8. The assert fails if the row was never reached.
        for (int i = 0; i < 8 && canvas.menu.selectedIndex != row; i++) {
            press('8');
        }
        assertEquals(row, canvas.menu.selectedIndex);
        press(OK);
    }

    /** Selects the row, then waits for the next list to slide in. */
    public void choose(int row, int nextState) {
        select(row);
        waitFor(nextState);
        waitUntil(() -> !canvas.menu.scrolling && canvas.menu.slideOffset == 0);
    }

    /** Plays on until an obstacle hits the hero, leaves it 10 energy, then plays on: game over. */
    public void loseTheLastEnergy() {
        // Plays without dodging, for up to 20000 steps, until an obstacle puts the hero in the hit
        // state.
        for (int i = 0; i < 20000 && hero.state != 4; i++) {
            step(false);
        }
        // A hit costs 10 energy, so this hit leaves 0 and the level ends in state 22.
        hero.energy = 10;
        for (int i = 0; i < 100 && canvas.gameState == 9; i++) {
            step(false);
        }
        assertEquals(22, canvas.gameState);
    }

    public void waitFor(int state) {
        waitUntil(() -> canvas.gameState == state);
        // waitUntil returns quietly on timeout, so this assert reports a state never reached.
        assertEquals(state, canvas.gameState);
    }

    public void waitUntil(java.util.function.BooleanSupplier condition) {
        // Polls every 10 ms for up to 20 s, then returns whether or not the condition held.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Paints the current screen into an offscreen 128 x 160 image, on the event thread. */
    public Image paint() {
        Image image = Image.createImage(128, 160);
        onEventThread(() -> canvas.paint(image.getGraphics()));
        return image;
    }

    /** Runs the task on the thread that delivers keys and paints, waits for it, rethrows its failure. */
    private void onEventThread(Runnable task) {
        CountDownLatch done = new CountDownLatch(1);
        // An array so the lambda can hand the failure back to this thread.
        Throwable[] failure = new Throwable[1];
        midlet.display.callSerially(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                failure[0] = t;
            } finally {
                done.countDown();
            }
        });
        try {
            // A task that never runs fails here instead of hanging the test.
            assertTrue("event thread timed out", done.await(20, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Runtime exceptions are rethrown as they are. Anything else, Errors too, is wrapped in an
        // AssertionError.
        if (failure[0] instanceof RuntimeException) {
            throw (RuntimeException) failure[0];
        } else if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    /**
     * One pass of the game loop, run by the test rather than waited for: the hero, the scene and a
     * paint. Prompts are answered with their key; with dodge, the hero also clears each obstacle
     * the way its prompt says, at the distance the prompt would show. Returns the key of a prompt
     * that showed, or 0.
     */
    public int step(boolean dodge) {
        hero.update();
        scene.update();
        paint();
        // When several prompts show, leap wins over jump and jump over roll.
        int prompt = scene.leapPrompt ? '8' : scene.jumpPrompt ? '2' : scene.rollPrompt ? '6' : 0;
        if (prompt != 0) {
            press(prompt);
        } else if (dodge && hero.state == 0 && !hero.active) {
            for (int i = 0; i < 2; i++) {
                ObstacleSprite obstacle = scene.vehicles[i];
                int distance = obstacle.posX - hero.x;
                // A paired obstacle is rolled under below 32 px, frame 0 leaped below 34 px and
                // others jumped below 43 px. These are the distances the prompts use.
                if (obstacle.active && obstacle.paired && distance < 32) {
                    press('6');
                } else if (obstacle.active && obstacle.animState == 0 && distance < 34) {
                    press('8');
                } else if (obstacle.active && obstacle.animState > 0 && distance < 43) {
                    press('2');
                }
            }
        }
        return prompt;
    }

    /** Plays on past data tick 44, as a player watches the bonus slider before stopping it. */
    public void watchSlider() {
        // Steps, for at most 100, while the tick stays at 44.
        for (int i = 0; i < 100 && scene.tick == 44; i++) {
            step(true);
        }
    }

    /** Stops the bonus slider with 5 and paints until it has paid. */
    public void stopSlider() {
        press('5');
        // At most 40 paints, until the slider stops running.
        for (int i = 0; i < 40 && scene.running; i++) {
            paint();
        }
    }

    public static Player music() {
        return MusicPlayer.player;
    }

    /** Whether a track plays; MusicPlayer.play leaves the player null while it opens the next. */
    public static boolean musicPlays() {
        // Read once, since play can null the field between the check and getState.
        Player player = MusicPlayer.player;
        return player != null && player.getState() == Player.STARTED;
    }
}
