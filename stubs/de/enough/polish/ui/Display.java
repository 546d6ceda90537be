// Stand-in for the J2ME Polish Android layer: MIDP Display.
package de.enough.polish.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import de.enough.polish.android.midlet.MidletBridge;
import de.enough.polish.android.midlet.MIDlet;

/** The Display singleton: knows the current Displayable; the logical screen is 854x480. */
public class Display {
    static final int WIDTH = 854, HEIGHT = 480;
    /** The View of the running Activity (set by ScreenView). */
    static volatile View view;
    private static volatile Display instance;

    private volatile Displayable current;
    private volatile Canvas lastCanvas;
    private boolean shown;

    private Display() {
    }

    /** The singleton, created on first use. */
    public static Display getDisplay(MIDlet midlet) {
        synchronized (Display.class) {
            if (instance == null) instance = new Display();
            return instance;
        }
    }

    /** The singleton, or null before the first getDisplay. */
    public static Display getInstance() {
        return instance;
    }

    /** Width of the logical screen. */
    public static int getScreenWidth() {
        return WIDTH;
    }

    public Displayable getCurrent() {
        return current;
    }

    static Canvas currentCanvas() {
        Display display = instance;
        Displayable d = display == null ? null : display.current;
        return d instanceof Canvas ? (Canvas) d : null;
    }

    /** The Canvas shown last (it stays visible behind a TextBox dialog). */
    static Canvas lastCanvas() {
        Display display = instance;
        return display == null ? null : display.lastCanvas;
    }

    /**
     * setCurrent: the replaced Canvas gets hideNotify(), a Canvas shown gets showNotify() and a
     * repaint; a TextBox opens a native input dialog on the UI thread.
     */
    public void setCurrent(Displayable d) {
        if (d == null) return;
        synchronized (Canvas.getLock()) {
            if (d == current && (shown || d instanceof TextBox)) return;
            hideCurrent();
            current = d;
            if (d instanceof Canvas) {
                lastCanvas = (Canvas) d;
                shown = true;
                ((Canvas) d).notifyShown(true);
                ((Canvas) d).repaint();
            }
        }
        if (d instanceof TextBox) {
            final TextBox box = (TextBox) d;
            if (Looper.myLooper() == Looper.getMainLooper()) openDialog(box);
            else new Handler(Looper.getMainLooper()).post(() -> openDialog(box));
        }
        View v = view;
        if (v != null) v.postInvalidate();
    }

    /** Calls hideNotify() on the current Canvas if it is shown (the Activity is paused or it is replaced). */
    public void hideCurrent() {
        synchronized (Canvas.getLock()) {
            if (shown && current instanceof Canvas) {
                shown = false;
                ((Canvas) current).notifyShown(false);
            }
        }
    }

    private static void openDialog(final TextBox box) {
        MidletBridge activity = MidletBridge.instance;
        if (activity == null || activity.isFinishing()) {
            Log.e("Display", "no Activity for the text box");
            return;
        }
        final EditText edit = new EditText(activity);
        if (box.maxSize > 0) edit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(box.maxSize)});
        // Only this constraint bit is applied; a MIDP TextBox also enforces the others, such as
        // NUMERIC.
        if ((box.constraints & 0x10000) != 0) {
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        edit.setText(box.getString());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(box.title).setView(edit).setCancelable(false);
        Command[] commands;
        synchronized (box.commands) {
            commands = box.commands.toArray(new Command[0]);
        }
        // Only the first three Commands get buttons; MIDP keeps every added Command reachable.
        for (int i = 0; i < commands.length && i < 3; i++) {
            final Command command = commands[i];
            DialogInterface.OnClickListener click = (dialog, which) -> {
                box.text.setText(edit.getText().toString());
                CommandListener listener = box.listener;
                if (listener == null) return;
                synchronized (Canvas.getLock()) {
                    try {
                        listener.commandAction(command, box);
                    } catch (RuntimeException e) {
                        Log.e("Display", "command failed", e);
                    }
                }
            };
            if (i == 0) builder.setPositiveButton(command.label, click);
            else if (i == 1) builder.setNegativeButton(command.label, click);
            else builder.setNeutralButton(command.label, click);
        }
        builder.show();
    }
}
