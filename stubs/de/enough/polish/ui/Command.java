// Stand-in for the J2ME Polish Android layer: MIDP Command.
package de.enough.polish.ui;

/** A command with a label, a MIDP type (OK 4, BACK 2, ...) and a priority. */
public class Command {
    final String label;
    private final int type;
    private final int priority;

    public Command(String label, int type, int priority) {
        this.label = label;
        this.type = type;
        this.priority = priority;
    }

    public int getCommandType() { return type; }
}
