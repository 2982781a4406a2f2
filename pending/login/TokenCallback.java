/*
 * Adapts an HTTP response callback to a TokenRequester. Each outcome is handed back to the owner
 * together with the mobile number and token listener captured at construction, so one requester
 * can serve several requests at once.
 */
package login;

import com.netease.nis.basesdk.HttpUtil;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public final class TokenCallback implements HttpUtil.ResponseCallBack {

    public final TokenRequester owner;
    public final String mobile;
    public final QuickLoginTokenListener listener;

    public TokenCallback(TokenRequester owner, String mobile, QuickLoginTokenListener listener) {
        this.owner = owner;
        this.mobile = mobile;
        this.listener = listener;
    }

    @Override
    public final void onError(int code, String msg) {
        // The code and message pass through unchanged.
        owner.onRequestError(code, msg, mobile, listener);
    }

    @Override
    public final void onSuccess(String response) {
        owner.onRequestSuccess(response, mobile, listener);
    }
}
