/*
 * Loses the last energy, opens name entry with back, spells a name with multi-tap keys and saves
 * it with OK. It then checks the name and score in the story table and the screen, state 6. A
 * second entry after an endless run in world 2 must go to table 4 only, leaving the story table's
 * second row and table 2 empty.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class NameEntryTest {

    @Test
    public void okSavesTheNameToTheStoryOrTheWorldsEndlessTableAndShowsIt() {
        Phone phone = Phone.bootToLevelOne(false);
        phone.loseTheLastEnergy();
        phone.press(Phone.BACK);
        assertEquals(16, phone.canvas.gameState);
        int score = phone.scene.score;
        // 22 gives B, 666 O, 7 P and 22 B; the back that follows deletes the last B, leaving BOP.
        for (char key : "22666722".toCharArray()) {
            phone.press(key);
        }
        phone.press(Phone.BACK);
        assertEquals("BOP", phone.canvas.textInput.entry.toString());
        phone.paint();
        phone.press(Phone.OK);
        assertEquals(6, phone.canvas.gameState);
        ScoreStore store = phone.midlet.state;
        assertEquals("BOP", store.rankNames1[0]);
        assertEquals(score, store.rankScores1[0]);
        phone.paint();

        // After an endless run in the water the name goes to that world's table, 4.
        phone.scene.mode = 1;
        phone.scene.environment = 2;
        phone.scene.score = 77;
        // A fresh TextInput clears the previous name.
        phone.canvas.textInput = new TextInput(phone.canvas);
        phone.canvas.gameState = 16;
        for (char key : "999".toCharArray()) {
            phone.press(key);
        }
        // A different key commits the pending letter: 999 gives Y, then 3 gives D and 2 gives A.
        phone.press('3');
        phone.press('2');
        phone.press(Phone.OK);
        assertEquals(6, phone.canvas.gameState);
        assertEquals("YDA", store.rankNames4[0]);
        assertEquals(77, store.rankScores4[0]);
        assertNull(store.rankNames1[1]);
        assertTrue(Arrays.asList(store.rankNames2).stream().allMatch(n -> n == null));
    }
}
