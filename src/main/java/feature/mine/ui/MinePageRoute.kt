/*
 * Shows one sub-page of the "mine" section, chosen by the `route` string. Every page reads the
 * single `uiState` from `MinePageViewModel` and gets view-model methods as its callbacks. Action
 * messages from that state are hosted above whichever page is shown. The "login" route adds extra
 * wiring: system back closes login through `routeBack`, and an effect reports success to the
 * caller. The login page tries one-click login first and shows `LoginPage` for SMS codes as its
 * fallback content. Any route not listed shows an empty `SimpleMinePage`.
 */
package feature.mine.ui

import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.config2.MessageNotification
import app.remote.ClientSession
import app.ui2.AppMessageHost
import app.ui3.MainThreadHelper
import com.valmetia.newime.feature.mine.MinePageViewModel
import login.OneClickLoginScreen

/** 我的页子路由壳。 */
@Composable
fun MinePageRoute(
    route: String,
    onBack: () -> Unit,
    onLoginSuccess: () -> Unit,
    onOpenWeb: (url: String, title: String) -> Unit,
    onOpenDocument: (url: String, title: String) -> Unit,
    contactsUsageEnabled: Boolean,
    showIcpRecord: Boolean,
    onAboutAction: (Boolean) -> Unit,
    onContactsUsageChange: (Boolean) -> Unit,
    versionName: String,
    modifier: Modifier = Modifier,
    model: MinePageViewModel = hiltViewModel(),
) {
    // Collection follows the lifecycle, so state updates are not collected while the lifecycle is
    // below its active state.
    val state by model.uiState.collectAsStateWithLifecycle()

    //登录页专用：关闭授权页 --->回退
    val routeBack = { model.toggleLogin();onBack() }
    // System back is intercepted only on the login route, so `model.toggleLogin()` runs before the
    // caller's `onBack`.
    BackHandler(enabled = route=="login",onBack = routeBack )
    // Keyed on the route and the success event id, so a new id re-runs the check.
    // `authenticationCommitted` is not a key, so it is read only when one of those keys changes.
    LaunchedEffect(route, state.login.loginSuccessEventId){
        if (route=="login"&&state.login.loginSuccessEventId!=null){
            // A success event alone is not enough; the session must also be committed before the
            // caller navigates on.
            if (state.login.authenticationCommitted)
                onLoginSuccess()
        }
    }
    // Hosted outside the `when`, so action messages appear on every route, and
    // `consumeActionMessage` clears a message once it is shown.
    AppMessageHost(state.actionMessage, model::consumeActionMessage)

    when (route) {
        "subscription" -> {
            SubscriptionManagePage(
                config = state.memberPageConfig,
                customerServiceConfig = state.customerServiceConfig,
                management = state.paymentManagement,
                isRefreshing = ClientSession.isAllowedNow(state.session),
                isLoadingMore = state.paymentLoading,
                tabKey = state.paymentError,
                isUnsigning = state.submitting,
                selectedIndex = state.visibleOrderCount,
                refundingOrderNos = state.refundingOrderNos,
                onRefresh = model::refreshPaymentManagement,
                onLoadMore = model::loadMoreOrders,
                onUnsign = model::unsign,
                onRefund = model::refund,
                onBack = onBack,
                modifier = modifier,
            )
        }
        "login" -> {
            // Throws if no activity is present in the composition.
            val activity = LocalActivity.current!!
            // Keyed on the activity, so a new helper is built only when the activity changes. The
            // token callback passes the generation to `commitSession`, and its save step runs
            // through `repository.runWithLock` with that same generation.
            val mainThreadHelper = remember(activity) { MainThreadHelper(activity) }
            // Arguments are positional, so their order must match OneClickLoginScreen's
            // parameters. One-click login is tried first; its fallback is the SMS code login.
            OneClickLoginScreen(
                mainThreadHelper,
                state.login.oneClickFallbackEventId,
                state.login.oneClickRequestActive,
                state.login.oneClickConfigurationGeneration,
                model::endPendingRequest,
                { token, accessCode, generation -> model.commitSession(token, accessCode, generation) { save -> mainThreadHelper.repository.runWithLock(generation, save) } },
                model::cancelRequest,
                { model.submitRequest(null) },
                routeBack,
                {},
            ) {
                // The SMS code login: send the code, log in, the phone, code and agreement fields.
                LoginPage(
                    routeBack,
                    onOpenDocument,
                    state.login,
                    model::submitLogin,
                    model::loginWithSmsCode,
                    model::setPhone,
                    model::setCode,
                    model::setAgreementChecked,
                    modifier,
                )
            }
        }
        "about" -> AboutPage(
            config = state.aboutConfig,
            onBack = onBack,
            onOpenDocument = onOpenDocument,
            modifier = modifier,
            personalizedAdsEnabled = showIcpRecord,
            onPersonalizedAdsEnabledChange = onAboutAction,
            topRightText = versionName,
        )
        "personal_info" -> {
            // Collected only while the personal info route is shown, separately from `uiState`.
            val session by model.sessionFlow.collectAsStateWithLifecycle()
            // Confirming on this page calls `model.logout`.
            PersonalInfoPage(
                session = session,
                contactsUsage = contactsUsageEnabled,
                onContactsUsageChange = onContactsUsageChange,
                onBack = onBack,
                onConfirm = model::logout,
                modifier = modifier,
            )
        }
        "customer" -> CustomerServicePage(state.customerServiceConfig, onBack, onOpenWeb, modifier)
        "message" -> {
            // Only `MessageNotification` entries are passed; notifications of other types are
            // dropped.
            MessageNotificationPage(
                notifications = state.notifications.filterIsInstance<MessageNotification>(),
                reverseLayout = state.messagesLoading,
                emptyHint = state.messagesError,
                startIndex = state.visibleMessageCount,
                onRefresh = model::refreshMessages,
                onLoadMore = model::loadMoreMessages,
                onBack = onBack,
                modifier = modifier,)
        }
        "report" -> {
            // Feedback success is signalled by an event id, and the page calls
            // `consumeFeedbackSuccess` once it has handled it.
            ReportPage(
                contactRequired = state.submitting,
                inputId = state.feedbackSuccessEventId,
                onSubmit = model::submitFeedback,
                onSuccessConsumed = model::consumeFeedbackSuccess,
                onBack = onBack,
                modifier = modifier,)
        }
        else -> SimpleMinePage(
            onBack = onBack,
            modifier = modifier,) {}
    }
}
