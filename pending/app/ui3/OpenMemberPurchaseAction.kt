/*
 * Wraps a call to openMemberPurchase as a zero-argument function object. The render flag, the
 * timestamp and five Compose states are captured at construction and passed through unchanged each
 * time it is invoked.
 */
package app.ui3

import androidx.compose.runtime.MutableState

class OpenMemberPurchaseAction(
    private val rendererMode: Boolean,
    private val timestamp: Long,
    private val dismissOnClick: MutableState<Boolean>,
    private val onBack: MutableState<Boolean>,
    private val onClick: MutableState<Boolean>,
    private val onOk: MutableState<String>,
    private val confidence: MutableState<Int>,
    private val caseIndex: Int,
) : Function0<Unit> {
    override fun invoke() {
        openMemberPurchase(
            rendererMode,
            timestamp,
            dismissOnClick,
            onBack,
            onClick,
            onOk,
            confidence,
        )
    }
}
