/*
 * Immutable record of a settings snapshot, readiness and online flags, and an owner.
 */
package app.ui3

import image.cache.SettingsSnapshot

data class PreloadSession(
    val access: SettingsSnapshot,
    val ready: Boolean,
    val online: Boolean,
    val owner: String,
)
