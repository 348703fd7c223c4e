/*
 * Walks the in-game menu. OK opens it on row 0 and OK there resumes. 2 from the top wraps to row
 * 3, whose 5 opens a page (state 10) that back leaves for the open menu. One row up, OK asks a
 * question (state 14), and back also returns to the menu. Finally, a row asking the same question
 * is answered with OK: the main list (state 3) with the score cleared.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class InGameMenuTest {

    @Test
    public void resumeHelpAndMainMenuWithItsQuestion() {
        Phone phone = Phone.bootToLevelOne(false);
        LevelScreen scene = phone.scene;
        phone.press(Phone.OK);
        assertTrue(scene.menuOpen);
        assertEquals(0, scene.menuIndex);
        phone.paint();
        phone.press(Phone.OK);
        assertFalse(scene.menuOpen);

        phone.press(Phone.OK);
        // From row 0, 2 wraps to the last row, 3.
        phone.press('2');
        assertEquals(3, scene.menuIndex);
        phone.press('5');
        assertEquals(10, phone.canvas.gameState);
        phone.paint();
        phone.press(Phone.BACK);
        assertEquals(9, phone.canvas.gameState);
        assertTrue(scene.menuOpen);

        phone.press('2');
        phone.press(Phone.OK);
        assertEquals(14, phone.canvas.gameState);
        phone.paint();
        phone.press(Phone.BACK);
        assertEquals(9, phone.canvas.gameState);
        assertTrue(scene.menuOpen);

        scene.score = 55;
        phone.press('8');
        phone.press('8');
        phone.press(Phone.OK);
        assertEquals(14, phone.canvas.gameState);
        // The second OK answers yes.
        phone.press(Phone.OK);
        assertEquals(3, phone.canvas.gameState);
        assertEquals(0, scene.score);
        assertFalse(scene.menuOpen);
    }
}
