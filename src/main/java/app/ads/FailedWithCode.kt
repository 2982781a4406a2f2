/*
 * A load failure with an optional code, a message and an ErrorKind that defaults to Error, so the
 * message-only form leaves the code null.
 */
package app.ads

data class FailedWithCode(
    val code: Int?,
    val message: String,
    val kind: ErrorKind = ErrorKind.Error
) : AdLoadOutcome {
    constructor(message: String) : this(null, message)

    override fun toString(): String = "Failed(code=$code, message=$message, kind=$kind)"
}
