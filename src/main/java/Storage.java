/*
 * Wraps one MIDP RecordStore per instance: the static open finds or creates a named store and
 * passes it to the private constructor, and each instance method forwards to that store, so calls
 * belong between open and close.
 */
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Thin wrapper over the MIDP record store: one named store per instance.
 */
public final class Storage {

    private RecordStore store;

    private Storage(RecordStore store) {
        this.store = store;
    }

    /**
     * Opens a named store; without create, a missing store throws RecordStoreNotFoundException.
     */
    public static Storage open(String name, boolean create) throws RecordStoreException {
        return new Storage(RecordStore.openRecordStore(name, create));
    }

    /**
     * Works by name, with no instance; MIDP refuses to delete a store that is still open and
     * throws when no store has that name.
     */
    public static void delete(String name) throws RecordStoreException {
        RecordStore.deleteRecordStore(name);
    }

    public void close() throws RecordStoreException {
        store.closeRecordStore();
    }

    /**
     * Returns the id the store gives the new record; MIDP record ids start at 1.
     */
    public int addRecord(byte[] data, int offset, int length) throws RecordStoreException {
        return store.addRecord(data, offset, length);
    }

    public void setRecord(int recordId, byte[] data, int offset, int length) throws RecordStoreException {
        store.setRecord(recordId, data, offset, length);
    }

    public byte[] getRecord(int recordId) throws RecordStoreException {
        return store.getRecord(recordId);
    }

    public int getNumRecords() throws RecordStoreException {
        return store.getNumRecords();
    }

    /**
     * With a null filter and null comparator MIDP enumerates every record in no set order.
     */
    public RecordEnumeration enumerateRecords(RecordFilter filter, RecordComparator comparator, boolean keepUpdated)
            throws RecordStoreException {
        return store.enumerateRecords(filter, comparator, keepUpdated);
    }
}
