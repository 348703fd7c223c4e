/*
 * Drives TextInput with raw key codes. It covers multi-tap cycling and wrap, new letters after a
 * different key or after 15 ticks, the five-letter cap, and delete with key 12. It also checks
 * that OK with key 11 saves a name to table 1 only from three letters up.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TextInputTest {

    /**
     * Shared by every test in the class; the OK test writes to its canvas, scene mode and score
     * store.
     */
    private static final Phone PHONE = Phone.boot();

    /**
     * Builds a fresh TextInput on the shared canvas and feeds it the keys in order, with no tick
     * in between.
     */
    private static TextInput type(int... keys) {
        TextInput input = new TextInput(PHONE.canvas);
        for (int key : keys) {
            input.handleKey(key);
        }
        return input;
    }

    @Test
    public void tapsCycleAndWrapANewKeyOrAPauseStartsANewLetter() {
        // Key 2 cycles A, B, C and wraps to A on the fourth tap; key 7 cycles P, Q, R, S and wraps
        // on the fifth.
        assertEquals("C", type(2, 2, 2).entry.toString());
        assertEquals("A", type(2, 2, 2, 2).entry.toString());
        assertEquals("S", type(7, 7, 7, 7).entry.toString());
        assertEquals("P", type(7, 7, 7, 7, 7).entry.toString());
        assertEquals("AD", type(2, 3).entry.toString());
        TextInput input = type(2);
        // 15 ticks count as a pause, so the next 2 starts a second A.
        for (int i = 0; i < 15; i++) {
            input.tick();
        }
        input.handleKey(2);
        assertEquals("AA", input.entry.toString());
        // Keys 0, 1, 35 and 42 add no letter, so only the 2 shows.
        assertEquals("A", type(0, 1, 2, 35, 42).entry.toString());
    }

    @Test
    public void atMostFiveLettersAndDeleteRemovesTheLast() {
        // Seven different keys, but only the first five letters are kept.
        assertEquals("ADGJM", type(2, 3, 4, 5, 6, 7, 8).entry.toString());
        assertEquals("AD", type(2, 3, 4, 12).entry.toString());
        // Delete on an empty entry leaves it empty.
        assertEquals("", type(12, 12).entry.toString());
        assertEquals("AG", type(2, 3, 12, 4).entry.toString());
    }

    @Test
    public void okSavesNothingBelowThreeLetters() {
        PHONE.scene.mode = 0;
        PHONE.canvas.textInput = type(2, 3);
        PHONE.canvas.gameState = 16;
        // Key 11 with only two letters keeps state 16 and saves nothing.
        PHONE.canvas.textInput.handleKey(11);
        assertEquals(16, PHONE.canvas.gameState);
        assertNull(PHONE.midlet.state.rankNames1[0]);
        // G makes three letters, so OK saves "ADG" at the top of table 1 and moves to state 6.
        PHONE.canvas.textInput.handleKey(4);
        PHONE.canvas.textInput.handleKey(11);
        assertEquals(6, PHONE.canvas.gameState);
        assertEquals("ADG", PHONE.midlet.state.rankNames1[0]);
    }
}
