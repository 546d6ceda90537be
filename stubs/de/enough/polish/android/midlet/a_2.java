// Stand-in for the J2ME Polish Android layer: the MIDlet base class.
package de.enough.polish.android.midlet;

/** MIDlet: created by MidletBridge, which sets {@link #e} and calls a()/b() on resume/pause. */
public abstract class a_2 {
    /** The Activity running this MIDlet. */
    public MidletBridge e;

    protected a_2() {
    }

    /** startApp. */
    protected abstract void a();

    /** pauseApp. */
    protected abstract void b();
}
