/*
 * Matches remote theme skins to installed skins and decides how each skin should be obtained.
 */
package app.home.state

import app.config2.ThemeSkinConfig
import app.skin.InstalledSkinSummary
import builtin.builtInSkins

internal object SkinResolver {
    /**
     * Built from the first built-in skin with the fixed text "built-in" and empty fields; first()
     * throws if builtInSkins is empty.
     */
    val BUILT_IN_SKIN = builtInSkins().first().let { skin ->
        ThemeSkinConfig(skin.id, skin.name, "built-in", "", 0, "", "")
    }

    fun findInstalledSkinId(
        skin: ThemeSkinConfig,
        installedSkins: List<InstalledSkinSummary>,
    ): String? {
        // A match on id wins; otherwise a non-blank resource is matched against installed sources,
        // and a blank resource yields null.
        installedSkins.firstOrNull { installed ->
            installed.id == skin.id
        }?.id?.let { return it }

        val installedSource = skin.resource.takeIf { it.isNotBlank() } ?: return null
        return installedSkins.firstOrNull { installed ->
            installed.source == installedSource
        }?.id
    }

    fun resolveSkinSource(skin: ThemeSkinConfig, installedSkinId: String?): SkinSource {
        // Order matters: built-in beats installed, and installed beats download.
        return when {
            skin.id == BUILT_IN_SKIN.id -> SkinSource.BUILT_IN
            installedSkinId != null -> SkinSource.USE_INSTALLED
            skin.resource.isNotBlank() -> SkinSource.DOWNLOAD
            else -> SkinSource.UNAVAILABLE
        }
    }
}
