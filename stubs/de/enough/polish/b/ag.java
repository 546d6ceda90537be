// Stand-in for the J2ME Polish Android layer: MIDP TextBox, edited in a native dialog.
package de.enough.polish.b;

import java.util.ArrayList;
import java.util.List;

/** A TextBox; the Display shows it as an AlertDialog with an EditText and one button per Command. */
public class ag extends q {
    /** The text of the box. */
    public final Text b;
    final String title;
    final int maxSize;
    final int constraints;
    final List<k> commands = new ArrayList<>();
    volatile l listener;

    public ag(String title, String text, int maxSize, int constraints) {
        this.title = title;
        this.maxSize = maxSize;
        this.constraints = constraints;
        b = new Text(text);
    }

    /** getString. */
    public String b() { return b.getText(); }

    /** addCommand. */
    public void a(k command) {
        synchronized (commands) {
            if (command != null && !commands.contains(command)) commands.add(command);
        }
    }

    /** setCommandListener. */
    public void a(l commandListener) { listener = commandListener; }

    /** Holder of the TextBox text. */
    public static final class Text {
        private volatile String text;

        Text(String text) { setText(text); }

        public void setText(String text) { this.text = text == null ? "" : text; }

        public String getText() { return text; }
    }
}
