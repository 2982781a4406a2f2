/*
 * Turns the outcome of an OAuth flow into the WebViewActivity's result and closes the activity. A
 * failure returns RESULT_CANCELED with an intent built from the error code and message. A success
 * returns RESULT_OK with the result JSON as a string extra.
 */
package app.oauth;

import app.speech.CollectionUtils;

import android.content.Intent;

import com.baidu.oauth.sdkbqt.view.WebViewActivity;

import authresult.AuthResult;
import authresult.SuccessResult;
import callback.ResultCallback;

public final class OauthResultCallback implements ResultCallback {
    public final WebViewActivity activity;

    public OauthResultCallback(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override // callback.ResultCallback
    public final void onFailure(AuthResult authResult) {
        AuthResult failure = authResult;
        Intent intentCreateResultIntent = CollectionUtils.createResultIntent(failure.errorCode, failure.errorMessage());
        WebViewActivity webViewActivity = this.activity;
        webViewActivity.setResult(0, intentCreateResultIntent);
        webViewActivity.finish();
    }

    @Override // callback.ResultCallback
    public final void onSuccess(AuthResult authResult) {
        // onSuccess accepts only a SuccessResult; any other AuthResult type fails this cast with a
        // ClassCastException.
        SuccessResult successResult = (SuccessResult) authResult;
        Intent intent = new Intent();
        intent.putExtra("extra_oauth_result_json", successResult.json.toString());
        WebViewActivity webViewActivity = this.activity;
        webViewActivity.f = true;
        // Both callbacks call setResult before finish so that the result reaches the caller.
        webViewActivity.setResult(-1, intent);
        webViewActivity.finish();
    }
}
