/*
 * Decides once per instance whether this is the first launch and caches the answer, so later calls
 * ignore their argument.
 */
package app.ui3

import android.content.Context

internal class FirstLaunchChecker(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences(
        "valmetia_new_app_launch",
        Context.MODE_PRIVATE,
    )
    private var cachedFirstLaunch: Boolean? = null

    fun isFirstLaunch(entryVariant: Boolean?): Boolean {
        cachedFirstLaunch?.let { return it }

        // A non-null entryVariant overrides storage and writes nothing; otherwise the first check
        // marks the app as opened.
        val isFirstLaunch = entryVariant ?: !preferences.getBoolean(KEY_HAS_OPENED_APP, false)
        if (isFirstLaunch && entryVariant == null) {
            preferences.edit().putBoolean(KEY_HAS_OPENED_APP, true).commit()
        }

        cachedFirstLaunch = isFirstLaunch
        return isFirstLaunch
    }

    private companion object {
        const val KEY_HAS_OPENED_APP = "has_opened_app"
    }
}
