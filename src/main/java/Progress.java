import javax.microedition.rms.RecordStore;

/**
 * The saved progress: the six score slots, the player id and the unlocked missions, as one record
 * in the format that GameScreen.parseConfig reads.
 */
final class Progress
{
    UrbanCombat_M2 game;

    Progress(UrbanCombat_M2 game)
    {
        this.game = game;
    }

    /**
     * Hands the stored record, if there is one, to parseConfig; with none the defaults stand.
     */
    void load()
    {
        try {
            // True creates the store at first start; an empty store leaves the defaults standing.
            RecordStore store = RecordStore.openRecordStore("UrbanCombat", true);
            if (store.getNumRecords() > 0) {
                game.menuScreen.parseConfig(new String(store.getRecord(1), "UTF-8"));
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //writes n0@s0/n1*s1~n2^s2(n3)s3!n4#s4%n5&s5$id, then missionCount as the last character
    void save()
    {
        // Slot i's name is followed by character 2i, its value by 2i + 1: slot 0 "Ann" with 60
        // writes "Ann@60/", and '$' comes before the id.
        String delimiters = "@/*~^()!#%&$";
        StringBuffer config = new StringBuffer();
        for (int i = 0; i < 6; i++) {
            config.append(game.menuScreen.scoreNames[i]).append(delimiters.charAt(2 * i));
            config.append(game.menuScreen.scoreValues[i]).append(delimiters.charAt(2 * i + 1));
        }
        // No separator between id and count: id "17" with count 3 ends in "$173".
        config.append(game.playerId).append(game.menuScreen.missionCount);
        try {
            byte[] data = config.toString().getBytes("UTF-8");
            RecordStore store = RecordStore.openRecordStore("UrbanCombat", true);
            // The first record added gets id 1, the id that load and setRecord use.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
