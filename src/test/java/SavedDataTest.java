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
            store.addScore("T" + table + "A", 10 * table, table);
            store.addScore("T" + table + "B", 20 * table, table);
        }
        store.musicOn = false;
        store.level = 9;
        store.totalPoints = 640;
        store.bestTime = 600;
        store.lastMode = 9;
        store.lastSlot = 1;
        store.sessionCount = 70;
        store.versionFlag = 2;
        store.save();
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("FIDO"));

        // What a restarted MIDlet reads: a new store loaded from the record.
        Constructor<ScoreStore> restart = ScoreStore.class.getDeclaredConstructor(MIDlet.class);
        restart.setAccessible(true);
        ScoreStore again = restart.newInstance(phone.midlet);
        assertFalse(again.musicOn);
        assertEquals(9, again.level);
        assertEquals(640, again.totalPoints);
        assertEquals(600, again.bestTime);
        assertEquals(9, again.lastMode);
        assertEquals(1, again.lastSlot);
        assertEquals(70, again.sessionCount);
        assertEquals(2, again.versionFlag);
        assertEquals(Arrays.asList("T1A", "T1B"), Arrays.asList(again.rankNames1).subList(0, 2));
        assertEquals(Arrays.asList("T4A", "T4B"), Arrays.asList(again.rankNames4).subList(0, 2));
        assertEquals(80, again.rankScores4[1]);
        assertEquals(Arrays.asList("T2A", "T2B"), Arrays.asList(again.rankNames2).subList(0, 2));
        assertEquals(Arrays.asList("T3A", "T3B"), Arrays.asList(again.rankNames3).subList(0, 2));
    }
}
