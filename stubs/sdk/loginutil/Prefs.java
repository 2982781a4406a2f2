// Stand-in for NetEase Yidun one-click login's preference helper.
package loginutil;

import android.content.Context;

public final class Prefs {
    public static void putLong(Context context, String key, long value) {
        context.getSharedPreferences("quick_login", Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
