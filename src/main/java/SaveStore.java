import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * 存档
 * 每个名字在手机的记录库中保存一条记录
 */
public final class SaveStore {

    /**
     * Returns the bytes last stored under name, or null when there are none.
     */
    public static byte[] load(String name) {
        byte[] data = null;
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            if (store.getNumRecords() > 0) {
                data = store.getRecord(1);
            }
            store.closeRecordStore();
        } catch (RecordStoreNotFoundException e) {
            // 没有存档
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Keeps data as the one record of name, replacing the one before.
     */
    public static void store(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
