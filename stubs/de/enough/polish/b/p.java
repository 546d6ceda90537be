// Stand-in for the J2ME Polish Android layer: MIDP Display.
package de.enough.polish.b;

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
import de.enough.polish.android.midlet.a_2;

/** The Display singleton: knows the current Displayable; the logical screen is 854x480. */
public class p {
    static final int WIDTH = 854, HEIGHT = 480;
    /** The View of the running Activity (set by ScreenView). */
    static volatile View view;
    private static volatile p instance;

    private volatile q current;
    private volatile f_2 lastCanvas;
    private boolean shown;

    private p() {
    }

    /** getDisplay(midlet): the singleton, created on first use. */
    public static p a(a_2 midlet) {
        synchronized (p.class) {
            if (instance == null) instance = new p();
            return instance;
        }
    }

    /** The singleton, or null before the first getDisplay. */
    public static p m() {
        return instance;
    }

    /** Width of the logical screen. */
    public static int p() {
        return WIDTH;
    }

    /** getCurrent. */
    public q getCurrent() {
        return current;
    }

    static f_2 currentCanvas() {
        p display = instance;
        q d = display == null ? null : display.current;
        return d instanceof f_2 ? (f_2) d : null;
    }

    /** The Canvas shown last (it stays visible behind a TextBox dialog). */
    static f_2 lastCanvas() {
        p display = instance;
        return display == null ? null : display.lastCanvas;
    }

    /**
     * setCurrent: the replaced Canvas gets hideNotify(), a Canvas shown gets showNotify() and a
     * repaint; a TextBox opens a native input dialog on the UI thread.
     */
    public void a(q d) {
        if (d == null) return;
        synchronized (f_2.getLock()) {
            if (d == current && (shown || d instanceof ag)) return;
            hideCurrent();
            current = d;
            if (d instanceof f_2) {
                lastCanvas = (f_2) d;
                shown = true;
                ((f_2) d).notifyShown(true);
                ((f_2) d).repaint();
            }
        }
        if (d instanceof ag) {
            final ag box = (ag) d;
            if (Looper.myLooper() == Looper.getMainLooper()) openDialog(box);
            else new Handler(Looper.getMainLooper()).post(() -> openDialog(box));
        }
        View v = view;
        if (v != null) v.postInvalidate();
    }

    /** Calls hideNotify() on the current Canvas if it is shown (the Activity is paused or it is replaced). */
    public void hideCurrent() {
        synchronized (f_2.getLock()) {
            if (shown && current instanceof f_2) {
                shown = false;
                ((f_2) current).notifyShown(false);
            }
        }
    }

    private static void openDialog(final ag box) {
        MidletBridge activity = MidletBridge.b;
        if (activity == null || activity.isFinishing()) {
            Log.e("Display", "no Activity for the text box");
            return;
        }
        final EditText edit = new EditText(activity);
        if (box.maxSize > 0) edit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(box.maxSize)});
        if ((box.constraints & 0x10000) != 0) {
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        edit.setText(box.b());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(box.title).setView(edit).setCancelable(false);
        k[] commands;
        synchronized (box.commands) {
            commands = box.commands.toArray(new k[0]);
        }
        for (int i = 0; i < commands.length && i < 3; i++) {
            final k command = commands[i];
            DialogInterface.OnClickListener click = (dialog, which) -> {
                box.b.setText(edit.getText().toString());
                l listener = box.listener;
                if (listener == null) return;
                synchronized (f_2.getLock()) {
                    try {
                        listener.a(command, box);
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
