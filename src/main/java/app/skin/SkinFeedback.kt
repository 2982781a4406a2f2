/*
 * Serializable feedback settings: an optional sound asset, and a haptic strength that defaults to
 * 100.
 */
package app.skin

import kotlinx.serialization.Serializable

@Serializable
data class SkinFeedback(
    val soundAsset: String? = null,
    val hapticStrengthPercent: Int = 100,
)
