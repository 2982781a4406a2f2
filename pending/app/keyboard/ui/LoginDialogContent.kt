/*
 * Lays out the first-login gate in a centered column of at most 600 dp, passing login fields from
 * the page state and the view model's login actions into FirstLoginGate. MemberAgreementHandler is
 * a two-flag callback that looks up a member agreement from the membership state, the config and
 * two plan product ids. When one is found, it hides and clears the purchase dialog and opens the
 * agreement page through the latest navigation callback.
 */
package app.keyboard.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.agreement.resolveMemberAgreement
import app.config.MemberConfig
import app.config2.MemberPlan
import app.dispatch.OpenAppEvent
import app.dispatch.SidebarKind
import app.ui.FirstLoginGate
import app.ui.FirstLoginGateState
import com.valmetia.newime.feature.mine.MinePageViewModel
import feature.mine.ui.MinePageUiState

class LoginDialogContent(
    private val uiState: State<MinePageUiState>,
    private val viewModel: MinePageViewModel,
    private val onDismiss: () -> Unit,
    private val onNavigate: (OpenAppEvent) -> Unit,
    private val onAgreementResult: (Boolean, Boolean) -> Unit,
    private val gateState: FirstLoginGateState,
) {
    @Composable
    fun Content() {
        // fillMaxSize takes the full space, wrapContentWidth centers the content horizontally, and
        // widthIn caps its width. On a 900 dp wide screen the content is 600 dp wide with 150 dp
        // on each side; on a 400 dp screen it fills the width.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .wrapContentWidth(Alignment.CenterHorizontally)
                .widthIn(max = 600.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // uiState.value is read during composition, so this gate is recomposed when the page
            // state changes. The header and footer lambdas read the value again when they compose.
            FirstLoginGate(
                gateState,
                uiState.value.loginState.oneClickFallbackId,
                uiState.value.loginState.oneClickPending,
                uiState.value.loginState.loginAttemptId,
                viewModel::consumeOneClickFallback,
                viewModel::oneClickLogin,
                viewModel::cancelLoginAttempt,
                viewModel::fallbackToSmsLogin,
                onDismiss,
                { LoginHeader(onDismiss, uiState.value) },
                { LoginAgreementFooter(onDismiss, onNavigate, onAgreementResult, viewModel, uiState.value) },
            )
        }
    }
}

/**
 * Resolves the agreement for the selected and current plans and, when one exists,
 * closes the pending purchase dialog and opens the matching agreement page.
 */
class MemberAgreementHandler(
    private val selectedPlan: MemberPlan?,
    private val currentPlan: MemberPlan?,
    private val membershipState: State<MembershipUiState>,
    private val memberConfig: State<MemberConfig>,
    private val purchaseDialog: MutableState<PurchaseDialogState?>,
    private val onNavigate: State<(OpenAppEvent) -> Unit>,
) : (Boolean, Boolean) -> Unit {
    /**
     * A null plan is passed to the resolver as an empty product id. The renewal flag only picks
     * the sidebar kind, while autoRenew goes to the resolver.
     */
    override fun invoke(renewal: Boolean, autoRenew: Boolean) {
        val agreement = resolveMemberAgreement(
            membershipState.value,
            memberConfig.value,
            selectedPlan?.productId ?: "",
            currentPlan?.productId ?: "",
            autoRenew,
        )
        // When no agreement resolves, nothing changes and the purchase dialog stays as it is.
        if (agreement != null) {
            // The object must be marked hidden before the reference is cleared; in the other order
            // the safe call would see null and the flag would never be set.
            purchaseDialog.value?.visible = false
            purchaseDialog.value = null
            // Reading onNavigate.value at call time uses the newest callback. For example, renewal
            // = true opens MemberRenewalAgreement, and false opens MemberServiceAgreement.
            onNavigate.value(
                OpenAppEvent(
                    if (renewal) SidebarKind.MemberRenewalAgreement else SidebarKind.MemberServiceAgreement,
                    agreement,
                )
            )
        }
    }
}
