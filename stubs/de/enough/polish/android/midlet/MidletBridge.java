// Stand-in for the J2ME Polish Android layer: the Activity that runs a MIDlet.
package de.enough.polish.android.midlet;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import de.enough.polish.ui.ScreenView;
import de.enough.polish.ui.Canvas;
import de.enough.polish.ui.Display;
import de.enough.polish.ui.Displayable;

/**
 * Activity bridge: full screen landscape, creates the MIDlet named by the activity's meta-data
 * "midlet", shows the current Displayable and forwards lifecycle, key and touch events.
 */
public class MidletBridge extends Activity {
    private static final String TAG = "MidletBridge";

    /** The running Activity. */
    public static MidletBridge instance;
    /** Preferences of the bridge (set in onCreate). */
    public static SharedPreferences f, g;
    /** Ids for the analytics and billing SDKs. */
    public static final String j = "SDK_KEY", k = "SDK_SECRET", l = "SDK_APP_ID", m = "SDK_CHANNEL";

    private MIDlet midlet;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        instance = this;
        f = getSharedPreferences("bridge_cash", MODE_PRIVATE);
        g = getSharedPreferences("bridge_pay", MODE_PRIVATE);
        startPurchases();
        midlet = createMidlet();
        setContentView(new ScreenView(this));
    }

    private void startPurchases() {
        try {
            Class<?> type = Class.forName("com.brivira.ajqx.PurchaseManager");
            Object manager = type.getConstructor(MidletBridge.class).newInstance(this);
            type.getMethod("initPurchase").invoke(manager);
        } catch (Exception | LinkageError e) {
            Log.e(TAG, "cannot start the PurchaseManager", e);
        }
    }

    private MIDlet createMidlet() {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            String name = info.metaData == null ? null : info.metaData.getString("midlet");
            if (name == null) {
                Log.e(TAG, "no meta-data \"midlet\" on " + getComponentName());
                return null;
            }
            MIDlet created = (MIDlet) Class.forName(name).getDeclaredConstructor().newInstance();
            created.midletBridge = this;
            return created;
        } catch (Exception | LinkageError e) {
            Log.e(TAG, "cannot create the MIDlet", e);
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (midlet == null) return;
        try {
            midlet.startApp();
        } catch (RuntimeException e) {
            Log.e(TAG, "startApp failed", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (midlet != null) {
            try {
                midlet.pauseApp();
            } catch (RuntimeException e) {
                Log.e(TAG, "pauseApp failed", e);
            }
        }
        Display display = Display.getInstance();
        if (display != null) display.hideCurrent();
    }

    /** Finishes the Activity. */
    public void notifyDestroyed() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int code = midpKey(keyCode);
        if (code == 0) return super.onKeyDown(keyCode, event);
        Canvas canvas = currentCanvas();
        if (canvas != null) {
            if (event.getRepeatCount() > 0) canvas.sendKeyRepeated(code);
            else canvas.sendKeyPressed(code);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int code = midpKey(keyCode);
        if (code == 0) return super.onKeyUp(keyCode, event);
        Canvas canvas = currentCanvas();
        if (canvas != null) canvas.sendKeyReleased(code);
        return true;
    }

    private static Canvas currentCanvas() {
        Display display = Display.getInstance();
        Displayable current = display == null ? null : display.getCurrent();
        return current instanceof Canvas ? (Canvas) current : null;
    }

    /** The MIDP key code of an Android key code, 0 if it has none. */
    private static int midpKey(int keyCode) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) return '0' + keyCode - KeyEvent.KEYCODE_0;
        switch (keyCode) {
            case KeyEvent.KEYCODE_STAR: return '*';
            case KeyEvent.KEYCODE_POUND: return '#';
            case KeyEvent.KEYCODE_DPAD_UP: return -1;
            case KeyEvent.KEYCODE_DPAD_DOWN: return -2;
            case KeyEvent.KEYCODE_DPAD_LEFT: return -3;
            case KeyEvent.KEYCODE_DPAD_RIGHT: return -4;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER: return -5;
            case KeyEvent.KEYCODE_MENU: return -6;
            case KeyEvent.KEYCODE_BACK: return -7;
            default: return 0;
        }
    }
}
