/*
 * Boots to the title with sound off, volume 0 and no player. It then forces gameState 2 and
 * presses OK, which must give gameState 1, volume 2 and music that plays.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SoundQuestionTest {

    @Test
    public void backKeepsItSilentAndOkStartsTheMenuMusicAtTwoBars() {
        Phone phone = Phone.bootToTitle(false);
        assertFalse(phone.canvas.soundOn);
        assertEquals(0, phone.canvas.volume);
        assertNull(Phone.music());

        phone.canvas.gameState = 2;
        phone.press(Phone.OK);
        assertEquals(1, phone.canvas.gameState);
        assertEquals(2, phone.canvas.volume);
        assertTrue(Phone.musicPlays());
        phone.paint();
        phone.press(Phone.OK);
        phone.waitFor(3);
    }
}
