/*
 * Backs the mine page by merging config, the agreement repository's order and payment loading, the
 * session and two local state flows into one MinePageUiState. Login runs as numbered requests:
 * beginRequest issues an id and makes it the only pending one, launched work is checked against
 * isPendingRequest, and handleLoginSuccess commits only while its id is still pending.
 * cancelRequest, toggleLogin and releaseRequest clear the pending id, so results that arrive later
 * are dropped. sessionToken records the account whose data was last loaded, so a committed login
 * and the session flow do not reset and reload twice for one account. Page actions launch helper
 * functions in viewModelScope and pass this view model to them.
 */
package com.valmetia.newime.feature.mine

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.config2.AppConfigRepository
import app.remote.AgreementRepository
import app.ui3.MainThreadHelper
import app.remote.AuthRepository
import app.config2.PaymentManagement
import app.remote.AccountType
import app.remote.ClientSession
import app.remote.ErrorResult2
import app.remote.LoadedState
import com.valmetia.newime.feature.mine.ui.AutomaticAnnouncementSession
import com.valmetia.newime.feature.mine.ui.LoginCloseMode
import feature.mine.ui.LogoutEffect
import feature.mine.ui.refreshRequest
import feature.mine.ui.signOutRequest
import feature.mine.ui.loginResultHandler
import feature.mine.ui.submitAgreementJob
import feature.mine.ui.submitRefundRequest
import feature.mine.ui.LoginUiState
import feature.mine.ui.MinePageUiState
import feature.mine.ui.ObserveSessionEffect
import feature.mine.ui.PhoneValidator
import feature.mine.ui.sendVerificationCode
import feature.mine.ui.submitFeedbackJob
import feature.mine.ui.RefreshLoginStateEffect
import feature.mine.ui.refreshRequest
import feature.mine.ui.signOutRequest
import reward.MembershipManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MinePageViewModel(
    repository: AppConfigRepository,
    internal val authRepository: AuthRepository,
    internal val remoteRepository: AgreementRepository,
    private val rewardRepository: MembershipManager,
    savedStateHandle: SavedStateHandle
) : ViewModel() {
    private val pageType: String = savedStateHandle["pageId"] ?: ""

    internal var smsJob: Job? = null
    /**
     * Job of the login now running; cancelRequest and toggleLogin cancel it, while releaseRequest
     * only drops the reference.
     */
    private var loginJob: Job? = null
    /**
     * Source of login request ids, which rise by one per beginRequest and start at 1.
     */
    private var requestCounter = 0L
    /**
     * Id of the one login request whose results may still apply, or null when none; every check
     * goes through isPendingRequest.
     */
    private var pendingRequestId: Long? = null
    /**
     * Separate counter for fallback event ids, so two fallbacks in a row get different ids even
     * when no new request was begun.
     */
    private var submitCounter = 0L
    /**
     * Local page state: action message text, submitting flag, visible list counts, orders being
     * refunded and the feedback event.
     */
    internal val messageState = MutableStateFlow(AutomaticAnnouncementSession())
    internal val loginState = MutableStateFlow(LoginUiState())
    val sessionFlow = authRepository.sessionState
    internal var sequenceNumber: Long = 0
    /**
     * Key of the account last loaded, in the form uid:flag that both handleLoginSuccess and
     * onSessionStateChanged build.
     */
    private var sessionToken: String? = null

    /**
     * Nested combines keep each inner lambda to three flows, and the outer lambda destructures the
     * Triples. WhileSubscribed(5_000) keeps upstream collection alive for five seconds after the
     * last collector leaves, so a short configuration change does not restart it.
     */
    val uiState = combine(
        combine(
            repository.observeCustomerService(),
            repository.observeMemberPage(),
            repository.observeAboutPage()
        ) { customerService, memberPage, aboutPage -> Triple(customerService, memberPage, aboutPage) },
        combine(remoteRepository.orders, remoteRepository.loading, remoteRepository.error) { list, loading, error -> Triple(list, loading, error) },
        combine(remoteRepository.detail, remoteRepository.detailLoading, remoteRepository.detailError) { detail, loading, error -> Triple(detail, loading, error) },
        messageState
    ) { (config, membership, about), (messages, messagesLoading, messagesError), (detail, paymentLoading, paymentError), message ->
        // A load that failed without earlier data shows its message as the page error.
        MinePageUiState(
            aboutConfig = about,
            customerServiceConfig = config,
            memberPageConfig = membership,
            notifications = ((messages as? LoadedState<*>)?.data as? List<*>).orEmpty().filterNotNull(),
            messagesLoading = messagesLoading,
            messagesError = messagesError ?: (messages as? ErrorResult2)?.message,
            visibleMessageCount = message.visibleMessageCount,
            actionMessage = message.text,
            submitting = message.submitting,
            paymentManagement = (detail as? LoadedState<*>)?.data as? PaymentManagement ?: PaymentManagement(),
            paymentLoading = paymentLoading,
            paymentError = paymentError ?: (detail as? ErrorResult2)?.message,
            visibleOrderCount = message.visibleOrderCount,
            refundingOrderNos = message.refundingOrderNos,
            feedbackSuccessEventId = message.feedbackSuccessEventId,
        )
    }.combine(sessionFlow) { state, session -> state.copy(session = session) }
        .combine(loginState) { state, login -> state.copy(login = login) }
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            initialValue = MinePageUiState()
        )

    init {
        viewModelScope.launch {
            // Starts ObserveSessionEffect as soon as the view model is built, passing it the
            // launched coroutine's scope.
            ObserveSessionEffect(this@MinePageViewModel).run(this)
        }
    }

    /**
     * Commits the login for requestId, reloads the account's data and, if the request is still
     * pending afterwards, publishes the success event and message.
     */
    suspend fun handleLoginSuccess(session: ClientSession, requestId: Long) {
        // Only the request that is still pending may commit the login.
        val committed =
            if (!isPendingRequest(requestId)) {
                false
            } else {
                // The pending check is repeated inside update, because update may run its lambda
                // more than once. It is repeated again after update, so committed is true only if
                // the id was still pending once the flag was written.
                loginState.update {
                    if (isPendingRequest(requestId)) it.copy(authenticationCommitted = true) else it
                }
                isPendingRequest(requestId)
            }
        if (!committed) {
            return
        }
        // Written before the reload, in the same uid:true form that onSessionStateChanged builds
        // for a USER session, so that session arriving for the same uid does not reset and reload
        // a second time.
        sessionToken = "${session.userUid}:true"
        remoteRepository.reset()
        // async runs in the repository's scope, not as a child of this coroutine. Cancelling the
        // caller therefore stops only the await, not the refresh.
        val refresh = remoteRepository.scope.async { remoteRepository.refreshAll(session.userUid) }
        try {
            refresh.await()
        } catch (e: CancellationException) {
            // Rethrown so that cancellation still ends this coroutine.
            throw e
        } catch (e: Exception) {
            // A failed refresh does not undo the committed login.
        }
        // A request cancelled during the refresh gets no success event or message, but
        // sessionToken and the reload remain.
        if (isPendingRequest(requestId)) {
            loginState.update {
                it.copy(
                    loginSuccessEventId = requestId,
                    oneClickFallbackEventId = null
                )
            }
            messageState.update { it.copy(text = "登录成功") }
        }
    }

    /**
     * Makes requestCounter + 1 the only pending request, so any earlier id then fails
     * isPendingRequest. For example, after two calls the pending id is 2 and results for id 1 are
     * dropped. A non-null generation marks the request as one-click.
     */
    fun beginRequest(loginConfigGeneration: Long?): Long {
        val requestId = requestCounter + 1L
        requestCounter = requestId
        pendingRequestId = requestId
        loginState.update {
            it.copy(
                loginSubmitting = true,
                oneClickFallbackEventId = null,
                oneClickRequestActive = loginConfigGeneration != null,
                oneClickConfigurationGeneration = loginConfigGeneration,
                authenticationCommitted = false
            )
        }
        return requestId
    }

    fun cancelRequest(): Boolean {
        // A committed login cannot be cancelled; false tells the caller that nothing changed.
        if (loginState.value.authenticationCommitted) {
            return false
        }
        pendingRequestId = null
        // The id is cleared before the job is cancelled, so code in the job that checks
        // isPendingRequest already sees it gone.
        loginJob?.cancel()
        loginJob = null
        loginState.update {
            it.copy(
                loginSubmitting = false,
                oneClickFallbackEventId = null,
                oneClickRequestActive = false,
                oneClickConfigurationGeneration = null,
                authenticationCommitted = false
            )
        }
        return true
    }

    /**
     * Resets the request state only when the shown success event carries this id, so a stale
     * finish cannot reset a newer request. The id is released either way.
     */
    fun finishRequest(requestId: Long) {
        loginState.update {
            if (it.loginSuccessEventId == requestId) {
                it.copy(
                    loginSubmitting = false,
                    loginSuccessEventId = null,
                    oneClickRequestActive = false,
                    oneClickConfigurationGeneration = null,
                    authenticationCommitted = false
                )
            } else {
                it
            }
        }
        releaseRequest(requestId)
    }

    fun endPendingRequest(requestId: Long) {
        loginState.update {
            // Clears the fallback event only if it still carries this id.
            if (it.oneClickFallbackEventId == requestId) {
                it.copy(oneClickFallbackEventId = null)
            } else {
                it
            }
        }
    }

    /**
     * With a committed login, cancelRequest sees the flag and returns false, so nothing changes.
     * Otherwise the request is ended as in cancelRequest, and any success event is cleared as
     * well.
     */
    fun toggleLogin(): Boolean =
        when (
            if (loginState.value.authenticationCommitted) LoginCloseMode.CLOSE_COMMITTED
            else LoginCloseMode.CANCEL_UNCOMMITTED
        ) {
            LoginCloseMode.CLOSE_COMMITTED -> cancelRequest()
            LoginCloseMode.CANCEL_UNCOMMITTED -> {
                pendingRequestId = null
                loginJob?.cancel()
                loginJob = null
                loginState.update {
                    it.copy(
                        loginSubmitting = false,
                        loginSuccessEventId = null,
                        oneClickFallbackEventId = null,
                        oneClickRequestActive = false,
                        oneClickConfigurationGeneration = null,
                        authenticationCommitted = false
                    )
                }
                true
            }
        }

    /** The login dialog closes: a login not yet committed ends, and so does the one-click generation it held. */
    fun refreshAfterLogin(launcher: MainThreadHelper) {
        // A refresh is dispatched only when toggleLogin changed the state.
        if (toggleLogin()) launcher.dispatchRefresh()
    }

    /**
     * Turns the pending request, or no request when given null, into a fallback event. The id is
     * released, a new fallback id from submitCounter is published and the one-click flags are
     * cleared. A non-null value that is not the pending id changes nothing. Example: commitSession
     * passes null for bad input, so repeated bad calls publish fallback ids 1, 2, 3.
     */
    fun submitRequest(loginConfigGeneration: Long?) {
        if (loginConfigGeneration == null || isPendingRequest(loginConfigGeneration)) {
            loginConfigGeneration?.let(::releaseRequest)
            val fallbackEventId = submitCounter + 1L
            submitCounter = fallbackEventId
            loginState.update {
                it.copy(
                    loginSubmitting = false,
                    oneClickFallbackEventId = fallbackEventId,
                    oneClickRequestActive = false,
                    oneClickConfigurationGeneration = null,
                    authenticationCommitted = false
                )
            }
            messageState.update { current -> current.copy(text = null) }
        }
    }

    /**
     * Leaves a committed login's flags untouched; the message text is cleared in either case.
     */
    fun stopLoading() {
        loginState.update {
            if (it.authenticationCommitted) {
                it
            } else {
                it.copy(
                    loginSubmitting = false,
                    oneClickRequestActive = false,
                    oneClickConfigurationGeneration = null
                )
            }
        }
        messageState.update { it.copy(text = null) }
    }

    fun releaseRequest(requestId: Long) {
        // Only the pending id is released. The job reference is dropped without cancelling the
        // job, so a later cancelRequest no longer reaches it.
        if (pendingRequestId == requestId) {
            pendingRequestId = null
            loginJob = null
        }
    }

    fun isPendingRequest(requestId: Long): Boolean = pendingRequestId == requestId

    fun consumeActionMessage() = messageState.update { it.copy(text = null) }

    fun refreshPaymentManagement() {
        viewModelScope.launch { refreshRequest(this@MinePageViewModel) }
    }

    /** The page hands the number it shows (the next batch's offset); the list then shows 10 more. */
    fun loadMoreOrders(count: Int) = messageState.update { it.copy(visibleOrderCount = maxOf(it.visibleOrderCount, count + 10)) }

    /** Reloads the message list (the repository's list of the account's messages). */
    fun refreshMessages() {
        viewModelScope.launch { signOutRequest(this@MinePageViewModel) }
    }

    /** As loadMoreOrders, for the message list. */
    fun loadMoreMessages(count: Int) = messageState.update { it.copy(visibleMessageCount = maxOf(it.visibleMessageCount, count + 10)) }

    /** Sends the report page's feedback; ignored while another action runs. */
    fun submitFeedback(subject: String, content: String) {
        if (messageState.value.submitting) return
        viewModelScope.launch { submitFeedbackJob(this@MinePageViewModel, subject, content) }
    }

    /** Clears the success event only if it still carries this id. */
    fun consumeFeedbackSuccess(eventId: Long) =
        messageState.update { if (it.feedbackSuccessEventId == eventId) it.copy(feedbackSuccessEventId = null) else it }

    fun logout() {
        // LogoutEffect runs in viewModelScope, so it is cancelled if the view model is cleared.
        viewModelScope.launch { LogoutEffect(this@MinePageViewModel).run() }
    }

    /** Ends an auto-renew agreement; ignored while another action runs. */
    fun unsign(agreementNo: String) {
        // Blank agreement numbers are dropped before any state changes.
        if (messageState.value.submitting || agreementNo.isBlank()) return
        // Set before launch, so a second tap already sees the flag.
        messageState.update { it.copy(text = null, submitting = true) }
        viewModelScope.launch { submitAgreementJob(this@MinePageViewModel, agreementNo) }
    }

    /** Asks a refund for an order; each order has at most one refund in flight. */
    fun refund(orderNo: String) {
        if (orderNo.isBlank() || orderNo in messageState.value.refundingOrderNos) return
        // Adding the order number before the launch blocks a second tap for the same order. Other
        // orders can still start, because the submitting flag is not checked here.
        messageState.update { it.copy(text = null, submitting = true, refundingOrderNos = it.refundingOrderNos + orderNo) }
        viewModelScope.launch { submitRefundRequest(this@MinePageViewModel, orderNo) }
    }

    /** Another account's session drops what was loaded for the previous one and loads its own. */
    suspend fun onSessionStateChanged(session: ClientSession) {
        // Pairs the uid with whether the session is a USER login. For example, uid u1 as USER
        // gives u1:true, which equals what handleLoginSuccess wrote, so nothing reloads. The same
        // uid with another login type gives u1:false and triggers a reset and a reload.
        val token = "${session.userUid}:${session.loginType == AccountType.USER}"
        if (token == sessionToken) return
        sessionToken = token
        remoteRepository.reset()
        remoteRepository.refreshAll(session.userUid)
    }

    /**
     * Checks the typed phone and code, then starts an SMS-code login request; a request already
     * running blocks a new one.
     */
    fun loginWithSmsCode() {
        val current = loginState.value
        if (current.loginSubmitting) {
            return
        }
        // The code must have at least 4 characters, and setCode keeps at most 6 digits, so codes
        // of 4 to 6 digits pass.
        val valid =
            PhoneValidator.phoneRegex.matches(current.phone) &&
                current.code.length >= 4 &&
                !current.loginSubmitting
        if (valid) {
            messageState.update { it.copy(text = null) }
            // A null generation makes this a plain request, so oneClickRequestActive stays false.
            val requestId = beginRequest(loginConfigGeneration = null)
            // The job is kept so that cancelRequest and toggleLogin can cancel it.
            loginJob =
                viewModelScope.launch {
                    // current is the snapshot read above, so edits made after the tap do not reach
                    // this request.
                    RefreshLoginStateEffect(this@MinePageViewModel, current, requestId).run()
                }
            return
        }
        messageState.update { it.copy(text = "请输入正确的手机号和验证码") }
    }

    /**
     * Keeps only ASCII digits, then the first 11 of them: 138-1234 5678 becomes 13812345678.
     */
    fun setPhone(value: String) {
        loginState.update {
            it.copy(
                phone =
                    value.filter { char -> char in '0'..'9' }.take(11)
            )
        }
    }

    /**
     * Same filter, capped at 6 digits: 12a3456789 becomes 123456.
     */
    fun setCode(value: String) {
        loginState.update {
            it.copy(
                code =
                    value.filter { char -> char in '0'..'9' }.take(6)
            )
        }
    }

    fun setAgreementChecked(checked: Boolean) {
        loginState.update { it.copy(agreed = checked) }
    }

    /**
     * Starts a one-click login from a token pair and a configuration generation. Both strings are
     * trimmed. An empty string or a generation of 0 or less skips the request and publishes a
     * fallback event through submitRequest(null).
     */
    fun commitSession(
        token: String,
        accessToken: String,
        sessionGeneration: Long,
        commitConfiguration: suspend (suspend () -> Unit) -> Boolean
    ) {
        // While a request is running, the call does nothing, not even publish a fallback.
        if (loginState.value.loginSubmitting) {
            return
        }
        val normalizedToken = token.trim()
        val normalizedAccessToken = accessToken.trim()
        if (normalizedToken.isEmpty() || normalizedAccessToken.isEmpty() || sessionGeneration <= 0L) {
            submitRequest(loginConfigGeneration = null)
            return
        }
        messageState.update { current -> current.copy(text = null) }
        // The generation is recorded as this request's one-click configuration.
        val requestId = beginRequest(loginConfigGeneration = sessionGeneration)
        loginJob =
            viewModelScope.launch {
                // commitConfiguration is passed through unchanged to loginResultHandler.
                loginResultHandler(this@MinePageViewModel, normalizedToken, normalizedAccessToken, requestId, commitConfiguration)
            }
    }

    /**
     * Requests an SMS code for the typed phone. It checks the phone format, then canSendSms, sets
     * smsSending and launches sendVerificationCode with the snapshot.
     */
    fun submitLogin() {
        val current = loginState.value
        val result = PhoneValidator.phoneRegex.matches(current.phone)
        if (!result) {
            messageState.update { it.copy(text = "请输入正确的手机号") }
            return
        }
        // With a valid phone but canSendSms false, nothing changes and no message is shown.
        if (!current.canSendSms) {
            return
        }
        loginState.update { it.copy(smsSending = true) }
        messageState.update { it.copy(text = null) }
        viewModelScope.launch {
            sendVerificationCode(this@MinePageViewModel, current)
        }
    }

}
