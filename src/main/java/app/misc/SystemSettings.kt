package app.misc

import android.content.Context

/** Opens the system's settings pages that the app's setup steps send the user to, with the guide over them (AppUtils2). */
object SystemSettings {
    @JvmStatic
    fun openAccessibilitySettings(context: Context) = AppUtils2.openAccessibilitySettings(context)
}
