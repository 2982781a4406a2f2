/*
 * Click handler for a WebViewActivity whose action depends on a mode fixed at construction: mode 0
 * calls e() on the activity's c field, and any other mode starts the system settings activity.
 */
package app.oauth;

import android.content.Intent;
import android.view.View;

import com.baidu.oauth.sdkbqt.view.WebViewActivity;

public final class WebViewClickHandler implements View.OnClickListener {
    public final int mode;
    public final WebViewActivity target;

    public WebViewClickHandler(WebViewActivity webViewActivity, int i) {
        this.mode = i;
        this.target = webViewActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.target.c.e();
                break;
            default:
                // Any other mode opens the system settings screen.
                final Intent intent = new Intent("android.settings.SETTINGS");
                // The flag value is passed as it stands and replaces any flags already on the
                // intent.
                intent.setFlags(270532608);
                this.target.startActivity(intent);
                break;
        }
    }
}
