// Stand-in for the J2ME Polish Android layer: MIDP CommandListener.
package de.enough.polish.ui;

/** Receives the command chosen on a displayable. */
public interface CommandListener {
    void commandAction(Command command, Displayable displayable);
}
