// Stand-in for the analytics SDK: records nothing outside the process, only counts calls.
package com.xiaoao.sdk;

import android.content.Context;

/** Analytics agent that does nothing but count start() calls and reported events. */
public class SdkAgent {
    private static int starts, events;

    public SdkAgent(Context context, String appId, String channel, String key, String secret) {
    }

    public static void setInterval(int seconds) {
    }

    public static void init() {
    }

    public void start() {
        synchronized (SdkAgent.class) {
            starts++;
        }
    }

    public static void setDebug(boolean debug) {
    }

    public static synchronized void reportEvent(String id, String label, String value) {
        events++;
    }

    /** Number of start() calls so far. */
    public static synchronized int getStartCount() { return starts; }

    /** Number of reportEvent() calls so far. */
    public static synchronized int getEventCount() { return events; }

    /** Sets both counts back to 0 (for tests). */
    public static synchronized void resetCounts() { starts = 0; events = 0; }
}
