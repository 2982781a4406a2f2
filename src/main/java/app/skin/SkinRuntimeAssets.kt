/*
 * Bundles the optional File handles a skin uses at runtime: a root, single background, font and
 * key-sound files, and string-keyed maps of icon and image files that default to empty.
 */
package app.skin

import java.io.File

data class SkinRuntimeAssets(
    val root: File?,
    val keyboardBackground: File? = null,
    val voiceBackground: File? = null,
    val font: File? = null,
    val keySound: File? = null,
    val icons: Map<String, File> = emptyMap(),
    val candidateIcons: Map<String, File> = emptyMap(),
    val chromeImages: Map<String, File> = emptyMap(),
    val keyBackgrounds: Map<String, File> = emptyMap(),
    val keyForegroundIcons: Map<String, File> = emptyMap(),
)
