/*
 * Holds one key's foreground icon override: a required asset plus optional tint, scale percent and
 * dp offsets.
 */
package app.skin

import kotlinx.serialization.Serializable

@Serializable(with = SkinKeyForegroundIconOverrideSerializer::class)
data class SkinKeyForegroundIconOverride(
    val asset: String,
    val tint: String? = null,
    val scalePercent: Int = 100,
    val offsetXDp: Float = 0f,
    val offsetYDp: Float = 0f,
) {
    companion object
}
