/*
 * Callback for a failed show, holding an optional code and a message.
 */
package app.ads

data class ShowFailedResult(
    val code: Int?,
    val message: String
) : AdCallback {
    override fun toString(): String = "ShowFailed(code=$code, message=$message)"
}
