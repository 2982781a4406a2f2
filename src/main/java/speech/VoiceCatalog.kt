/*
 * Reads the installed TextToSpeech voices and keeps only offline ones, sorted by name. It caches
 * them by name together with a default, then returns them with the name serving as both id and
 * label.
 */
package speech

import android.speech.tts.TextToSpeech
import android.speech.tts.Voice

internal class VoiceCatalog(
  val tts: TextToSpeech,
) {
  val voicesLock = Any()
  var voicesByName: Map<String, Voice> = emptyMap()
  var defaultVoice: Voice? = null

  fun listVoices(): List<SpeechProviderVoice> {
    val voices = (tts.voices ?: emptySet())
      .asSequence()
      .filterNot(Voice::isNetworkConnectionRequired)
      .sortedBy(Voice::getName)
      .toList()
    // The platform default is kept only if it is offline and in the filtered list; otherwise the
    // first voice by name is used, or null when none remain.
    val defaultVoice = tts.defaultVoice
      ?.takeUnless(Voice::isNetworkConnectionRequired)
      ?.takeIf { preferred -> voices.any { voice -> voice.name == preferred.name } }
      ?: voices.firstOrNull()
    // Both fields change together under voicesLock.
    synchronized(voicesLock) {
      voicesByName = voices.associateBy(Voice::getName)
      this.defaultVoice = defaultVoice
    }
    return voices.map { voice -> SpeechProviderVoice(voice.name, voice.name) }
  }
}
