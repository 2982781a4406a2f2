/*
 * Bundles a skin's decoded images, keycap font, load state and optional startup cache store into
 * one immutable value.
 */
package app.keyboard.ui

import androidx.compose.ui.graphics.ImageBitmap

/**
 * Every field has a default, so a bare instance reports Ready yet holds no images or font.
 */
data class LoadedSkinVisualAssets(
    val state: LoadState = LoadState.Ready,
    val startupPlanPersistence: SkinStartupCacheStore? = null,
    val keyboardBackground: ImageBitmap? = null,
    val voiceBackground: ImageBitmap? = null,
    val keycapFont: SkinKeycapFont? = null,
    val icons: Map<String, ImageBitmap> = emptyMap(),
    val candidateIcons: Map<String, ImageBitmap> = emptyMap(),
    val chromeImages: Map<String, ImageBitmap> = emptyMap(),
    val keyBackgrounds: Map<String, ImageBitmap> = emptyMap(),
    val keyForegroundIcons: Map<String, ImageBitmap> = emptyMap(),
)
