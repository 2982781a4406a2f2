package app

import android.content.Context

/** Usage analytics: on after the privacy agreement is accepted, off when it is withdrawn (stored). */
object Analytics {
    fun initialize(context: Context) = setEnabled(context, true)

    fun setEnabled(context: Context, enabled: Boolean) {
        context.getSharedPreferences("analytics", Context.MODE_PRIVATE).edit().putBoolean("enabled", enabled).apply()
    }

    fun isEnabled(context: Context): Boolean =
        context.getSharedPreferences("analytics", Context.MODE_PRIVATE).getBoolean("enabled", false)
}
