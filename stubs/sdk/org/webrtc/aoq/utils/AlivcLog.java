// Stand-in for the AOQ real-time SDK's log helper (org.webrtc.aoq.utils.AlivcLog, part of the
// vendor's AAR, which can't be had): the called surface only, writing to android.util.Log.
package org.webrtc.aoq.utils;

import android.util.Log;

public final class AlivcLog {
    private AlivcLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
