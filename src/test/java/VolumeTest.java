/*
 * Starts at the main list with sound on and moves to row 3. There '6' raises the volume to 3 and
 * must swap in a new Player, and '4' lowers it to 0 and stops the music. It then starts a level,
 * where row 1 of the in-game menu changes the volume with the same keys.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class VolumeTest {

    @Test
    public void fourAndSixSetZeroToThreeBarsOnTheVolumeRowAndTheInGameSoundItem() {
        Phone phone = Phone.bootToMainList(true);
        GameCanvas canvas = phone.canvas;
        phone.press('8');
        phone.press('8');
        assertEquals(3, canvas.menu.selectedIndex);
        Player before = Phone.music();
        phone.press('6');
        phone.press('6');
        assertEquals(3, canvas.volume);
        // Changing the volume must give a new Player, not the same one.
        assertNotSame(before, Phone.music());
        assertTrue(Phone.musicPlays());
        phone.paint();
        // Four presses from 3 would pass 0, so the volume must stop at 0.
        for (int i = 0; i < 4; i++) {
            phone.press('4');
        }
        assertEquals(0, canvas.volume);
        assertFalse(Phone.musicPlays());
        phone.paint();

        phone.choose(1, 11);
        phone.choose(0, 10);
        phone.press(Phone.BACK);
        phone.startFromMap();
        phone.press(Phone.OK);
        phone.press('8');
        // In the level, OK and then '8' put scene.menuIndex on row 1, where the 6 and 4 keys
        // change the volume one bar at a time.
        assertEquals(1, phone.scene.menuIndex);
        phone.press('6');
        assertEquals(1, canvas.volume);
        assertTrue(Phone.musicPlays());
        phone.paint();
        phone.press('4');
        assertEquals(0, canvas.volume);
        assertFalse(Phone.musicPlays());
    }
}
