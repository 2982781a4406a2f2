package app.skin

import kotlinx.serialization.Serializable

/** Keyboard height as a percentage of the default, and the inset around each key. */
@Serializable(with = SkinLayoutSerializer::class)
data class SkinLayout(
    val keyboardHeightPercent: Int,
    val keyInsetHorizontalDp: Float,
    val keyInsetVerticalDp: Float,
)
