// Stand-in for the J2ME Polish Android layer: MIDP RecordEnumeration.
package de.enough.polish.android.d;

/** Enumeration of record ids, ascending. */
public interface c_2 {
    /** hasNextElement. */
    boolean b();

    /** nextRecordId; throws when there is no next element. */
    int a() throws RecordStoreException;
}
