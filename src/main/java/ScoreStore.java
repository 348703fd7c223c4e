/**
 * Keeps game progress and four top-five score lists in record 1 of the record store named FIDO,
 * through a single shared instance. getInstance builds it once and the constructor loads the
 * record. addScore picks a list, insertScore places the entry, storeList records the new count,
 * and save rewrites the whole record. Each list is a pair of parallel arrays in which the first
 * null name ends the entries, and load and save must keep the same field order or every later
 * value is misread.
 */
public final class ScoreStore {

    private static ScoreStore instance = null;

    /**
     * Entry count of list 1, written to disk as an int but kept as a byte; the next three fields
     * do the same for lists 2 to 4.
     */
    private byte firstCount = 0;

    private byte secondCount = 0;

    private byte thirdCount = 0;
    
    private byte fourthCount = 0;

    /**
     * Name and score arrays with the same suffix are parallel: index i of one belongs with index i
     * of the other.
     */
    public String[] rankNames1 = new String[5];

    public String[] rankNames2 = new String[5];

    public String[] rankNames3 = new String[5];
    
    public String[] rankNames4 = new String[5];

    public int[] rankScores1 = new int[5];

    public int[] rankScores2 = new int[5];

    public int[] rankScores3 = new int[5];
    
    public int[] rankScores4 = new int[5];

    public boolean continueHidden = true;

    public byte level = 1;

    public int totalPoints = 0;

    public int distance = 0;

    public byte levelIndex = 0;

    public byte environment = 0;

    public int energy = 0;

    public byte unlockedWorld = 0;

    /**
     * Synchronized so two threads cannot each build an instance; a failed load throws and leaves
     * instance null, so the next call tries again.
     */
    public static synchronized ScoreStore getInstance(javax.microedition.midlet.MIDlet context) throws java.io.IOException, javax.microedition.rms.RecordStoreException {
        if (instance == null) {
            instance = new ScoreStore(context);
        }
        return instance;
    }

    private ScoreStore(javax.microedition.midlet.MIDlet context) throws java.io.IOException, javax.microedition.rms.RecordStoreException {
        load();
    }

    public final synchronized void load() throws java.io.IOException, javax.microedition.rms.RecordStoreException {
        javax.microedition.rms.RecordStore store = null;
        byte[] data = null;
        java.io.DataInputStream in = null;
        try {
            // Opened with create set to true, so the first run makes the store.
            store = javax.microedition.rms.RecordStore.openRecordStore("FIDO", true);
            // A brand-new store gets an empty record 1, which save later overwrites with
            // setRecord; until then the fields keep their defaults.
            if (store.getNumRecords() == 0) {
                store.addRecord(null, 0, 0);
            } else {
                // An empty record returns no data under MIDP, so the fields keep their defaults
                // until the first save has written the record.
                if ((data = store.getRecord(1)) != null) {
                    in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(data));
                    // Reads the options and entries in a fixed order
                    continueHidden = in.readBoolean();
                    level = in.readByte();
                    totalPoints = in.readInt();
                    distance = in.readInt();
                    levelIndex = in.readByte();
                    environment = in.readByte();
                    energy = in.readInt();
                    unlockedWorld = in.readByte();
                    byte i = 0;
                    // The counts say how many name and score pairs follow for each list, and the
                    // entries of the four lists come back to back in list order.
                    firstCount = (byte) in.readInt();
                    secondCount = (byte) in.readInt();
                    thirdCount = (byte) in.readInt();
                    fourthCount = (byte) in.readInt();
                    for (i = 0; i < firstCount; i++) {
                        rankNames1[i] = in.readUTF();
                        rankScores1[i] = in.readInt();
                    }
                    // After loading, each list is sorted lowest score first.
                    sortRankList1();
                    for (i = 0; i < secondCount; i++) {
                        rankNames2[i] = in.readUTF();
                        rankScores2[i] = in.readInt();
                    }
                    sortRankList2();
                    for (i = 0; i < thirdCount; i++) {
                        rankNames3[i] = in.readUTF();
                        rankScores3[i] = in.readInt();
                    }
                    sortRankList3();
                    for (i = 0; i < fourthCount; i++) {
                        rankNames4[i] = in.readUTF();
                        rankScores4[i] = in.readInt();
                    }
                    sortRankList4();
                }
            }
        } finally {
            // Closing errors are ignored so they cannot replace an exception from the read.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                }
            }
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Counts leading non-null names, stopping at 5 so index 5 is never read, then exchange-sorts
     * that many entries by ascending score, swapping names along with scores; scores 50, 20, 80
     * become 20, 50, 80. The other three sort methods do the same for their own lists.
     */
    private void sortRankList1() {
        byte count = 0;
        while (rankNames1[count] != null) {
            count++;
            if (count == 5) {
                break;
            }
        }
        byte i, j;
        for (i = 0; i < count - 1; i++) {
            for (j = (byte) (i + 1); j < count; j++) {
                if (rankScores1[j] < rankScores1[i]) {
                    int tempScore = rankScores1[i];
                    rankScores1[i] = rankScores1[j];
                    rankScores1[j] = tempScore;
                    String tempName = rankNames1[i];
                    rankNames1[i] = rankNames1[j];
                    rankNames1[j] = tempName;
                }
            }
        }
    }

    private void sortRankList2() {
        byte count = 0;
        while (rankNames2[count] != null) {
            count++;
            if (count == 5) {
                break;
            }
        }
        byte i, j;
        for (i = 0; i < count - 1; i++) {
            for (j = (byte) (i + 1); j < count; j++) {
                if (rankScores2[j] < rankScores2[i]) {
                    int tempScore = rankScores2[i];
                    rankScores2[i] = rankScores2[j];
                    rankScores2[j] = tempScore;
                    String tempName = rankNames2[i];
                    rankNames2[i] = rankNames2[j];
                    rankNames2[j] = tempName;
                }
            }
        }
    }

    private void sortRankList3() {
        byte count = 0;
        while (rankNames3[count] != null) {
            count++;
            if (count == 5) {
                break;
            }
        }
        byte i, j;
        for (i = 0; i < count - 1; i++) {
            for (j = (byte) (i + 1); j < count; j++) {
                if (rankScores3[j] < rankScores3[i]) {
                    int tempScore = rankScores3[i];
                    rankScores3[i] = rankScores3[j];
                    rankScores3[j] = tempScore;
                    String tempName = rankNames3[i];
                    rankNames3[i] = rankNames3[j];
                    rankNames3[j] = tempName;
                }
            }
        }
    }

    private void sortRankList4() {
        byte count = 0;
        while (rankNames4[count] != null) {
            count++;
            if (count == 5) {
                break;
            }
        }
        byte i, j;
        for (i = 0; i < count - 1; i++) {
            for (j = (byte) (i + 1); j < count; j++) {
                if (rankScores4[j] < rankScores4[i]) {
                    int tempScore = rankScores4[i];
                    rankScores4[i] = rankScores4[j];
                    rankScores4[j] = tempScore;
                    String tempName = rankNames4[i];
                    rankNames4[i] = rankNames4[j];
                    rankNames4[j] = tempName;
                }
            }
        }
    }

    /**
     * Only non-null entries are written after the counts, so each count must match its number of
     * non-null names or load reads the wrong number of pairs.
     */
    public final synchronized void save() throws java.io.IOException, javax.microedition.rms.RecordStoreException {
        javax.microedition.rms.RecordStore store = null;
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bos);
        try {
            // Writes the options and entries in a fixed order
            out.writeBoolean(continueHidden);
            out.writeByte(level);
            out.writeInt(totalPoints);
            out.writeInt(distance);
            out.writeByte(levelIndex);
            out.writeByte(environment);
            out.writeInt(energy);
            out.writeByte(unlockedWorld);
            byte i = 0;
            out.writeInt(firstCount);
            out.writeInt(secondCount);
            out.writeInt(thirdCount);
            out.writeInt(fourthCount);
            for (i = 0; i < 5; i++) {
                if (rankNames1[i] != null) {
                    out.writeUTF(rankNames1[i]);
                    out.writeInt(rankScores1[i]);
                }
            }
            for (i = 0; i < 5; i++) {
                if (rankNames2[i] != null) {
                    out.writeUTF(rankNames2[i]);
                    out.writeInt(rankScores2[i]);
                }
            }
            for (i = 0; i < 5; i++) {
                if (rankNames3[i] != null) {
                    out.writeUTF(rankNames3[i]);
                    out.writeInt(rankScores3[i]);
                }
            }
            for (i = 0; i < 5; i++) {
                if (rankNames4[i] != null) {
                    out.writeUTF(rankNames4[i]);
                    out.writeInt(rankScores4[i]);
                }
            }
            byte[] data = bos.toByteArray();
            // Opened without create, so it relies on load having made the store and record 1
            // beforehand, which getInstance ensures.
            store = javax.microedition.rms.RecordStore.openRecordStore("FIDO", false);
            // Replaces record 1 in full on each save.
            store.setRecord(1, data, 0, data.length);
        } finally {
            try {
                out.close();
            } catch (Exception ex) {
            }
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Table 1 to 4 selects one of the four lists; any other value leaves all lists unchanged.
     */
    public final synchronized void addScore(String playerName, int score, int table) {
        
        
        // The table number is passed on so that insertScore can pick the matching sort and
        // storeList the matching count.
        if (table == 1) {
            insertScore(playerName, score, rankNames1, rankScores1, table);
        } else if (table == 2) {
            insertScore(playerName, score, rankNames2, rankScores2, table);
        } else if (table == 3) {
            insertScore(playerName, score, rankNames3, rankScores3, table);
        } else if (table == 4) {
            insertScore(playerName, score, rankNames4, rankScores4, table);
        }
    }

    /**
     * Works in place on the arrays of the chosen list.
     */
    private synchronized void insertScore(String playerName, int score, String[] names, int[] scores, int table) {
        
        
        // Counts entries up to the first null name, at most 5.
        byte count = 0;
        while (names[count] != null) {
            count++;
            if (count == 5) {
                break;
            }
        }
        
        
        // Sorting lowest first puts the weakest score at index 0, which the full-list case below
        // replaces.
        if (table == 1) {
            sortRankList1();
        } else if (table == 2) {
            sortRankList2();
        } else if (table == 3) {
            sortRankList3();
        } else if (table == 4) {
            sortRankList4();
        }
        boolean duplicate = false;
        // A full list takes the new score only if it beats the lowest: with 10, 20, 30, 40, 50, a
        // score of 25 replaces 10 and a score of 10 changes nothing. A list with room appends the
        // entry unless the same name with the same score is already present; the duplicate test is
        // not made when the list is full.
        if ((count == 5) && (score > scores[0])) {
            names[0] = playerName;
            scores[0] = score;
        } else if (count < 5) {
            for (byte i = 0; i < 5; i++) {
                if ((names[i] != null) && (names[i].equals(playerName)) && (scores[i] == score)) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                names[count] = playerName;
                scores[count] = score;
            }
        }
        // Recounted because the append above may have added an entry.
        count = 0;
        while (names[count] != null) {
            count++;
            if (count == 5) {
                break;
            }
        }
        byte a, b;
        // Sorted again highest first, so after an insert the list runs from best to worst, e.g.
        // 20, 25, 30, 40, 50 becomes 50, 40, 30, 25, 20; a freshly loaded list stays lowest first
        // until its next insert.
        for (a = 0; a < count - 1; a++) {
            for (b = (byte) (a + 1); b < count; b++) {
                if (scores[b] > scores[a]) {
                    int tmpS = scores[a];
                    scores[a] = scores[b];
                    scores[b] = tmpS;
                    String tmpN = names[a];
                    names[a] = names[b];
                    names[b] = tmpN;
                }
            }
        }
        // Save errors are swallowed, so the lists in memory change even when the record is not
        // written.
        storeList(names, scores, count, table);
        try {
            save();
        } catch (Exception ex) {
        }
    }

    /**
     * The arrays passed in are the list's own, so the assignments keep the same objects; the step
     * that matters is storing size as the count that save writes.
     */
    private void storeList(String[] names, int[] scores, byte size, int table) {
        
        
        if (table == 1) {
            rankNames1 = names;
            rankScores1 = scores;
            firstCount = size;
        } else if (table == 2) {
            rankNames2 = names;
            rankScores2 = scores;
            secondCount = size;
        } else if (table == 3) {
            rankNames3 = names;
            rankScores3 = scores;
            thirdCount = size;
        } else if (table == 4) {
            rankNames4 = names;
            rankScores4 = scores;
            fourthCount = size;
        }
    }
}
