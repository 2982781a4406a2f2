/*
 * Click listener that picks one of three behaviours from a mode fixed at construction, reusing two
 * Object fields whose contents depend on that mode. Mode 0 posts a MainThreadTask to a
 * WebViewActivity's UI thread. Mode 1 flips a flag on a TTNativePageActivity and passes the new
 * value on. Any other mode forwards the click to a custom-view listener through a weakly held
 * activity.
 */
package app.oauth;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.baidu.oauth.sdkbqt.view.WebViewActivity;
import com.lorradex.jk.u_2;
import com.bytedance.sdk.openadsdk.core.activity.base.TTNativePageActivity;
import com.netease.nis.basesdk.Logger;
import com.netease.nis.quicklogin.utils.LoginUiHelper$CustomViewListener;

import customview.CustomViewEntry;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    public final Object view;
    public final Object context;

    /**
     * Here the view field receives the activity and the context field receives the View; onClick
     * casts them back according to the mode, so the mode must match what was passed.
     */
    public ActionClickListener(Activity activity, View view, int i) {
        this.mode = i;
        this.view = activity;
        this.context = view;
    }

    // Mode 2: the activity is only held weakly.
    public ActionClickListener(Activity activity, CustomViewEntry entry) {
        this.mode = 2;
        this.context = new WeakReference<>(activity);
        this.view = entry;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        final int i = 0;
        switch (this.mode) {
            case 0:
                ((WebViewActivity) this.view).runOnUiThread(new MainThreadTask(this, i));
                break;
            case 1:
                TTNativePageActivity tTNativePageActivity = (TTNativePageActivity) this.view;
                // G is inverted first so that both the icon name and E.s get the new value; for
                // example, G false becomes true and selects "tt_mute".
                boolean z2 = !tTNativePageActivity.G;
                tTNativePageActivity.G = z2;
                u_2.v(tTNativePageActivity.c, z2 ? "tt_mute" : "tt_unmute", (ImageView) this.context, 320);
                tTNativePageActivity.E.s(tTNativePageActivity.G);
                break;
            default:
                CustomViewEntry entry = (CustomViewEntry) this.view;
                LoginUiHelper$CustomViewListener loginUiHelper$CustomViewListener = entry.listener;
                if (loginUiHelper$CustomViewListener != null) {
                    Reference reference = (WeakReference) this.context;
                    // If the activity has been collected, reference.get() returns null and
                    // getApplicationContext throws a NullPointerException, which this catch logs
                    // instead of letting the click crash.
                    try {
                        loginUiHelper$CustomViewListener.onClick(((Activity) reference.get()).getApplicationContext(), (Activity) reference.get(), entry.view);
                    } catch (Exception e) {
                        Logger.e(e.getMessage());
                    }
                }
                break;
        }
    }
}
