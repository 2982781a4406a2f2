package speech

/** One text frame of the Xunfei TTS web socket as TtsSocketListener reads it: skipped, a failure ([TtsFailure]) or audio. */
internal sealed interface ParsedTtsResponse {
    data object Ignore : ParsedTtsResponse

    /** Decoded PCM; [finished] on the stream's last frame (status 2). */
    class Audio(val bytes: ByteArray, val finished: Boolean) : ParsedTtsResponse
}
