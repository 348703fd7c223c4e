/*
 * Opens the help list (main list row 4, state 5) and visits its three rows, pages 12, 4 and 13. On
 * each page, 8 scrolls the text one line down and 2 one line up. Back returns to the list with the
 * same row still selected, and a final back returns to the main list with row 4 selected.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class HelpTest {

    @Test
    public void howToPlayControlsAndAboutScrollAndBackReturns() throws Exception {
        Phone phone = Phone.bootToMainList(false);
        phone.choose(4, 5);
        int[] pages = {12, 4, 13};
        for (int row = 0; row < 3; row++) {
            phone.choose(row, pages[row]);
            phone.paint();
            phone.press('8');
            phone.paint();
            assertEquals(1, scrollOffset(phone));
            phone.press('2');
            phone.paint();
            assertEquals(0, scrollOffset(phone));
            phone.press(Phone.BACK);
            phone.waitFor(5);
            // The selection is only checked once the list has stopped sliding.
            phone.waitUntil(() -> !phone.canvas.menu.scrolling);
            assertEquals(row, phone.canvas.menu.selectedIndex);
        }
        phone.press(Phone.BACK);
        phone.waitFor(3);
        assertEquals(4, phone.canvas.menu.selectedIndex);
    }

    /**
     * The help text is drawn by the canvas's sound field, an AudioPlayer, whose private
     * scrollOffset this reads.
     */
    private static int scrollOffset(Phone phone) throws Exception {
        Field field = AudioPlayer.class.getDeclaredField("scrollOffset");
        field.setAccessible(true);
        return field.getInt(phone.canvas.sound);
    }
}
