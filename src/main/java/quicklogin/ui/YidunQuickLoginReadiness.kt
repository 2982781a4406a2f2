/*
 * Readiness outcome: ready, or not ready with a reason and an optional SDK code.
 */
package quicklogin.ui

data class YidunQuickLoginReadiness(
    val isReady: Boolean,
    val unavailableReason: ImeInputState? = null,
    val sdkCode: Int? = null,
) {
    companion object {
        val READY = YidunQuickLoginReadiness(true)
    }
}
