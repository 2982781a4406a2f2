package feature.mine.ui

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.ui3.MainThreadHelper
import login.OneClickLoginScreen
import session.AuthSession
import ui.MessageHost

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
    onAboutAction: (ServiceConfig.AboutAction) -> Unit,
    onContactsUsageChange: (Boolean) -> Unit,
    versionName: String,
    mainThreadHelper: MainThreadHelper,
    modifier: Modifier = Modifier,
    model: MinePageViewModel = hiltViewModel(),
) {
    val state by model.uiState.collectAsStateWithLifecycle()

    //登录页专用：关闭授权页 --->回退
    val routeBack = { model.toggleLogin();onBack() }
    // Back is only intercepted on the login route. Login state is reset before onBack, so leaving
    // by system back and leaving through the screen's own back do the same thing.
    BackHandler(enabled = route=="login",onBack = routeBack )
    // Re-runs whenever the route or requestId changes. It calls onLoginSuccess only on the login
    // route, with a non-null requestId, while isAuthorizing is true. In every other case nothing
    // happens.
    LaunchedEffect(route, state.login.requestId){
        if (route=="login"&&state.login.requestId!=null){
            if (state.login.isAuthorizing)
                onLoginSuccess()
        }
    }
    // Hosted outside the route switch, so action messages appear on every subpage. Dismissing one
    // consumes it in the model.
    MessageHost(data = state.actionMessage, onDismiss = model::consumeActionMessage,)

    when (route) {
        "subscription" -> {
            SubscriptionManagePage(
                memberConfig = state.memberPageConfig,
                customerService = state.customerServiceConfig,
                paymentManagement = state.paymentManagement,
                isLoggedIn = AuthSession.isAllowedNow(state.session),
                isLoading = state.paymentLoading,
                errorMessage = state.paymentError,
                isActionLoading = state.submitting,
                activeCount = state.visibleOrderCount,
                refundingOrderNos = state.refundingOrderNos,
                onRefresh = model::refreshPaymentManagement,
                onLoadMore = model::loadMoreOrders,
                onCancelContract = model::unsign,
                onRefund = model::refund,
                onBack = onBack,
                modifier = modifier,
            )
        }
        "login" -> {
            // Arguments are positional, so their order must match OneClickLoginScreen's
            // parameters. The two trailing lambdas do nothing.
            OneClickLoginScreen(
                mainThreadHelper,
                state.login.attemptId,
                state.login.isAuthorizing,
                state.login.fallbackEventId,
                model::endPendingRequest,
                model::commitSession,
                model::cancelRequest,
                model::submitRequest,
                routeBack,
                {},
                {},
            )
        }
        "about" -> AboutPage(
            config = state.aboutConfig,
            onBack = onBack,
            onDocumentClick = onOpenDocument,
            modifier = modifier,
            showSensitiveInfo = showIcpRecord,
            onAction = onAboutAction,
            versionName= versionName,
        )
        "personal_info" -> {
            // This page reads sessionFlow directly, while subscription derives login from
            // state.session.
            val session by model.sessionFlow.collectAsStateWithLifecycle()
            PersonalInfoPage(
                session = session,
                contactsUsageEnabled = contactsUsageEnabled,
                onContactsUsageChange = onContactsUsageChange,
                onBack = onBack,
                onLogout = model::logout,
                modifier = modifier,
            )
        }
        "customer" -> CustomerServicePage(state.customerServiceConfig, onBack, onOpenWeb, modifier)
        "message" -> {
            MessageNotificationPage(
                notifications = state.notifications,
                isLoading = state.messagesLoading,
                errorMessage = state.messagesError,
                visibleCount = state.visibleMessageCount,
                onRefresh = model::refreshMessages,
                onLoadMore = model::loadMoreMessages,
                onBack = onBack,
                modifier = modifier,)
        }
        "report" -> {
            // The success event id is handed back through consumeFeedbackSuccess. `submitting` is
            // shared with the subscription page's action loading.
            ReportPage(
                isSubmitting = state.submitting,
                successMessageId = state.feedbackSuccessEventId,
                onSubmit = model::submitFeedback,
                onSubmitConsumed = model::consumeFeedbackSuccess,
                onBack = onBack,
                modifier = modifier,)
        }
        else -> SimpleMinePage(
            onBack = onBack,
            modifier = modifier,) {}
    }
}
