package prefs

/** The user settings' memory hook; they are written by app.ime.util2.saveSettings. */
object SettingsPreferences {
    /** The settings are read once into memory; nothing else is held here to trim. */
    fun trimMemory() = Unit
}
