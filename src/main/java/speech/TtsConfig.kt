package speech

/** A cloud TTS service's settings, from which SpeechController builds its cloud engine. */
interface TtsConfig
