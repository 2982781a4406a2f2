/*
 * Serializable response with four lists: tabs, skins, voice readings and common phrase groups.
 * Each list falls back to empty when its key is absent, so callers never see null lists.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
internal data class HomeResponseDto(
  val tabs: List<HomeTabDto> = emptyList(),
  val skins: List<SkinDto> = emptyList(),
  val voiceReadings: List<VoiceReadingDto> = emptyList(),
  val commonPhrases: List<PhraseGroupViewDto> = emptyList()
)
