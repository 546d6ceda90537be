// Stand-in for the J2ME Polish Android layer: the MIDlet base class.
package de.enough.polish.android.midlet;

/** Created by MidletBridge, which sets {@link #midletBridge} and calls startApp()/pauseApp() on resume/pause. */
public abstract class MIDlet {
    /** The Activity running this MIDlet. */
    public MidletBridge midletBridge;

    protected MIDlet() {
    }

    protected abstract void startApp();

    /**
     * Unlike MIDP, there is no abstract destroyApp.
     */
    protected abstract void pauseApp();
}
