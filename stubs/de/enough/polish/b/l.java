// Stand-in for the J2ME Polish Android layer: MIDP CommandListener.
package de.enough.polish.b;

/** commandAction(command, displayable). */
public interface l {
    void a(k command, q displayable);
}
