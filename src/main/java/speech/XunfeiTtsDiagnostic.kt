package speech

// ── Value types ───────────────────────────────────────────────────────────────

class XunfeiTtsDiagnostic(
    val phase: TtsPhase,
    /** HTTP status, or null if none was returned. */
    val httpCode: Int? = null,
    /** Xunfei `code` field, or null if none was returned. */
    val vendorCode: Int? = null,
    /** Raw message; it is only scrubbed when printed by [toString]. */
    val message: String,
) {

    /**
     * Equality uses the raw message, so two diagnostics that differ only in redacted text are
     * unequal even though they print the same.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is XunfeiTtsDiagnostic) return false

        if (phase != other.phase) return false
        if (httpCode != other.httpCode) return false
        if (vendorCode != other.vendorCode) return false
        if (message != other.message) return false

        return true
    }

    override fun hashCode(): Int {
        var result = phase.hashCode()
        // A missing status hashes like status 0; equals still tells them apart.
        result = 31 * result + (httpCode ?: 0)
        result = 31 * result + (vendorCode ?: 0)
        result = 31 * result + message.hashCode()
        return result
    }

    /**
     * Only the message is scrubbed; a missing value or an empty scrubbed message prints as
     * "not-returned".
     */
    override fun toString(): String {
        val statusText = httpCode?.toString() ?: "not-returned"
        val codeText = vendorCode?.toString() ?: "not-returned"
        // [TtsRequestBuilder.webSocketUrlPattern] and [TtsRequestBuilder.sensitiveSubject] matches are
        // scrubbed, ISO control characters become spaces, and the result is capped at 300 chars.
        val safeMessage = message
            .replace(TtsRequestBuilder.webSocketUrlPattern, "<redacted-url>")
            .replace(TtsRequestBuilder.sensitiveSubject, "$1<redacted>")
            .map { ch -> if (ch.isISOControl()) ' ' else ch }
            .joinToString("")
            .trim()
            .take(300)
            .ifEmpty { "not-returned" }
        return "XunfeiTtsDiagnostic(phase=$phase, httpStatus=$statusText, vendorCode=$codeText, message=$safeMessage)"
    }
}
