/*
 * Fills the story table with three names, then opens it from the high-score menus and reads the
 * rows it shows by reflection. Then it opens an endless world's table, which is empty.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class HighScoresTest {

    @Test
    public void theStoryTableShowsSortedHighToLowAndAnEmptyWorldShowsNoScores() throws Exception {
        Phone phone = Phone.bootToMainList(false);
        ScoreStore store = phone.midlet.state;
        store.addScore("ANN", 50, 1);
        store.addScore("BEN", 90, 1);
        store.addScore("CAT", 70, 1);
        // BEN, stored first with 90, is cut to 10, so the shown order CAT, ANN, BEN proves the
        // table is sorted when shown, not taken in stored order.
        store.rankScores1[0] = 10;

        phone.choose(2, 11);
        phone.choose(0, 6);
        phone.paint();
        assertArrayEquals(new String[] {"CAT", "ANN", "BEN", null, null}, (String[]) shown(phone, "scoreNames"));
        assertArrayEquals(new int[] {70, 50, 10, 0, 0}, (int[]) shown(phone, "scoreValues"));

        phone.press(Phone.BACK);
        phone.waitFor(11);
        phone.waitUntil(() -> !phone.canvas.menu.scrolling);
        // Row 1 leads to the endless world list, state 15; its row 0 table has no scores.
        phone.choose(1, 15);
        phone.choose(0, 6);
        phone.paint();
        assertNull(((String[]) shown(phone, "scoreNames"))[0]);
    }

    private static Object shown(Phone phone, String name) throws Exception {
        Field field = MenuScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(phone.canvas.menu);
    }
}
