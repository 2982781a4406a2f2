package app.ui3

/** The voice-reading (cloud TTS) service's state as the application holds it: ReadyState, TransientUnavailable, Loading or VoiceConfigUnavailable. */
sealed interface VoiceConfigState : EventMarker

object Loading : VoiceConfigState

object VoiceConfigUnavailable : VoiceConfigState

/** The cloud TTS services the backend can issue. */
enum class VoiceProvider { VOLCENGINE, XUNFEI }
