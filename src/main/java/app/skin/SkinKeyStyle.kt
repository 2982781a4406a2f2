/*
 * Describes how one key is painted, with colors kept as strings beside opacities and dp sizes for
 * the background, text, radius, border, shadow and pressed overlay; none of the fields has a
 * default.
 */
package app.skin

import kotlinx.serialization.Serializable

@Serializable(with = SkinKeyStyleSerializer::class)
data class SkinKeyStyle(
    val backgroundColor: String,
    val backgroundOpacity: Float,
    val textColor: String,
    val radiusDp: Float,
    val borderColor: String,
    val borderWidthDp: Float,
    val shadowColor: String,
    val shadowOpacity: Float,
    val shadowElevationDp: Float,
    val pressedOverlayColor: String,
    val pressedOverlayOpacity: Float,
) {
    companion object
}
