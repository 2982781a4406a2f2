/*
 * Serializable list of theme skin configs, empty when the key is missing.
 */
package app.config2

import kotlinx.serialization.Serializable

@Serializable
data class ThemeSkinsConfig(val themes: List<ThemeSkinConfig> = emptyList())
