package app.member

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.valmetia.newime.feature.member.MemberViewModel
import android.app.Activity
import app.ui2.LocalLoadingState
import app.ui2.AnnouncementDialogs.LocalAnnouncementHandler
import app.ui2.AppDialog
import app.ui2.AppDialogAction
import app.ui2.WeeklyActivityAgreementDialog
import androidx.compose.runtime.key
import feature.mine.ui.openDocument
import app.config2.PaymentLaunchInstruction
import app.ui3.MemberNameUpdater
import kotlinx.coroutines.CoroutineScope

object MemberRouteScreen {

    @Composable
    fun MemberRoute(
        productName: String,
        activityConfirmation: String,
        onSuccess: () -> Unit,
        onClose: () -> Unit,
        onSync: (String, String) -> Unit,
        isDarkTheme: Boolean,
        isLauncher: Boolean,
        modifier: Modifier = Modifier,
        viewModel: MemberViewModel,
    ) {
        val stateHolder = viewModel.plansState.collectAsStateWithLifecycle()
        val state by stateHolder
        val announcement = LocalAnnouncementHandler.current

        // The plan for productName is selected again whenever the selection, the order result or
        // the plan list changes.
        // A confirmation recorded elsewhere (the keyboard's weekly panel) buys the plan without asking again.
        LaunchedEffect(productName, state.plans.isNotEmpty()) { if (productName.isNotBlank() && state.plans.isNotEmpty()) viewModel.confirmWithPayload(productName, activityConfirmation.ifEmpty { null }) }
        // A created order is handed to its payment SDK once, from the page's activity.
        val activity = LocalContext.current as? Activity
        LaunchedEffect(state.paymentLaunch) {
            if (activity != null) (MemberNameUpdater(stateHolder, viewModel, { instruction: PaymentLaunchInstruction -> viewModel.launchPayment(activity, instruction) }, null) as suspend CoroutineScope.() -> Unit)(this)
        }
        // The seven-day activity runs for ten minutes per account, kept across visits (the first commit's
        // MemberCountdownTask sets the model's window): once it is over, an activity confirmation is dropped and none is taken.
        val activityRemaining = remember { mutableLongStateOf(600L) }
        val offersActivity = state.plans.any { it.isSevenDayActivity }
        LaunchedEffect(viewModel, offersActivity) { MemberCountdownTask(!offersActivity, viewModel, false, {}, activityRemaining)(this) }
        val loading = LocalLoadingState.current
        val isLoading = state.loading
        // The loader is shown when loading starts, and shown again if the theme switches while
        // still loading.
        LaunchedEffect(isLoading, isDarkTheme) { if (isLoading) loading.show("", null) else loading.clear() }
        DisposableEffect(loading, viewModel) { onDispose { loading.clear() } }
        state.message?.let { message ->
            AppDialog(viewModel::resetState, null, message, AppDialogAction("知道了", viewModel::resetState))
        }
        // A weekly-activity confirmation asks for both agreements before its order is created.
        state.weeklyActivityConfirmation?.let { confirmation ->
            key(confirmation) {
                WeeklyActivityAgreementDialog(
                    MemberActionRunner(viewModel, confirmation, 0),
                    MemberActionRunner(viewModel, confirmation, 1),
                    { renewal -> openDocument(if (renewal == "true") "《会员自动续费服务协议》" else "《会员服务协议》", onSync) },
                    !state.paymentSubmitting,
                )
            }
        }

        Box(
            modifier = modifier.fillMaxSize().background(collectColors().background),
            contentAlignment = Alignment.TopCenter,
        ) {
            // With only one or two plans on a ready screen the content may use the full width
            val bodyWidth = if (!state.loading && state.plans.size in 1..2) Dp.Infinity else MaxContentWidth
            // The purchase and startPurchase callbacks pass the state read in this composition.
            MemberScreen(
                state,
                { plan -> viewModel.selectPlan(plan.id) },
                { paymentChannel -> announcement(paymentChannel.displayName + "支付"); viewModel.selectChannel(paymentChannel) },
                viewModel::toggleAgreementChecked,
                onSync,
                { viewModel.selectPlan(state.selectedPlanId) },
                viewModel::confirmUserAgreement,
                viewModel::confirmRenewalAgreement,
                viewModel::showErrorDialog,
                viewModel::refreshPlans,
                isLauncher,
                Modifier.widthIn(max = bodyWidth).fillMaxSize(),
            )
            // The close button row stays capped at MaxContentWidth even when the body spans the
            // full width.
            Box(modifier = Modifier.widthIn(max = MaxContentWidth).fillMaxWidth()) {
                NewUserMemberCloseButton(onClose, Modifier.align(Alignment.TopStart))
            }
        }
    }

    /**
     * Upper bound for content width on wide screens.
     */
    val MaxContentWidth = 600.dp
}
