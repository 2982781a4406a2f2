package app

import android.content.Context

/** Keeps the push registration in step with the privacy agreement; stored so that it survives a restart. */
class PushRegistrar(context: Context) {
    private val preferences = context.getSharedPreferences("push_registration", Context.MODE_PRIVATE)

    val enabled: Boolean get() = preferences.getBoolean("enabled", false)

    fun setEnabled(enabled: Boolean, persist: Boolean) {
        if (persist) preferences.edit().putBoolean("enabled", enabled).apply()
    }
}
