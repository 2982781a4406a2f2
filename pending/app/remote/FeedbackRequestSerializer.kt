/*
 * Serializable feedback request body whose optional contact defaults to null.
 */
package app.remote

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class FeedbackRequestDto(
    val content: String,
    val contact: String? = null,
)
