package app.remote

import kotlinx.serialization.Serializable

/**
 * A missing key decodes as an empty list rather than failing.
 */
@Serializable
data class HomeResponseDto(
  val tabs: List<Any> = emptyList(),
  val skins: List<Any> = emptyList(),
  val voiceReadings: List<Any> = emptyList(),
  val commonPhrases: List<Any> = emptyList()
)
