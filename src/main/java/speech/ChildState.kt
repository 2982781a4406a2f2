/*
 * Immutable holder pairing an ImeInitState with its SpeechProviderVoice list.
 */
package speech

internal data class ChildState(
    val state: ImeInitState,
    val voices: List<SpeechProviderVoice>
)
