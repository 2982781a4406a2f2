/*
 * Base for token requesters. Subclasses supply pre-mobile and token fetching.
 * requestTokenByMobileNet sends a GET over the mobile network, and a TokenCallback routes the
 * reply into onRequestSuccess or onRequestError, which do nothing unless overridden.
 */
package login;

import android.content.Context;

import com.netease.nis.basesdk.HttpUtil;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public abstract class TokenRequester {

    public abstract void fetchPreMobileInfo(String appKey, QuickLoginPreMobileListener listener);

    public abstract void fetchTokenInfo(String appKey, QuickLoginTokenListener listener);

    public void requestTokenByMobileNet(final Context context, final String url, final String number, final QuickLoginTokenListener listener) {
        HttpUtil.doGetRequestByMobileNet(context, url, new TokenCallback(this, number, listener));
    }

    public void onRequestSuccess(String body, String number, QuickLoginTokenListener listener) {
    }

    public void onRequestError(int code, String msg, String number, QuickLoginTokenListener listener) {
    }
}
