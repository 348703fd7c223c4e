/*
 * Fills all four score tables and the progress fields of one ScoreStore, saves it, and checks that
 * the "FIDO" record store now exists. It then builds a second ScoreStore with the constructor that
 * takes a MIDlet, as a restart would. It checks that every progress field and the first two names
 * of each table come back as written.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Constructor;
import java.util.Arrays;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SavedDataTest {

    @Test
    public void progressWorldsAndTheFourTablesSurviveARestart() throws Exception {
        Phone phone = Phone.boot();
        ScoreStore store = phone.midlet.state;
        for (int table = 1; table <= 4; table++) {
            // Table t gets the scores 10*t and 20*t, so table 4 holds 40 and 80.
            store.addScore("T" + table + "A", 10 * table, table);
            store.addScore("T" + table + "B", 20 * table, table);
        }
        store.continueHidden = false;
        store.level = 9;
        store.totalPoints = 640;
        store.distance = 600;
        store.levelIndex = 9;
        store.environment = 1;
        store.energy = 70;
        store.unlockedWorld = 2;
        store.save();
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("FIDO"));

        // What a restarted MIDlet reads: a new store loaded from the record.
        Constructor<ScoreStore> restart = ScoreStore.class.getDeclaredConstructor(MIDlet.class);
        // The constructor is looked up with getDeclaredConstructor, and setAccessible lets the
        // call through even if it is not public.
        restart.setAccessible(true);
        ScoreStore again = restart.newInstance(phone.midlet);
        assertFalse(again.continueHidden);
        assertEquals(9, again.level);
        assertEquals(640, again.totalPoints);
        assertEquals(600, again.distance);
        assertEquals(9, again.levelIndex);
        assertEquals(1, again.environment);
        assertEquals(70, again.energy);
        assertEquals(2, again.unlockedWorld);
        // Only the first two slots are compared, since each table got just two entries.
        assertEquals(Arrays.asList("T1A", "T1B"), Arrays.asList(again.rankNames1).subList(0, 2));
        assertEquals(Arrays.asList("T4A", "T4B"), Arrays.asList(again.rankNames4).subList(0, 2));
        // Table 4 must hold 80 in its second slot after the reload.
        assertEquals(80, again.rankScores4[1]);
        assertEquals(Arrays.asList("T2A", "T2B"), Arrays.asList(again.rankNames2).subList(0, 2));
        assertEquals(Arrays.asList("T3A", "T3B"), Arrays.asList(again.rankNames3).subList(0, 2));
    }
}
