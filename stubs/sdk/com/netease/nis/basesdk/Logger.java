// Stand-in for NetEase Yidun's SDK logger: writes to the Android log.
package com.netease.nis.basesdk;

import android.util.Log;

public final class Logger {
    public static void i(String message) { Log.i("QuickLogin", String.valueOf(message)); }

    public static void e(String message) { Log.e("QuickLogin", String.valueOf(message)); }
}
