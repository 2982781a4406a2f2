package speech

/**
 * Sent once by a successful createStream with the validated voice list.
 */
internal data class AvailabilityChanged(
  val state: ImeInitState,
  val voices: List<SpeechProviderVoice>,
) : SpeechEvent
