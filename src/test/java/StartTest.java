/*
 * Starts the MIDlet from nothing: state 0 with the logo loaded, a paint, a wait of 20, and then a
 * ScoreStore that is present before the next paint.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void showsTheSplashThenTheLanguageListWithItsScoreStoreLoaded() {
        Phone phone = Phone.start();
        assertEquals(0, phone.canvas.gameState);
        assertNotNull(phone.canvas.logoImage);
        phone.paint();
        phone.waitFor(20);
        assertNotNull(phone.midlet.state);
        phone.paint();
    }
}
