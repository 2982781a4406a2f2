// Stand-in for NetEase Yidun one-click login's session (the carrier sign-in SDK's context holder).
package login;

import android.content.Context;

public class LoginSession {
    public final Context context;

    public LoginSession(Context context) { this.context = context; }
}
