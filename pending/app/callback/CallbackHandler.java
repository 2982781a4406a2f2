/*
 * Receives request results on a given Looper: message what 1 carries an error and a detail string,
 * what 0 a status, a header map and a body, and other values are ignored. On error, a
 * StatusCodeException with status 304 clears the request's hashed flag. If hashed is still set, it
 * is cleared and the same request is sent again with the stored tag, callback and response.
 */
package app.callback;

import app.deviceid.MemberUiState;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

import app.http.StatusCodeException;
import app.sdk.SdkManager;

public final class CallbackHandler extends Handler {
    public final SdkManager request;
    public final MemberUiState response;
    public final String tag;
    public final RequestCallback callback;
    public final boolean retry;

    public CallbackHandler(SdkManager request, Looper looper, boolean retry, MemberUiState response, String tag, RequestCallback callback) {
        super(looper);
        this.request = request;
        this.response = response;
        this.tag = tag;
        this.callback = callback;
        this.retry = retry;
    }

    public final void handleError(Throwable th) {
        if (th instanceof StatusCodeException && ((StatusCodeException) th).statusCode == 304)
            this.request.hashed = false;

        if (this.request.hashed) {
            SdkManager SdkManager = this.request;
            // Cleared before re-requesting, so a second error only retries if hashed has been set
            // again meanwhile.
            SdkManager.hashed = false;
            SdkManager.request(this.tag, this.callback, this.response);
        } else if (th != null)
            "SSLPeerUnverifiedException".equals(th.getClass().getSimpleName());
    }

    @Override
    public final void handleMessage(Message message) {
        int what = message.what;
        if (what != 0) {
            if (what != 1)
                return;
            // The error message object must be an Object array holding a Throwable then a String,
            // or the casts throw.
            Object[] objArr = (Object[]) message.obj;
            Throwable error = (Throwable) objArr[0];
            String detail = (String) objArr[1];
            handleError(error);
        } else {
            Object[] objArr2 = (Object[]) message.obj;
            ((Integer) objArr2[0]).intValue();
            HashMap headers = (HashMap) objArr2[1];
            byte[] bodyBytes = (byte[]) objArr2[2];
            if (bodyBytes == null)
                return;
            new String(bodyBytes);
        }
    }
}
