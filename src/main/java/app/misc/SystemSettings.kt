package app.misc

import android.content.Context
import android.content.Intent
import android.provider.Settings

/** Opens the system's settings pages that the app's setup steps send the user to. */
object SystemSettings {
    @JvmStatic
    fun openAccessibilitySettings(context: Context) =
        context.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
