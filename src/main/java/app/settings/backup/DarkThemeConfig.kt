/*
 * Theme choice: follow the system, or always light or dark.
 */
package app.settings.backup

enum class DarkThemeConfig { FOLLOW_SYSTEM, LIGHT, DARK }
