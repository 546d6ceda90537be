// Stand-in for the J2ME Polish Android layer: MIDP RecordStore, in memory and written through to a file.
package de.enough.polish.android.rms;

import de.enough.polish.android.midlet.MidletBridge;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * MIDP RecordStore. Records live in a TreeMap (ids from 1, ascending) and every change is written
 * to the file "rms_" + name in the Activity's files dir, or in a temporary dir without a Context.
 */
public class RecordStore {
    private static final Map<String, RecordStore> OPEN = new HashMap<>();
    private static File tempDir;

    private final String name;
    private final File file;
    private final TreeMap<Integer, byte[]> records = new TreeMap<>();
    private int nextId = 1;
    private volatile int openCount; // changed only under OPEN

    private RecordStore(String name, File file) {
        this.name = name;
        this.file = file;
    }

    /** The same instance while it is open. */
    public static RecordStore openRecordStore(String name) throws RecordStoreException {
        // Unlike MIDP's openRecordStore(name, createIfNecessary), this one always creates a
        // missing store and does not check the 32-character name limit.
        if (name == null || name.isEmpty()) throw new RecordStoreException("no record store name");
        synchronized (OPEN) {
            File file = new File(dir(), "rms_" + name);
            RecordStore store = OPEN.get(file.getPath());
            if (store == null) {
                store = new RecordStore(name, file);
                store.load();
                OPEN.put(file.getPath(), store);
            }
            store.openCount++;
            return store;
        }
    }

    /** The store closes when every open has been matched by a close. */
    public void closeRecordStore() throws RecordStoreException {
        synchronized (OPEN) {
            synchronized (this) {
                checkOpen();
                if (--openCount == 0) OPEN.remove(file.getPath());
            }
        }
    }

    /** A snapshot of all ids, ascending; the filter is ignored. */
    public synchronized RecordEnumeration enumerateRecords(RecordFilter filter) throws RecordStoreException {
        // MIDP also takes a comparator and a keepUpdated flag; neither exists here.
        checkOpen();
        final Integer[] ids = records.keySet().toArray(new Integer[0]);
        return new RecordEnumeration() {
            private int next;

            @Override
            public boolean hasNextElement() { return next < ids.length; }

            @Override
            public int nextRecordId() throws RecordStoreException {
                if (next >= ids.length) throw new RecordStoreException("no more records");
                return ids[next++];
            }
        };
    }

    /** A copy of the record. */
    public synchronized byte[] getRecord(int id) throws RecordStoreException {
        checkOpen();
        byte[] data = records.get(id);
        // An unknown id gives a plain RecordStoreException rather than MIDP's
        // InvalidRecordIDException, and an empty record comes back as an empty array where MIDP
        // returns null.
        if (data == null) throw new RecordStoreException("invalid record id " + id);
        return data.clone();
    }

    /** setRecord(id, data, 0, n). */
    public synchronized void setRecord(int id, byte[] data, int n) throws RecordStoreException {
        // MIDP's setRecord and addRecord also take an offset; here the data always starts at index
        // 0.
        checkOpen();
        if (!records.containsKey(id)) throw new RecordStoreException("invalid record id " + id);
        records.put(id, copy(data, n));
        save();
    }

    /** Returns the new id. */
    public synchronized int addRecord(byte[] data, int n) throws RecordStoreException {
        checkOpen();
        int id = nextId++;
        records.put(id, copy(data, n));
        save();
        return id;
    }

    private void checkOpen() throws RecordStoreException {
        // Thrown as a plain RecordStoreException, where MIDP uses its subclass
        // RecordStoreNotOpenException.
        if (openCount <= 0) throw new RecordStoreException("record store not open: " + name);
    }

    private static byte[] copy(byte[] data, int n) {
        return data == null ? new byte[0] : Arrays.copyOf(data, Math.max(0, Math.min(n, data.length)));
    }

    private static File dir() throws RecordStoreException {
        MidletBridge ctx = MidletBridge.instance;
        if (ctx != null) return ctx.getFilesDir();
        synchronized (OPEN) {
            if (tempDir == null) {
                try {
                    tempDir = Files.createTempDirectory("rms").toFile();
                } catch (IOException e) {
                    throw new RecordStoreException("no directory for record stores", e);
                }
            }
            return tempDir;
        }
    }

    // File format: nextId, count, then count times (id, length, bytes); all ints big-endian.
    private void load() throws RecordStoreException {
        if (!file.exists()) return;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            nextId = in.readInt();
            for (int i = in.readInt(); i > 0; i--) {
                int id = in.readInt();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                records.put(id, data);
            }
        } catch (IOException | RuntimeException e) {
            throw new RecordStoreException("cannot read " + file, e);
        }
    }

    private void save() throws RecordStoreException {
        File tmp = new File(file.getPath() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp))) {
            out.writeInt(nextId);
            out.writeInt(records.size());
            for (Map.Entry<Integer, byte[]> e : records.entrySet()) {
                out.writeInt(e.getKey());
                out.writeInt(e.getValue().length);
                out.write(e.getValue());
            }
        } catch (IOException e) {
            throw new RecordStoreException("cannot write " + tmp, e);
        }
        if (!tmp.renameTo(file)) throw new RecordStoreException("cannot replace " + file);
    }
}
