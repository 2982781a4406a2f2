package app.remote

import kotlinx.serialization.Serializable

/**
 * Serializable feedback payload with required content and an optional contact defaulting to null.
 */
@Serializable
data class FeedbackRequestDto(
    val content: String,
    val contact: String? = null
)
