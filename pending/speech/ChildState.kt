package speech

/**
 * Equality includes voices, compared element by element.
 */
data class ChildState(
    val state: DragInvoker,
    val voices: List<SpeechVoice>
)
