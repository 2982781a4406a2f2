package speech

/** The outcome of configuring a freshly created TextToSpeech. */
internal sealed interface EngineConfiguration

internal object CreateFailed : EngineConfiguration

internal object Superseded : EngineConfiguration

internal data class ReadyState(val voices: List<SpeechProviderVoice>) : EngineConfiguration
