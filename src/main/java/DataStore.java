/*
 * Static helpers over bundled resources and MIDP record stores. Each record method opens the named
 * store, acts on it and closes it again, so no store is held open between calls. Any exception is
 * caught: the writers then do nothing and readRecord returns null. createStore and addRecord open
 * with create set to true, while readRecord and setRecord pass false, so they fail on a store that
 * does not exist yet.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

public final class DataStore
{
    // A resource as a stream, null when absent
    public static DataInputStream openStream(final String path) {
        final InputStream stream = DataStore.class.getResourceAsStream(path);
        return (stream == null) ? null : new DataInputStream(stream);
    }
    
    public static boolean exists(final String store) {
        final String[] names = RecordStore.listRecordStores();
        // listRecordStores returns null when the suite owns no stores at all, so the null test
        // comes before indexing.
        for (int i = 0; names != null && i < names.length; ++i) {
            if (names[i].equals(store)) {
                return true;
            }
        }
        return false;
    }
    
    public static void createStore(final String store) {
        try {
            // Opening with create true makes the store if it is absent, and closing at once leaves
            // it empty.
            RecordStore.openRecordStore(store, true).closeRecordStore();
        }
        catch (Exception ex) {}
    }
    
    public static void addRecord(final String store, final byte[] data) {
        try {
            final RecordStore recordStore = RecordStore.openRecordStore(store, true);
            // RMS hands out record ids from 1 upwards, and readRecord and setRecord expect those
            // ids.
            recordStore.addRecord(data, 0, data.length);
            recordStore.closeRecordStore();
        }
        catch (Exception ex) {}
    }
    
    public static byte[] readRecord(final String store, final int id) {
        try {
            // With create false, a missing store throws, and the catch turns that into a null
            // result.
            final RecordStore recordStore = RecordStore.openRecordStore(store, false);
            final byte[] data = recordStore.getRecord(id);
            recordStore.closeRecordStore();
            return data;
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    public static void setRecord(final String store, final int id, final byte[] data) {
        try {
            final RecordStore recordStore = RecordStore.openRecordStore(store, false);
            // Replaces the whole record with data, not just its first data.length bytes.
            recordStore.setRecord(id, data, 0, data.length);
            recordStore.closeRecordStore();
        }
        catch (Exception ex) {}
    }
}
