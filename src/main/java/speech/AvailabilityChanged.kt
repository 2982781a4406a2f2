/*
 * Speech event pairing an init state with a voice list; CloudTtsEngine sends it as READY.
 */
package speech

internal data class AvailabilityChanged(
  @JvmField val state: ImeInitState,
  @JvmField val voices: List<SpeechProviderVoice>,
) : SpeechEvent
