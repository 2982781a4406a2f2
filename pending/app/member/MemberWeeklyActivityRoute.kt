/*
 * Collects the view model's plan state and picks what the sheet shows: a fixed-width placeholder,
 * an error panel, the purchase confirmation, or the weekly offer with a countdown. When a pending
 * checkout matches the open confirmation, a payment-pending panel is added. Side effects run
 * alongside: the countdown dismisses the sheet at zero, an initial plan is bought automatically
 * once plans load cleanly, the busy flag is mirrored into the shared loading state, and a
 * lifecycle observer refreshes on resume. The securityBlocked flag links these parts: opening a
 * document or launching payment sets it, and the next ON_RESUME clears it and refreshes.
 */
package app.member

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.ui2.LoadErrorContent
import app.ui2.LocalLoadingState
import app.ui2.MessageToast
import app.ui2.PaymentPendingContent
import app.ui2.WeeklyActivityOfferContent
import app.ui2.WeeklyPurchaseConfirmationContent
import com.valmetia.newime.feature.member.MemberViewModel
import kotlinx.coroutines.delay

/** 套餐和支付的 ViewModel 编排层。 */
@Composable
fun MemberWeeklyActivityRoute(
    viewModel: MemberViewModel,
    checkoutPlanId: String?,
    initialPlanId: String?,
    onInitialPlanHandled: () -> Unit,
    onDismiss: () -> Unit,
    onOpenDocument: (String, String) -> Unit,
    visible: Boolean,
) {
    val state by viewModel.plansState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Resolves to the hosting Activity, or null; with null, no lifecycle observer is attached and
    // payment is never launched.
    val safeContext = remember(context) { context.findActivity() }
    var securityBlocked by remember { mutableStateOf(false) }
    // Saved so the mode chosen on first composition survives recreation, even after the caller
    // clears initialPlanId.
    val autoPay = rememberSaveable { initialPlanId != null }
    // A new countdownKey starts a fresh 600-second (ten-minute) counter.
    val remainingSeconds = remember(state.countdownKey) { mutableLongStateOf(600L) }

    // Counts the offer down while it is shown without an initial plan.
    LaunchedEffect(state.countdownKey, autoPay, visible) {
        if (autoPay || !visible) return@LaunchedEffect
        while (remainingSeconds.longValue > 0L) {
            delay(1000L)
            remainingSeconds.longValue -= 1L
        }
        // Reached only when the counter hits zero; if a key changes first, the effect is cancelled
        // and does not dismiss.
        onDismiss()
    }

    LaunchedEffect(checkoutPlanId, state.isLoading, state.errorMessage) {
        // Both plan ids are required. The effect re-runs as loading and error change, so the
        // purchase fires once plans load without error.
        if (checkoutPlanId == null || initialPlanId == null) return@LaunchedEffect
        if (state.isLoading || state.errorMessage != null) return@LaunchedEffect
        viewModel.requestWeeklyActivityPurchase()
        onInitialPlanHandled()
    }

    val loadingState = LocalLoadingState.current
    LaunchedEffect(state.isBusy) {
        loadingState.setLoading(state.isBusy)
    }
    // Clears the shared loading flag when this route leaves composition, so it is not left set
    // after a busy exit.
    DisposableEffect(loadingState) {
        onDispose { loadingState.setLoading(false) }
    }

    // Refreshes once the user comes back from an external page.
    DisposableEffect(viewModel, safeContext) {
        val lifecycle = (safeContext as? LifecycleOwner)?.lifecycle
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && securityBlocked) {
                securityBlocked = false
                viewModel.refresh()
            }
        }
        lifecycle?.addObserver(observer)
        onDispose { lifecycle?.removeObserver(observer) }
    }

    MessageToast(state.message, viewModel::consumeMessage)

    // Keeps a fixed-width placeholder while busy, paying or auto-purchasing the initial plan.
    if (state.isBusy || state.activePayment != null || (autoPay && checkoutPlanId != null)) {
        Box(Modifier.width(311.dp).height(1.dp))
        return
    }

    // Once the countdown expires, purchase is disabled unless the route is in auto-pay mode.
    val canPurchase = !state.isLoading && state.errorMessage == null && !state.isBusy &&
            state.paymentOption != null && (autoPay || remainingSeconds.longValue > 0L)

    // An error message takes precedence. With loading done, no error and no paymentOption, the
    // fallback text is shown instead.
    var copy = state.errorMessage
    if (copy == null) {
        copy = if (!state.isLoading && state.paymentOption == null) {
            "当前套餐暂无可用支付方式"
        } else {
            null
        }
    }

    // Marks securityBlocked before leaving the app, so coming back refreshes the plans.
    val openDocument: (Pair<String, String>) -> Unit = remember(onOpenDocument) {
        { (title, url) ->
            securityBlocked = true
            onOpenDocument(title, url)
        }
    }

    if (copy != null) {
        Box(Modifier.width(311.dp).heightIn(min = 240.dp, max = 534.dp)) {
            LoadErrorContent("活动信息加载失败", copy, viewModel::refresh)
        }
    } else if (state.purchaseConfirmation != null) {
        WeeklyPurchaseConfirmationContent(
            state.agreed,
            viewModel::toggleAgreement,
            openDocument,
            viewModel::confirmWeeklyActivityPurchase,
            viewModel::dismissPurchaseConfirmation,
            onDismiss = onDismiss,
            purchaseEnabled = canPurchase,
        )
    } else {
        WeeklyActivityOfferContent(
            if (autoPay) null else remainingSeconds.longValue,
            viewModel::requestWeeklyActivityPurchase,
            onDismiss = onDismiss,
            purchaseEnabled = canPurchase,
        )
    }

    // Shows the pending panel only for the checkout matching the open confirmation, and only while
    // purchase is allowed.
    val pendingCheckout = state.pendingCheckout?.takeIf {
        canPurchase && copy == null && it == state.purchaseConfirmation
    }
    if (pendingCheckout != null) {
        // Keying on the checkout gives each distinct checkout its own effect, so payment launches
        // once per checkout rather than on every recomposition.
        key(pendingCheckout) {
            DisposableEffect(pendingCheckout, safeContext) {
                if (safeContext != null) {
                    securityBlocked = true
                    viewModel.launchPayment(safeContext, pendingCheckout)
                }
                onDispose { }
            }
            PaymentPendingContent(
                { viewModel.checkPaymentResult(pendingCheckout) },
                { viewModel.cancelPayment(pendingCheckout) },
                openDocument,
                canPurchase,
            )
        }
    }
}

/**
 * Walks the baseContext chain, and stops when a wrapper's base is itself to avoid looping forever.
 */
private fun Context.findActivity(): Activity? {
    var current: Context? = this
    while (current is ContextWrapper) {
        if (current is Activity) return current
        val base = current.baseContext
        current = if (base == current) null else base
    }
    return null
}
