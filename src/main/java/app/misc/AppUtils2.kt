/*
 * Opens the system accessibility settings screen and shows a long toast when the launch cannot be
 * made.
 */
package app.misc

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.widget.Toast
import app.ui3.SettingsGuideKind

/** The first commit's AppUtils2 (app.misc); its other members are in pending/app/misc/AppUtils2Rest.kt. */
object AppUtils2 {
    fun openAccessibilitySettings(context: Context) {
        // A false result from startSettingsActivity is the only path to the toast; the
        // ACCESSIBILITY guide kind is passed along with the settings intent.
        if (!startSettingsActivity(
                context = context,
                intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS),
                kind = SettingsGuideKind.ACCESSIBILITY,
            )
        ) {
            Toast.makeText(context, "无法打开无障碍设置，请在系统设置中手动打开", Toast.LENGTH_LONG).show()
        }
    }
}
