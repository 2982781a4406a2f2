// Stand-in for the AOQ real-time SDK's org.webrtc.aoq.ContextUtils (vendor AAR, can't be had): keeps
// the application context that the engine is initialised with.
package org.webrtc.aoq;

import android.content.Context;

public final class ContextUtils {
    private static Context applicationContext;

    private ContextUtils() {
    }

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
