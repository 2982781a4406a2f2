/*
 * Composable function object that shows the member purchase content inside AppFeedbackHost,
 * passing on the ten values it captured at construction.
 */
package app.ui3

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import app.ui2.AppFeedbackHost
import com.valmetia.newime.feature.member.MemberViewModel

private class MemberPurchaseOverlayContent3(
    private val showOverlay: Boolean,
    private val overlayId: Long,
    private val onDismiss: () -> Unit,
    private val memberInfo: DismissMode,
    private val memberViewModel: MemberViewModel,
    private val maxQaAutomationTickCount: String,
    private val extraText: String,
    private val repeatCount: () -> Unit,
    private val requireAgreement: () -> Unit,
    private val onPrintDiagnosticJson: (String?) -> Unit,
) : @Composable (it: Function1<LazyGridState, Boolean>) -> Unit {
    @Composable
    override fun invoke(it: Function1<LazyGridState, Boolean>) {
        AppFeedbackHost(null) {
            // Arguments go by position in constructor order, so reordering either list shifts
            // values between slots of the same type without a compile error, such as the two
            // Strings or the () -> Unit callbacks.
            MemberPurchaseContent(
                showOverlay,
                overlayId,
                onDismiss,
                memberInfo,
                memberViewModel,
                maxQaAutomationTickCount,
                extraText,
                repeatCount,
                requireAgreement,
                onPrintDiagnosticJson,
            )
        }
    }
}
