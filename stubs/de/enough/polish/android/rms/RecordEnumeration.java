// Stand-in for the J2ME Polish Android layer: MIDP RecordEnumeration.
package de.enough.polish.android.rms;

/** Enumeration of record ids, ascending. */
public interface RecordEnumeration {
    /**
     * MIDP's reset and numRecords are absent.
     */
    boolean hasNextElement();

    /** Throws when there is no next element. */
    int nextRecordId() throws RecordStoreException;
}
