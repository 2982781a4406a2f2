/*
 * Pairs a settings item with the action to run when it is clicked.
 */
package app.ui.settings

import app.config2.SettingsItem

data class SettingsMenuEntry(
    val item: SettingsItem,
    val onClick: () -> Unit,
)
