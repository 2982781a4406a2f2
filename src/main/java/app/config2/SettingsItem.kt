/*
 * Immutable settings entry holding an id, title and description.
 */
package app.config2

data class SettingsItem(val id: String, val title: String, val description: String)
