/*
 * Holds the UserSettings snapshot that the settings UI works from.
 */
package app.ui.settings

import app.settings.backup.UserSettings

data class SettingsUiState(
    val settings: UserSettings,
)
