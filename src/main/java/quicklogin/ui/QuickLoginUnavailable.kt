/*
 * Unavailable login result carrying an ImeInputState reason and an optional SDK code.
 */
package quicklogin.ui

data class QuickLoginUnavailable(
    val reason: ImeInputState,
    val sdkCode: Int? = null,
) : YidunQuickLoginResult {
    override fun toString(): String = "Unavailable(reason=$reason, sdkCode=$sdkCode)"
}
