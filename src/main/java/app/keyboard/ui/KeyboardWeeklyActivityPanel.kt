/*
 * Shows the weekly-activity membership offer inside the keyboard and leads the user from the offer
 * page to a confirmation page with an agreement checkbox, and from there to a dispatched plan
 * choice. Panel-local flags (dialog shown, box ticked, confirmed, pending agreement-dialog target)
 * are remembered against a reset key built from the owner, plan, payment method and the two
 * agreement documents. Confirming with the box ticked sends the payload from buildSessionPayload,
 * or a PlanChoice when that returns null, and blocks further confirmation until the lifecycle
 * resumes. Confirming without a tick opens an agreement dialog whose acceptance dispatches the
 * same way. Errors, an agreement return in state and lifecycle resumes each reset parts of this
 * flow.
 */
@file:JvmName("KeyboardReplyMemberPanels")
@file:JvmMultifileClass

package app.keyboard.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.MarqueeSpacing
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.MotionDurationScale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.config2.AgreementRepository
import app.config2.MemberPlan
import app.config2.MemberPurchaseBenefit
import app.dispatch.ChoiceAction
import app.dispatch.MemberKind
import app.dispatch.MemberKindChoice
import app.dispatch.OpenAppEvent
import app.dispatch.PlanChoice
import app.remote.ReplyPersona
import app.ime.util.ImeMath
import app.ime.util2.buildSessionPayload
import app.payment.findSignedPayment
import app.dispatch.SidebarKind
import app.ui2.WeeklyActivityAgreementDialog
import app.ui2.WeeklyActivityConfirmation
import app.ui2.WeeklyActivityOffer
import com.ggdfwl.imezmsrf.R

// The keyboard's weekly-activity panel, split from KeyboardReplyMemberPanels.kt (same facade); KeyboardMemberPanel opens it.
@Composable
internal fun KeyboardWeeklyActivityPanel(
    state: KeyboardMemberState,
    plan: MemberPlan,
    onRetryPlans: () -> Unit,
    onAction: (ChoiceAction?) -> Unit,
    onEvent: ((Any?) -> Unit)?
) {
    // Both agreement documents are looked up by title on each composition. A null result for
    // either gives an error, which disables confirmation and stops agreement links from opening.
    val autoRenewAgreement = AgreementRepository.findDocument("《会员自动续费服务协议》")
    val memberAgreement = AgreementRepository.findDocument("《会员服务协议》")
    // The payment method for the plan is chosen from the state's wechatPayEnabled and
    // alipayEnabled flags. A null result becomes the first derived error.
    val payMethod = findSignedPayment(
        plan = plan,
        contract = state.wechatPayEnabled,
        alipay = state.alipayEnabled
    )
    // 用户、套餐、支付方式或协议变化时重置面板状态
    val resetKey = listOf(state.ownerKey, plan, payMethod, autoRenewAgreement, memberAgreement)
    // remember(resetKey) compares the list element by element, so any changed element returns all
    // four flags to their start values, while a new but equal list keeps them.
    var showDialog by remember(resetKey) { mutableStateOf(false) }
    var agreeLocally by remember(resetKey) { mutableStateOf(false) }
    var agreementConfirmed by remember(resetKey) { mutableStateOf(false) }
    var launchTarget by remember(resetKey) { mutableStateOf<KeyboardWeeklyPanel?>(null) }
    // These values are updated on each composition, so the agreement dialog's onAgree, which can
    // be a lambda held from an earlier composition, still reads the latest state, plan and action.
    val currentState by rememberUpdatedState(state)
    val currentPlan by rememberUpdatedState(plan)
    val currentAction by rememberUpdatedState(onAction)

    val target = launchTarget
    // When the target changes or the panel leaves composition, the old target is cleared only if
    // launchTarget still holds it, so a newer target set in the meantime survives.
    DisposableEffect(target) {
        onDispose {
            if (target != null && launchTarget == target) {
                launchTarget = null
            }
        }
    }

    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The observer is registered again when the lifecycle or the reset key changes. It reads
    // agreementConfirmed at the time of the event, so only a resume after a confirmation clears
    // the flags and the pending dialog, which turns confirmation back on.
    DisposableEffect(lifecycle, resetKey) {
        // 回到前台时解除支付中的阻断
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && agreementConfirmed) {
                agreementConfirmed = false
                agreeLocally = false
                launchTarget = null
            }
        }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }

    // 出错时收起弹窗
    LaunchedEffect(state.error) {
        // Any non-null error closes both the pending agreement dialog and the confirmation page
        // and unticks the box; agreementConfirmed is left as it is.
        if (state.error != null) {
            launchTarget = null
            showDialog = false
            agreeLocally = false
        }
    }

    val isLoading = state.loading
    // This effect restarts whenever the agreement return, loading flag, error or reset key
    // changes. A non-null agreementReturn resets every flow flag and is then passed to onEvent;
    // when onEvent is null the reset still happens.
    LaunchedEffect(state.agreementReturn, isLoading, state.error, resetKey) {
        val agreementReturn = state.agreementReturn
        if (agreementReturn != null) {
            launchTarget = null
            showDialog = false
            agreeLocally = false
            agreementConfirmed = false
            onEvent?.invoke(agreementReturn)
        }
    }

    // state.error takes priority; otherwise the checks run in order, so a plan with no payment
    // method and missing agreements shows only the payment message. For example, a payment method
    // and both agreements with a blank ownerKey give the member-info-loading message.
    val error = state.error ?: when {
        payMethod == null -> "当前套餐暂无可用支付方式"
        autoRenewAgreement == null || memberAgreement == null -> "会员协议暂不可用，请刷新后重试"
        state.ownerKey.isBlank() -> "会员信息加载中，请稍后重试"
        else -> null
    }
    // The subscribe, confirm and agree controls are all disabled while loading, on any error, and
    // after a confirmation until the next resume.
    val agreeEnabled = !isLoading && error == null && !agreementConfirmed

    // 打开协议页；来自协议弹窗时先收起弹窗
    val onAgreementLinkClick: (String, Boolean) -> Unit = { url, fromDialog ->
        if (fromDialog) {
            // A link opened from the agreement dialog closes that dialog before the agreement page
            // opens.
            launchTarget = null
        }
        if (autoRenewAgreement != null && memberAgreement != null) {
            // The url string picks the page: exactly "true" opens the renewal agreement and any
            // other value the service agreement. The confirmation page builds that string from the
            // tap height, while the dialog passes its own url through.
            currentAction(OpenAppEvent(if (url == "true") SidebarKind.MemberRenewalAgreement else SidebarKind.MemberServiceAgreement, null))
        }
    }
    // Leaving only clears the dialog target before sending a null action and keeps the checkbox
    // state; onClose also unticks the box.
    val onLeavePanel: () -> Unit = {
        launchTarget = null
        onAction(null)
    }
    val onClose: () -> Unit = {
        launchTarget = null
        agreeLocally = false
        onAction(null)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val pageModifier = Modifier
                .weight(1f)
                .fillMaxWidth()
            // The error row leaves 88 dp at its end for the close button, which is drawn over the
            // Box's top-end corner.
            if (error != null) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, end = 88.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = error,
                        modifier = Modifier.weight(1f),
                        fontSize = 14.sp
                    )
                    ReplyAction(
                        text = "重试",
                        enabled = !isLoading,
                        primary = false,
                        onClick = onRetryPlans
                    )
                }
            }
            // showDialog switches the page from the offer to the confirmation page. Both pages
            // share pageModifier, so either fills the height the error row leaves.
            if (showDialog) {
                WeeklyActivityConfirmation(
                    isChecked = agreeLocally,
                    onAgreementChecked = { agreeLocally = !agreeLocally },
                    // The agreement line's upper half names the service agreement, its lower half the renewal agreement.
                    onOpenAgreement = { offset -> onAgreementLinkClick((offset.y >= 16f).toString(), false) },
                    onConfirm = {
                        if (agreeEnabled && autoRenewAgreement != null && memberAgreement != null &&
                            lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
                        ) {
                            // With the box ticked, agreementConfirmed disables every control until
                            // the next resume, and the payload goes out with both agreement
                            // versions and the current time. Without a tick, a new target is set
                            // instead, which opens the agreement dialog further down.
                            if (agreeLocally) {
                                agreementConfirmed = true
                                // The agreement given here goes with the plan as its recorded confirmation.
                                onAction(buildSessionPayload(state, plan, autoRenewAgreement.version, memberAgreement.version, System.currentTimeMillis()) ?: PlanChoice(plan.id))
                            } else {
                                launchTarget = KeyboardWeeklyPanel(plan)
                            }
                        }
                    },
                    onBack = onClose,
                    modifier = pageModifier,
                    onLaterClick = onLeavePanel,
                    showConfirmation = true,
                    enabled = agreeEnabled
                )
            } else {
                // Subscribing always opens the confirmation page with the box unticked.
                WeeklyActivityOffer(
                    amount = null,
                    onSubscribe = {
                        agreeLocally = false
                        showDialog = true
                    },
                    modifier = pageModifier,
                    onLaterClick = onLeavePanel,
                    showFree = true,
                    enabled = agreeEnabled
                )
            }
        }
        // The close button floats over the panel's top-end corner and runs the same reset as the
        // confirmation page's back action.
        ReplyAction(
            text = "关闭",
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(end = 16.dp),
            primary = false,
            onClick = onClose
        )
    }

    // 待确认的协议弹窗，按目标分组保持各自状态
    val pendingTarget = launchTarget
    if (pendingTarget != null) {
        key(pendingTarget) {
            // Accepting checks the live error and that the lifecycle is resumed, then ticks the
            // box, marks the confirmation and dispatches. An agreement version falls back to
            // orEmpty when its document is missing.
            WeeklyActivityAgreementDialog(
                onAgree = {
                    if (currentState.error == null &&
                        lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
                    ) {
                        launchTarget = null
                        showDialog = false
                        agreeLocally = true
                        agreementConfirmed = true
                        currentAction(
                            buildSessionPayload(currentState, currentPlan, autoRenewAgreement?.version.orEmpty(), memberAgreement?.version.orEmpty(), System.currentTimeMillis())
                                ?: PlanChoice(currentPlan.id)
                        )
                    }
                },
                onDismiss = {
                    if (launchTarget == pendingTarget) {
                        // Dismissing clears only the dialog's own target, so dismissing a dialog
                        // that has already been replaced leaves the newer one open.
                        launchTarget = null
                    }
                },
                onOpenAgreement = { url: String -> onAgreementLinkClick(url, true) },
                enabled = agreeEnabled
            )
        }
    }
}

