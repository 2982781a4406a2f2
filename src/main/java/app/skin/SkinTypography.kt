/*
 * Serializable text style in which every field except fontAsset is required.
 */
package app.skin

import kotlinx.serialization.Serializable

@Serializable
data class SkinTypography(
    val fontAsset: String? = null,
    val sizePercent: Int,
    val weight: Int,
    val italic: Boolean,
    val letterSpacingSp: Float,
)
