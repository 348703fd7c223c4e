/*
 * Checks that ScoreStore.addScore keeps the best five scores of a table in descending order, and
 * drops a score that only ties the lowest. It also checks that an identical name and score is not
 * stored twice, and that table number 5 leaves tables 1 to 4 unchanged.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ScoreStoreTest {

    @Test
    public void aFullTableKeepsTheBestFiveAndNamesNoDuplicate() {
        ScoreStore store = Phone.boot().midlet.state;
        int[] scores = {40, 10, 50, 30, 20};
        for (int i = 0; i < 5; i++) {
            store.addScore("P" + i, scores[i], 2);
        }
        assertArrayEquals(new int[] {50, 40, 30, 20, 10}, store.rankScores2);

        // 10 only ties the last entry, P1, so it is not inserted.
        store.addScore("LOW", 10, 2);
        assertArrayEquals(new int[] {50, 40, 30, 20, 10}, store.rankScores2);
        assertEquals("P1", store.rankNames2[4]);
        // 35 lands between 40 and 30, which pushes the 10 out of the table.
        store.addScore("NEW", 35, 2);
        assertArrayEquals(new int[] {50, 40, 35, 30, 20}, store.rankScores2);
        assertEquals("NEW", store.rankNames2[2]);

        store.addScore("ANN", 60, 3);
        store.addScore("ANN", 60, 3);
        assertEquals("ANN", store.rankNames3[0]);
        assertNull(store.rankNames3[1]);
        // 61 is a new score, so the same name gets another slot; it beats 60, so ANN ends up first
        // and second.
        store.addScore("ANN", 61, 3);
        assertEquals("ANN", store.rankNames3[1]);

        store.addScore("OUT", 99, 5);
        assertEquals(50, store.rankScores2[0]);
        assertEquals(61, store.rankScores3[0]);
        assertNull(store.rankNames1[0]);
        assertNull(store.rankNames4[0]);
    }
}
