/*
 * Groups the base, function and accent key styles, all three of which are required.
 */
package app.skin

import kotlinx.serialization.Serializable

@Serializable(with = SkinKeyStylesSerializer::class)
data class SkinKeyStyles(
    val base: SkinKeyStyle,
    val function: SkinKeyStyle,
    val accent: SkinKeyStyle,
) {
    companion object
}
