/*
 * With sound on, showing another screen in the middle of a level opens the in-game menu and stops
 * the music. Showing the canvas again restarts the music, still in the level state.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class HideShowTest {

    @Test
    public void leavingMidLevelOpensTheMenuAndStopsTheMusicComingBackResumesIt() {
        Phone phone = Phone.bootToLevelOne(true);
        assertTrue(Phone.musicPlays());
        phone.midlet.display.setCurrent(new Form("call"));
        // Hiding is handled asynchronously, so this polls until the music has stopped.
        phone.waitUntil(() -> !Phone.musicPlays());
        assertTrue(phone.scene.menuOpen);
        assertFalse(Phone.musicPlays());

        phone.midlet.display.setCurrent(phone.canvas);
        phone.waitUntil(Phone::musicPlays);
        assertTrue(Phone.musicPlays());
        assertEquals(9, phone.canvas.gameState);
    }
}
