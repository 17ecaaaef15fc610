import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The top score table and the unlocked levels, kept in the phone's record store. The table holds
 * six entries: the five rows that Top Score shows and a spare last row, where a new score goes
 * before the table is sorted.
 */
final class ScoreTable {
    private static final String STORE_NAME = "ScoreTable";
    static String[] names = new String[6];
    static int[] scores = new int[6];
    /**
     * 1 at first, since level 1 and the first truck are always open. Winning a level raises it.
     */
    static int unlockedLevels;

    /**
     * Orders both arrays together, highest score first. Equal scores keep their order.
     */
    static void sort(String[] names, int[] scores) {
        for (int i = 1; i < scores.length; i++) {
            for (int j = i; j > 0 && scores[j] > scores[j - 1]; j--) {
                int score = scores[j];
                scores[j] = scores[j - 1];
                scores[j - 1] = score;
                String name = names[j];
                names[j] = names[j - 1];
                names[j - 1] = name;
            }
        }
    }

    /**
     * Called once when the game starts. An empty store gives the defaults: placeholder names,
     * scores 0 and unlockedLevels 1.
     */
    static void load() {
        unlockedLevels = 1;
        for (int i = 0; i < scores.length; i++) {
            names[i] = "---";
            scores[i] = 0;
        }

        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            try {
                if (store.getNumRecords() > 0) {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                    unlockedLevels = in.readInt();
                    for (int i = 0; i < scores.length; i++) {
                        names[i] = in.readUTF();
                        scores[i] = in.readInt();
                    }
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            System.out.println("Score Table Not Loaded " + e);
        }
    }

    static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(unlockedLevels);
            for (int i = 0; i < scores.length; i++) {
                out.writeUTF(names[i]);
                out.writeInt(scores[i]);
            }

            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            try {
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            System.out.println("Score Table Not Saved " + e);
        }
    }
}
