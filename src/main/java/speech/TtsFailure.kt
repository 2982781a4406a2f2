package speech

/** TTS produced a negative result, described by [diagnostic]. */
internal data class TtsFailure(val diagnostic: XunfeiTtsDiagnostic) : ParsedTtsResponse {
    /**
     * The diagnostic's message is scrubbed when this is printed.
     */
    override fun toString(): String = "Failure(diagnostic=$diagnostic)"
}
