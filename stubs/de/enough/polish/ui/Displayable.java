// Stand-in for the J2ME Polish Android layer: MIDP Displayable.
package de.enough.polish.ui;

/** Anything the Display can show: a Canvas or a TextBox. */
public abstract class Displayable {
}
