package app.skin

import kotlinx.serialization.Serializable

/** The icon a skin gives one candidate-bar button. */
@Serializable(with = SkinCandidateIconOverrideSerializer::class)
data class SkinCandidateIconOverride(
    val iconAsset: String,
    val iconTint: String? = null,
    val iconScalePercent: Int = 100,
    val iconOffsetXDp: Float = 0f,
    val iconOffsetYDp: Float = 0f,
)
