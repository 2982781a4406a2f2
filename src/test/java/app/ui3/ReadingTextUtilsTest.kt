/*
 * Plain JVM tests, run without Robolectric, that call ReadingTextUtils' pure functions directly.
 */
package app.ui3

import app.remote.VoiceOptionResponseDto
import app.remote.VoiceReadingResponseDto
import org.junit.Assert.assertEquals
import org.junit.Test
import speech.SpeechSpeaker

/** The rules the voice-reading configuration rests on: which speakers are offered, and what a failed refresh keeps. */
class ReadingTextUtilsTest {
    @Test
    fun speakersAreSortedDedupedAndInvalidOnesDropped() {
        val response = VoiceReadingResponseDto(
            voices = listOf(
                VoiceOptionResponseDto(voiceName = "B", voiceCode = "b", sortOrder = 2),
                VoiceOptionResponseDto(voiceName = "A", voiceCode = " a ", sortOrder = 1),
                VoiceOptionResponseDto(voiceName = "A again", voiceCode = "a", sortOrder = 3),
                VoiceOptionResponseDto(voiceName = "bad code", voiceCode = "a-b", sortOrder = 0),
                VoiceOptionResponseDto(voiceName = " ", voiceCode = "c", sortOrder = 0),
            ),
        )
        // Traced: " a " is trimmed to "a" with order 1; "A again" repeats code "a" and is dropped;
        // "a-b" is dropped for its code; the blank name is dropped. What remains, sorted by order,
        // is a(1), then b(2).
        assertEquals(listOf(SpeechSpeaker("a", "A"), SpeechSpeaker("b", "B")), ReadingTextUtils.buildSpeakers(response))
    }

    @Test
    fun aFailedRefreshKeepsAReadyConfigOnlyUntilItExpires() {
        val speakers = listOf(SpeechSpeaker("cmn", "普通话"))
        val ready = ReadyState(VoiceServiceConfig("key", 1000L, speakers, VoiceProvider.VOLCENGINE, "", ""))
        // At 999, before the 1000 expiry, the ready state is kept as it is.
        assertEquals(ready, ReadingTextUtils.resolveSpeakers(ready, 999L, emptyList()))
        // At exactly 1000 it has expired, and only its speakers survive as TransientUnavailable.
        assertEquals(TransientUnavailable(speakers), ReadingTextUtils.resolveSpeakers(ready, 1000L, emptyList()))
        // With no ready configuration, the speakers passed in as the third argument are kept.
        assertEquals(TransientUnavailable(speakers), ReadingTextUtils.resolveSpeakers(VoiceConfigUnavailable, 0L, speakers))
    }
}
