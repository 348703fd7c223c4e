import static org.junit.Assert.*;

import org.junit.Test;

public class MainListTest {

    @Test
    public void rowsWrapOverTheVisibleRowsAndBackAsksToExit() {
        Phone phone = Phone.bootToMainList(false);
        MenuScreen menu = phone.canvas.menu;
        // No story game yet: Continue (row 0) is hidden.
        assertEquals(1, menu.selectedIndex);
        // 2 on row 1 wraps to the last row, 5, and 8 wraps back to 1.
        phone.press('2');
        assertEquals(5, menu.selectedIndex);
        phone.press('8');
        assertEquals(1, menu.selectedIndex);
        phone.paint();

        // Once a story game was started, Continue shows and the rows wrap over 0 to 5.
        phone.midlet.state.continueHidden = false;
        phone.press('2');
        assertEquals(0, menu.selectedIndex);
        phone.press('2');
        assertEquals(5, menu.selectedIndex);
        phone.press('8');
        assertEquals(0, menu.selectedIndex);
        phone.paint();

        phone.press(Phone.BACK);
        // Back on the main list asks to exit, state 8.
        assertEquals(8, phone.canvas.gameState);
        phone.paint();
    }
}
