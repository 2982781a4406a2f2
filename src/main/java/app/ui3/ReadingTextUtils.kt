/*
 * Helpers for voice reading. They validate text, turn a voice-reading response into a speaker list
 * with duplicates removed, read string fields from JSON, build a provider-specific TTS config, and
 * decide which voice config state to keep based on an expiry time.
 */
package app.ui3

import speech.VolcengineTtsConfiguration
import speech.XunfeiTtsConfiguration
import speech.TtsConfig
import speech.SpeechSpeaker
import app.remote.VoiceOptionResponseDto
import app.remote.VoiceReadingResponseDto
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

object ReadingTextUtils {
    val namePattern = Regex("[A-Za-z0-9_]{1,128}")

    fun isSafeText(value: String): Boolean {
    // Example: an empty string fails, a 4097-character string fails, and any string that contains
    // a control character such as a newline fails.
    return value.length in 1..4096 &&
        value.none(Char::isISOControl)
    }

    fun buildSpeakers(response: VoiceReadingResponseDto): List<SpeechSpeaker> {
    // 按修剪后的音色编号去重，保留排序后第一个有效项
    val speakersById = LinkedHashMap<String, SpeechSpeaker>()
    // Sorting by sortOrder and then by original index keeps equal sortOrder entries in their
    // listed order, so the earlier of two duplicate ids wins.
    response.voices
        .withIndex()
        .sortedWith(
            compareBy<IndexedValue<VoiceOptionResponseDto>>(
                { it.value.sortOrder },
                { it.index },
            ),
        )
        .forEach { (_, voice) ->
            val voiceId = voice.voiceCode.trim()
            val name = voice.voiceName.trim()
            // An id such as "abc-1" is skipped because the pattern allows only letters, digits and
            // underscore, up to 128 characters.
            if (!namePattern.matches(voiceId) || voiceId.any(Char::isISOControl)) return@forEach
            if (name.length !in 1..128 || name.any(Char::isISOControl)) return@forEach
            speakersById.putIfAbsent(voiceId, SpeechSpeaker(id = voiceId, name = name))
        }
    return speakersById.values.toList()
    }

    fun readTextValue(root: JsonObject, name: String): String =
    root[name]?.jsonPrimitive?.contentOrNull.orEmpty()

    fun toSpeakerSource(config: VoiceServiceConfig): TtsConfig? {
    val speakers = config.speakers
    return when (config.provider) {
        VoiceProvider.VOLCENGINE -> VolcengineTtsConfiguration(
            apiKey = config.apiKey,
            speakers = speakers,
        )

        VoiceProvider.XUNFEI -> XunfeiTtsConfiguration(
            appId = config.appId,
            websocketUrl = config.websocketUrl,
            expiresAtEpochMillis = config.expiresAtEpochMillis,
            speakers = speakers,
        )
    }.takeIf { speakers.isNotEmpty() }
    }

    fun speakersOf(state: VoiceConfigState): List<SpeechSpeaker> = when (state) {
    is ReadyState -> state.config.speakers
    is TransientUnavailable -> state.speakers
    // Loading and unavailable states contribute no speakers, which lets resolveSpeakers fall back.
    Loading, VoiceConfigUnavailable -> emptyList()
    }

    fun resolveSpeakers(
    current: VoiceConfigState,
    nowMs: Long,
    fallbackSpeakers: List<SpeechSpeaker>,
    ): VoiceConfigState {
    // Expiry equal to nowMs counts as expired. For example, with expiry 1000 and now 1000 the
    // result is TransientUnavailable with the current speakers, or with fallbackSpeakers if the
    // current list is empty.
    val currentReady = (current as? ReadyState)
        ?.takeIf { it.config.expiresAtEpochMillis > nowMs }
    return currentReady ?: TransientUnavailable(
        speakers = speakersOf(current).ifEmpty { fallbackSpeakers },
    )
    }
}
