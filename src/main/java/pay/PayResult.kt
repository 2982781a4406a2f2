/*
 * Holds one payment outcome and maps its status code to a CallbackState.
 */
package pay

data class PayResult(
    val resultStatus: String,
    val resultText: String,
    val memo: String,
    val callbackId: String
) {
    /**
     * Any code not listed, including an empty one, falls through to Processing, so "8000" gives
     * Processing.
     */
    fun resolveStatus() = when (resultStatus) {
        "9000" -> CallbackState.Success
        "6001" -> CallbackState.Cancelled
        "4000", "5000", "6002" -> CallbackState.Failed
        else -> CallbackState.Processing
    }

    override fun toString() =
        "Result(resultStatus=$resultStatus, result=$resultText, memo=$memo, callbackId=$callbackId)"
}
