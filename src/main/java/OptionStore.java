/*
 * Keeps the player's progress and options in memory and persists them as one record in a MIDP
 * record store. getInstance creates one shared copy. Its constructor opens the store, loads record
 * 1 into the fields (or writes the defaults when the store is empty) and closes it again. Most
 * setters change fields only. save serialises every field in a fixed order and writes it back,
 * reopening the store if needed and closing it afterwards.
 */
import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class OptionStore {
    private int points = 100;
   private int stage = 0;
   private static OptionStore instance;
   /**
    * Five best scores, kept highest first by updateRanking.
    */
   private int[] ranking = new int[5];
   /**
    * One item type per slot, with -1 meaning empty; setSlots refills it in vector order.
    */
   private int[] slots = new int[]{7, -1, -1, -1, -1};
   private int difficulty = 0;
   /**
    * Three option values; index 0 is the sound flag, where 0 means on, so sound starts enabled.
    */
   private int[] settings = new int[]{0, 1, 0};
    /**
     * Three layouts of 30 cells shared by all instances; saveBoard writes each cell as an
     * occupant's rank or -1 for empty, and all 90 cells are persisted with the other fields.
     */
    public static byte[][] boardLayouts = new byte[][]{
       new byte[]{3, 11, 7, 5, 6, 4, -1, 11, -1, 2, 2, 6, -1, 7, 8, 5, -1, 10, -1, 10, 8, 1, 11, 9, 9, 1, 0, 1, 10, 9},
       new byte[]{3, 11, 7, 5, 6, 4, -1, 11, -1, 2, 2, 6, -1, 7, 8, 5, -1, 10, -1, 10, 8, 1, 11, 9, 9, 1, 0, 1, 10, 9},
       new byte[]{3, 11, 7, 5, 6, 4, -1, 11, -1, 2, 2, 6, -1, 7, 8, 5, -1, 10, -1, 10, 8, 1, 11, 9, 9, 1, 0, 1, 10, 9}
   };
   private boolean firstRun = true;
    private RecordStore store = null;
    private String storeName = "aksdjfsakdak";

    public OptionStore() {
       this.storeName = "battle_abcd_1234_rms";
       openStore();
        // loadOptions leaves the store open when it finds data, so it is closed here. On an empty
        // store save has already closed it, and closeStore then does nothing.
        loadOptions();
        closeStore();
    }

    public final int getPoints() {
        return this.points;
    }

    public final int getStage() {
        return this.stage;
    }

    public final boolean isSoundOn() {
        if (getSetting(0) != 0) {
            return false;
        }
       return true;
    }

    public final int[] getSlots() {
        return this.slots;
    }

    public final int[] getRanking() {
        return this.ranking;
    }

    private void loadOptions() {
        if (this.store == null) {
            openStore();
        }
        try {
            // A fresh store has no records, so the current defaults are written instead of read.
            if (this.store.getNumRecords() == 0) {
                save();
                return;
            }
            PacketReader packetReader = new PacketReader();
            packetReader.command = 9992;
            byte[] bArr = null;
            try {
                bArr = this.store.getRecord(1);
            } catch (InvalidRecordIDException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
            packetReader.receive(new ByteArrayInputStream(bArr));
            // save writes this flag with writeBoolean, so a stored 1 reads back as true.
            this.firstRun = packetReader.readByte() == 1;
            this.stage = packetReader.readInt();
            this.points = packetReader.readInt();
            this.difficulty = packetReader.readInt();
            for (int i = 0; i < this.ranking.length; i++) {
                this.ranking[i] = packetReader.readInt();
            }
            for (int i = 0; i < this.slots.length; i++) {
                this.slots[i] = packetReader.readInt();
            }
            for (int i = 0; i < this.settings.length; i++) {
                this.settings[i] = packetReader.readInt();
            }
            // Each cell was stored as an int and is cast back to a byte, so -1 survives the round
            // trip.
            for (int i = 0; i < boardLayouts.length; i++) {
                for (int j = 0; j < boardLayouts[i].length; j++) {
                    boardLayouts[i][j] = (byte) packetReader.readInt();
                }
            }
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields are written in exactly the order loadOptions reads them. Adding or reordering a field
     * here needs the same change there, or stored data loads into the wrong fields.
     */
    public final void save() {
        DataWriter dataWriter = new DataWriter();
        dataWriter.command = 9992;
        dataWriter.writeBoolean(this.firstRun);
        dataWriter.writeInt(this.stage);
        dataWriter.writeInt(this.points);
        dataWriter.writeInt(this.difficulty);
        for (int score : this.ranking) {
            dataWriter.writeInt(score);
        }
        for (int slot : this.slots) {
            dataWriter.writeInt(slot);
        }
        for (int setting : this.settings) {
            dataWriter.writeInt(setting);
        }
        for (byte[] layout : boardLayouts) {
            for (byte b : layout) {
                dataWriter.writeInt(b);
            }
        }
        byte[] bytes = dataWriter.toBytes();
        try {
            if (this.store == null) {
                openStore();
            }
            // The first write creates record 1 with addRecord and later saves overwrite it, so the
            // store keeps a single record.
            if (this.store.getNumRecords() == 0) {
                this.store.addRecord(bytes, 0, bytes.length);
            } else {
                this.store.setRecord(1, bytes, 0, bytes.length);
            }
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        closeStore();
    }

    private void openStore() {
        try {
            this.store = RecordStore.openRecordStore(this.storeName, true);
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    private void closeStore() {
        if (this.store != null) {
            try {
                this.store.closeRecordStore();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
            this.store = null;
        }
    }

    /**
     * Every slot is reset to -1, then the vector's card types fill slots from index 0; null leaves
     * all slots empty. Nothing is persisted until save.
     */
    public final void setSlots(Vector vector) {
        this.slots = new int[]{-1, -1, -1, -1, -1};
        if (vector != null) {
            ItemCard itemCard = null;
            for (int i = 0; i < vector.size(); i++) {
                itemCard = (ItemCard) vector.elementAt(i);
                this.slots[i] = itemCard.type;
            }
        }
    }

    /**
     * Caps the stage at 49; the value is not persisted until save.
     */
    public final void setStage(int stage) {
        if (stage > 49) {
            stage = 49;
        }
        this.stage = stage;
    }

    public final void setPoints(int points) {
        this.points = points;
    }

    /**
     * Stores 0 for on and 1 for off, matching isSoundOn, and saves at once.
     */
    public final void setSoundEnabled(boolean on) {
        int value = (on ? 0 : 1);
        this.settings[0] = value;
        save();
    }

    public final int getSetting(int index) {
        if (index < 3 && index >= 0) {
            return this.settings[index];
        }
        new IllegalArgumentException("OptionRms 提取参数错误");
        return -1;
    }

    public final void setSetting(int index, int value) {
        this.settings[index] = value;
    }

    public static OptionStore getInstance() {
        if (instance == null) {
            instance = new OptionStore();
        }
        return instance;
    }

    /**
     * Inserts the finished run's points into the ranking, then starts a new run and saves. Walking
     * up from the bottom, each lower score shifts down one place until a score at least as high is
     * found; the points go just below it and the last entry drops off. For example
     * {50,40,30,20,10} with 35 points becomes {50,40,35,30,20}, and a tie goes after the equal
     * score.
     */
    public final void updateRanking() {
        int i;
        for (i = this.ranking.length - 1; i >= 0; i--) {
            if (i == 0) {
                if (this.ranking[i] >= this.points) {
                    this.ranking[1] = this.points;
                    break;
                }
                this.ranking[i + 1] = this.ranking[i];
                this.ranking[0] = this.points;
            } else {
                if (this.ranking[i] >= this.points) {
                    // If even the lowest score is at least as high, the points stay out of the
                    // ranking.
                    if (i != this.ranking.length - 1) {
                        this.ranking[i + 1] = this.points;
                        break;
                    }
                    break;
                }
                if (i != this.ranking.length - 1) {
                    this.ranking[i + 1] = this.ranking[i];
                }
            }
        }
        setSlots(null);
        if (ReinforcementPanel.getInstance().getHeldItems() != null) {
            ReinforcementPanel.getInstance().getHeldItems().removeAllElements();
        }
        this.stage = 0;
        this.points = 100;
        save();
    }

    public final int getDifficulty() {
        return this.difficulty;
    }

    /**
     * Values outside 0 to 10 are ignored, keeping the old difficulty.
     */
    public final void setDifficulty(int difficulty) {
        if (difficulty >= 0 && difficulty <= 10) {
            this.difficulty = difficulty;
        }
    }

    /**
     * Copies a 6 by 5 grid into layout number layout and saves. For example, row 1, column 2 lands
     * at index 29 - 7 = 22, and row 5, column 4 at index 0.
     */
    public final void saveBoard(int layout, BoardNode[][] cells) {
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 5; col++) {
                // stored mirrored: the last row/column ends up at index 0
                if (cells[row][col].getOccupant() == null) {
                    boardLayouts[layout][(29 - ((row * 5) + col))] = -1;
                } else {
                    boardLayouts[layout][(29 - ((row * 5) + col))] = (byte) cells[row][col].getOccupant().rank;
                }
            }
        }
        save();
    }

    public final boolean isFirstRun() {
        return this.firstRun;
    }

    public final void clearFirstRun(boolean value) {
        this.firstRun = false;
    }
}
