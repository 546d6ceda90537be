// Stand-in for the J2ME Polish Android layer: MIDP Displayable.
package de.enough.polish.b;

/** Anything the Display can show: a Canvas or a TextBox. */
public abstract class q {
}
