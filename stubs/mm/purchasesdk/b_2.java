// Stand-in for the billing SDK: the purchase entry point. Nothing is ever charged.
package mm.purchasesdk;

import android.content.Context;

/**
 * Billing that never takes payment: init reports {@link #INIT_OK}, and every order answers
 * {@link #ORDER_FAILED} at once, unless a test called {@link #succeedNextOrder()}. No dialogs,
 * no threads.
 */
public class b_2 {
    public static final int INIT_OK = 100, ORDER_OK = 102, ORDER_FAILED = 401;

    private static b_2 instance;
    private static boolean succeedNext;

    private String appId, appKey;

    private b_2() {
    }

    /** getInstance. */
    public static synchronized b_2 a() {
        if (instance == null) instance = new b_2();
        return instance;
    }

    /** setAppInfo. */
    public void a(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    /** init: reports the init result once, through listener.b. */
    public void a(Context context, a_2 listener) {
        if (listener != null) listener.b(INIT_OK);
    }

    /** order: answers through listener.a, not paid unless a test asked for one success. */
    public String a(Context context, String paycode, String m, a_2 listener) {
        int code;
        synchronized (b_2.class) {
            code = succeedNext ? ORDER_OK : ORDER_FAILED;
            succeedNext = false;
        }
        if (listener != null) listener.a(code);
        return null;
    }

    /** A description of a result code. */
    public static String a(int code) {
        switch (code) {
            case INIT_OK: return "init ok (billing disabled)";
            case ORDER_OK: return "order ok";
            case 104: return "already ordered";
            case ORDER_FAILED: return "order failed (billing disabled)";
            default: return "result " + code;
        }
    }

    /** Test hook: the next order (one only) succeeds with code 102. */
    public static synchronized void succeedNextOrder() {
        succeedNext = true;
    }
}
