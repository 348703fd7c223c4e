/*
 * On the language list, 2 from the first entry wraps to index 4 and 8 wraps back to 0. Two more 8s
 * choose index 2, and 5 loads its strings and moves to state 2, where entries 7 and 17 are its
 * Spanish texts.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LanguageTest {

    @Test
    public void twoAndEightMoveOverTheLanguagesAndFiveLoadsTheChosenOne() {
        Phone phone = Phone.boot();
        phone.press('2');
        assertEquals(4, phone.canvas.languageIndex);
        phone.press('8');
        assertEquals(0, phone.canvas.languageIndex);
        phone.press('8');
        phone.press('8');
        phone.press('5');
        phone.waitFor(2);
        assertEquals("Historia", GameCanvas.texts[7]);
        assertEquals("¿Activar el sonido?", GameCanvas.texts[17]);
        phone.paint();
    }
}
