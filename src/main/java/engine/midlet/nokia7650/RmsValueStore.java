/*
 * Stores small settings as separate records in one record store, each record holding a single
 * boolean or 16-bit short addressed by its record id. The store opens lazily on the first read or
 * write. A store with no records is first filled by fillDefaults with three false booleans and
 * twenty-one zero shorts, so in a new store ids 1 to 3 hold booleans and ids 4 to 24 hold shorts.
 * Reads return false or 0 when a record is missing or cannot be decoded, and writes that fail are
 * dropped.
 */
package engine.midlet.nokia7650;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RmsValueStore
{
    private String storeName;
    private RecordStore recordStore;
    private short nextIndex;
    
    public RmsValueStore(final String storeName) {
        this.storeName = storeName;
        this.nextIndex = 1;
        this.recordStore = null;
    }
    
    /**
     * Must run with recordStore open, because appendBoolean and appendShort add to it directly;
     * the order of the calls fixes the id of each value.
     */
    private void fillDefaults() {
        this.appendBoolean(false);
        this.appendBoolean(false);
        this.appendBoolean(false);
        for (int i = 0; i < 21; ++i) {
            this.appendShort((short)0);
        }
    }
    
    /**
     * Opens or creates the store, and writes defaults only when it has no records, so values
     * already saved are kept.
     */
    private void openStore() {
        try {
            this.recordStore = RecordStore.openRecordStore(this.storeName, true);
            if (this.recordStore.getNumRecords() == 0) {
                this.fillDefaults();
            }
        }
        catch (RecordStoreException ex) {}
    }
    
    /**
     * Clears recordStore even when closing fails, so the next access reopens the store.
     */
    private void closeStore() {
        if (this.recordStore != null) {
            try {
                this.recordStore.closeRecordStore();
            }
            catch (RecordStoreException ex) {}
            this.recordStore = null;
        }
    }
    
    /**
     * Reads the first two bytes of record id as a big-endian short. A missing record, a store
     * error or a record shorter than two bytes yields 0.
     */
    public short readShort(final int id) {
        if (this.recordStore == null) {
            this.openStore();
        }
        short value = 0;
        try {
            final byte[] data = this.recordStore.getRecord(id);
            if (data != null) {
                try {
                    final ByteArrayInputStream bis = new ByteArrayInputStream(data);
                    final DataInputStream dis = new DataInputStream(bis);
                    value = dis.readShort();
                    dis.close();
                }
                catch (IOException ex) {
                }
            }
        }
        catch (RecordStoreException ex2) {
        }
        return value;
    }
    
    /**
     * Reads the first byte of record id, where nonzero means true; any failure yields false.
     */
    public boolean readBoolean(final int id) {
        if (this.recordStore == null) {
            this.openStore();
        }
        boolean value = false;
        try {
            final byte[] data = this.recordStore.getRecord(id);
            if (data != null) {
                try {
                    final ByteArrayInputStream bis = new ByteArrayInputStream(data);
                    final DataInputStream dis = new DataInputStream(bis);
                    value = dis.readBoolean();
                    dis.close();
                }
                catch (IOException ex) {
                }
            }
        }
        catch (RecordStoreException ex2) {
        }
        return value;
    }
    
    /**
     * Encodes val into two bytes before opening the store, then replaces record id. setRecord does
     * not create records, so id must already exist (for example 4 to 24 after fillDefaults);
     * otherwise the write is silently skipped.
     */
    public void writeShort(final int id, final short val) {
        try {
            byte[] data;
            try {
                final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                final DataOutputStream dos = new DataOutputStream(bos);
                dos.writeShort(val);
                data = bos.toByteArray();
                dos.close();
            }
            catch (IOException e) {
                throw new RecordStoreException();
            }
            if (this.recordStore == null) {
                this.openStore();
            }
            this.recordStore.setRecord(id, data, 0, data.length);
        }
        catch (RecordStoreException ex) {}
    }
    
    /**
     * Writes one byte, 1 for true and 0 for false, replacing record id under the same rule as
     * writeShort.
     */
    public void writeBoolean(final int id, final boolean value) {
        try {
            byte[] data;
            try {
                final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                final DataOutputStream dos = new DataOutputStream(bos);
                dos.writeBoolean(value);
                data = bos.toByteArray();
                dos.close();
            }
            catch (IOException e) {
                throw new RecordStoreException();
            }
            if (this.recordStore == null) {
                this.openStore();
            }
            this.recordStore.setRecord(id, data, 0, data.length);
        }
        catch (RecordStoreException ex) {}
    }
    
    /**
     * Adds a new record at the next id instead of replacing an existing one. The store must
     * already be open, and any failure closes it.
     */
    public void appendBoolean(final boolean value) {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(bos);
        try {
            byte[] data;
            try {
                dos.writeBoolean(value);
                data = bos.toByteArray();
                dos.close();
            }
            catch (IOException e) {
                throw new RecordStoreException();
            }
            this.recordStore.addRecord(data, 0, data.length);
        }
        catch (RecordStoreException ex) {
            this.closeStore();
        }
    }
    
    /**
     * Works the same way as appendBoolean, but for a two-byte short.
     */
    public void appendShort(final short value) {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(bos);
        try {
            byte[] data;
            try {
                dos.writeShort(value);
                data = bos.toByteArray();
                dos.close();
            }
            catch (IOException e) {
                throw new RecordStoreException();
            }
            this.recordStore.addRecord(data, 0, data.length);
        }
        catch (RecordStoreException ex) {
            this.closeStore();
        }
    }
}
