/*
 * Opens the world list with only world 0 unlocked and checks that the 8 and 2 keys never select a
 * locked row. It paints the screen and checks for a lock on each row by reading one pixel. After
 * unlockedWorld is set to 1, selection wraps between rows 0 and 1 only.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class WorldListTest {

    /**
     * Samples the pixel at x 53, y 57 + 20*row, so row 2 is y 97. A lock is shown if its RGB, with
     * alpha masked off, equals 0x969696.
     */
    private static boolean lockShown(Image screen, int row) {
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 53, 57 + 20 * row, 1, 1);
        return (pixel[0] & 0xFFFFFF) == 0x969696;
    }

    @Test
    public void worldsPastTheUnlockedOneShowALockAndCannotBeSelected() {
        Phone phone = Phone.bootToMainList(false);
        phone.choose(1, 11);
        phone.choose(1, 15);
        ScoreStore store = phone.midlet.state;
        assertEquals(0, store.unlockedWorld);
        // With only world 0 unlocked, neither 8 nor 2 moves the selection off row 0.
        phone.press('8');
        assertEquals(0, phone.canvas.menu.selectedIndex);
        phone.press('2');
        assertEquals(0, phone.canvas.menu.selectedIndex);
        Image screen = phone.paint();
        assertFalse(lockShown(screen, 0));
        assertTrue(lockShown(screen, 1));
        assertTrue(lockShown(screen, 2));

        store.unlockedWorld = 1;
        // Now 8 reaches row 1, a second 8 wraps back to 0 past the locked row 2, and 2 from row 0
        // wraps up to row 1.
        phone.press('8');
        assertEquals(1, phone.canvas.menu.selectedIndex);
        phone.press('8');
        assertEquals(0, phone.canvas.menu.selectedIndex);
        phone.press('2');
        assertEquals(1, phone.canvas.menu.selectedIndex);
        screen = phone.paint();
        assertFalse(lockShown(screen, 1));
        assertTrue(lockShown(screen, 2));
    }
}
