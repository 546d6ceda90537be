// Stand-in for the J2ME Polish Android layer: MIDP TextBox, edited in a native dialog.
package de.enough.polish.ui;

import java.util.ArrayList;
import java.util.List;

/** A TextBox; the Display shows it as an AlertDialog with an EditText and one button per Command. */
public class TextBox extends Displayable {
    /** The text of the box. */
    public final Text text;
    final String title;
    final int maxSize;
    final int constraints;
    final List<Command> commands = new ArrayList<>();
    volatile CommandListener listener;

    /**
     * Unchecked here; MIDP throws IllegalArgumentException for a maxSize below one or a text
     * longer than maxSize.
     */
    public TextBox(String title, String text, int maxSize, int constraints) {
        this.title = title;
        this.maxSize = maxSize;
        this.constraints = constraints;
        this.text = new Text(text);
    }

    public String getString() { return text.getText(); }

    public void addCommand(Command command) {
        synchronized (commands) {
            // Null is skipped; MIDP throws NullPointerException.
            if (command != null && !commands.contains(command)) commands.add(command);
        }
    }

    public void setCommandListener(CommandListener commandListener) { listener = commandListener; }

    /** Holder of the TextBox text. */
    public static final class Text {
        private volatile String text;

        Text(String text) { setText(text); }

        public void setText(String text) { this.text = text == null ? "" : text; }

        public String getText() { return text; }
    }
}
