import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void bootsToTheLanguageListWithItsScoreStoreLoaded() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "GameMidlet"});
        GameMidlet midlet = (GameMidlet) org.microemu.MIDletBridge.getCurrentMIDlet();
        long end = System.currentTimeMillis() + 10000;
        while (midlet.canvas.gameState != 20 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(20, midlet.canvas.gameState);
        assertNotNull(midlet.state);
    }
}
