// Stand-in for the J2ME Polish Android layer: the record store's exception.
package de.enough.polish.android.rms;

/** Thrown by the record store for a missing id, a closed store or a file error. */
public class RecordStoreException extends Exception {
    private static final long serialVersionUID = 1L;

    public RecordStoreException(String message) { super(message); }

    /**
     * MIDP has no constructor with a cause.
     */
    public RecordStoreException(String message, Throwable cause) { super(message, cause); }
}
