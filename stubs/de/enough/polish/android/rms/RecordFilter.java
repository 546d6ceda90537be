// Stand-in for the J2ME Polish Android layer: the record filter type of the record store (no method is used).
package de.enough.polish.android.rms;

/** Record filter marker; enumerations ignore it. */
public interface RecordFilter {
}
