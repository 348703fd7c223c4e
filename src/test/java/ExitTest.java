/*
 * On the main list, back asks whether to exit (state 8), and back again returns to the list (state
 * 3). A further back asks again, and OK ends the MIDlet, seen when the emulator's bridge no longer
 * reports it as current.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {

    @Test
    public void backAsksAndOkEndsTheMidlet() {
        Phone phone = Phone.bootToMainList(false);
        phone.press(Phone.BACK);
        assertEquals(8, phone.canvas.gameState);
        phone.paint();
        phone.press(Phone.BACK);
        assertEquals(3, phone.canvas.gameState);
        phone.press(Phone.BACK);
        phone.press(Phone.OK);
        // The MIDlet ends off the test thread, so this polls for up to 20 s.
        phone.waitUntil(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != phone.midlet);
        assertNotSame(phone.midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
    }
}
