package app.prefs

import app.ui3.AppEnvConfig

/** Preference file names, kept apart per backend environment. */
object PreferenceNames {
    fun of(name: String): String = AppEnvConfig.environment.resolveKey(name)
}
