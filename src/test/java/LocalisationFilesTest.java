/*
 * For each of the five languages, resets to the language list (state 20) at index 0, moves down to
 * that language and loads it with OK. Then it checks state 2, entry 7 in that language, and that
 * entries 0 to 103 are all non-empty.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LocalisationFilesTest {

    @Test
    public void everyLanguageFillsEveryLineThroughLine103() {
        Phone phone = Phone.boot();
        String[] sevenInEach = {"Story", "Storia", "Historia", "Geschichte", "Histoire"};
        for (int language = 0; language < 5; language++) {
            phone.canvas.gameState = 20;
            phone.canvas.languageIndex = 0;
            for (int i = 0; i < language; i++) {
                phone.press('8');
            }
            phone.press(Phone.OK);
            assertEquals(2, phone.canvas.gameState);
            assertEquals(sevenInEach[language], GameCanvas.texts[7]);
            for (int line = 0; line <= 103; line++) {
                assertTrue(language + ":" + line, GameCanvas.texts[line].length() > 0);
            }
        }
    }
}
