// Stand-in for NetEase Yidun one-click login (the carrier sign-in SDK). One-click login needs the carrier's network
// and the vendor's service, which are not available here: the prefetch of the number and the one-pass login both
// report that one-click login is not available, and the app falls back to its SMS login.
package com.netease.nis.quicklogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public class QuickLogin {
    public static final int UNAVAILABLE = -1;
    public static final String UNAVAILABLE_MESSAGE = "one-click login is not available here";
    private static QuickLogin instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private String businessId;
    private boolean privacyAllowed;
    private UnifyUiConfig uiConfig;

    public static synchronized QuickLogin getInstance() {
        if (instance == null) instance = new QuickLogin();
        return instance;
    }

    public void init(Context context, String businessId) {
        this.context = context.getApplicationContext();
        this.businessId = businessId;
    }

    public void setAllowedUploadInfo(boolean allowed) {}

    public void setDebugMode(boolean debug) {}

    public void setPrefetchNumberTotalTimeout(int seconds) {}

    public void setPrivacyState(boolean allowed) { privacyAllowed = allowed; }

    public void setUnifyUiConfig(UnifyUiConfig config) { uiConfig = config; }

    /** No number was ever prefetched here, so no pre-login result is valid. */
    public boolean isPreLoginResultValid() { return false; }

    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        handler.post(() -> listener.onGetMobileNumberError(businessId, UNAVAILABLE, UNAVAILABLE_MESSAGE));
    }

    public void onePass(QuickLoginTokenListener listener) {
        handler.post(() -> listener.onGetTokenError(businessId, UNAVAILABLE, UNAVAILABLE_MESSAGE));
    }

    public void quitActivity() {}

    public void clearScripCache(Context context) {}
}
