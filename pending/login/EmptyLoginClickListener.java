/*
 * Gives a login-button click listener whose start and complete callbacks both ignore their context
 * and JSON payload.
 */
package login;

import android.content.Context;

import com.cmic.gen.sdk.view.GenLoginClickListener;

import org.json.JSONObject;

public final class EmptyLoginClickListener implements GenLoginClickListener {

    @Override
    public final void onLoginClickStart(Context context, JSONObject jsonObject) {
    }

    @Override
    public final void onLoginClickComplete(Context context, JSONObject jsonObject) {
    }
}
