/*
 * Hosts the app's main screen and runs payment confirmation in step with the activity lifecycle.
 * Payment results come in through PaymentEvents, AlipayHelper and WeChatManager listeners
 * registered in onCreate, and onStart and onResume also call confirmPendingPayment. That method
 * reloads the stored pending payment and decides whether to start, replace or ignore a
 * confirmation coroutine, tracked through confirmationJob, confirmationKey and confirmationTimer.
 * paymentReturnTracker is guarded with synchronized and carries the checkout departure and return
 * flags between onPause, onResume, startActivityForResult and the Alipay listener. Confirmation
 * and paywall UI state go into the saved-instance Bundle and are read back in onCreate.
 */
package com.valmetia.newime.app

import app.tutorial.toVideoRow
import app.ads.AdController
import app.ads.ActivityPaused
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.PowerManager
import android.os.SystemClock
import android.os.Trace
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.ui3.AlipayReturnWatcher
import app.dispatch.SidebarKind
import app.ui3.AutomaticAnnouncementSession
import app.BackgroundSync
import app.CheckoutTarget
import app.ConfirmationAction
import app.ui3.DismissMode
import app.ui3.FirstLaunchChecker
import app.MainUiState
import app.NativeCheckoutMarker
import app.ui3.PaymentIdentity as PaymentKey
import app.PaymentOutcome
import app.remote.RemoteFlowHolder
import app.ui3.PendingPayment
import app.ui3.PendingPaymentStore
import app.ResumeAction
import app.ui3.TaskRecordStore
import app.allowsPaymentConfirmation
import app.matchingState
import app.sanitizeLaunchIntent
import app.remote.AgreementRepository
import app.remote.AuthRepository
import app.remote.MemberPurchaseManager
import reward.MembershipManager
import com.ggdfwl.imezmsrf.R
import com.valmetia.newime.core.utils.wechat.WeChatManager
import dagger.hilt.android.AndroidEntryPoint
import app.config2.AppConfigRepository
import app.config2.StateHolder
import app.config2.NetworkMonitor
import javax.inject.Inject
import java.util.UUID
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import payment.PaymentEvents
import pay.CallbackState as PaymentState
import pay.AlipayHelper
import pay.OrderHolder
import pay.PayResult
import app.settings.backup.SettingsRepository
import speech.SpeechController
import app.ui3.StatisticsUpdater
import timing.ConfirmationTimer
import update.AppUpdateRepository

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var userSettingsRepository: SettingsRepository

    @Inject
    lateinit var appConfigRepository: AppConfigRepository

    @Inject
    lateinit var agreementRepository: AgreementRepository

    @Inject
    lateinit var speechCoordinator: SpeechController

    @Inject
    lateinit var membershipManager: MembershipManager

    @Inject
    internal lateinit var memberRepository: MemberPurchaseManager

    @Inject
    lateinit var authRepository: AuthRepository

    @Inject
    lateinit var statsDispatcher: StatisticsUpdater

    @Inject
    lateinit var validatedNetworkMonitor: NetworkMonitor

    @Inject
    lateinit var stateHolder: StateHolder

    @Inject
    lateinit var adManager: AdController

    @Inject
    lateinit var paywallConfigRepository: RemoteFlowHolder

    /**
     * Created in onCreate and registered on the application's activity lifecycle callbacks there;
     * onDestroy unregisters it, so it must be initialized before onDestroy can run.
     */
    lateinit var alipayCheckoutActivities: AlipayReturnWatcher
    lateinit var automaticAnnouncementSession: AutomaticAnnouncementSession
    /**
     * Read from the saved Bundle or freshly generated in onCreate. It must be set before
     * taskRecordStore is first touched, because that lazy initializer reads it.
     */
    lateinit var paywallTaskInstance: String

    private var paymentListenerRemoval: (() -> Unit)? = null
    private var weChatListenerCancel: (() -> Unit)? = null

    private var confirmationJob: Job? = null
    /**
     * Payment id carried across onStop and recreation. confirmPendingPayment reads it once to
     * decide wasConfirming and then clears it.
     */
    private var confirmingPaymentId: String? = null
    /**
     * SystemClock.elapsedRealtime milliseconds at which the current confirmation began. Saved and
     * restored so the timer does not restart after recreation.
     */
    private var confirmationStartedAt = 0L
    /** 已经确认超时的支付，不再自动重新确认。 */
    private var timedOutPaymentId: String? = null
    private var startedSessionJob: Job? = null
    private var confirmationKey: PaymentKey? = null
    private var confirmationTimer: ConfirmationTimer? = null
    private var lastOutcome: PaymentOutcome? = null
    /**
     * True between onStart and onStop. isConfirmationAllowed and finishIfPaymentClosed both depend
     * on it.
     */
    private var started = false
    /**
     * Bumped on every onStart and onStop, so a coroutine launched in onStart can tell whether the
     * activity has since stopped or restarted.
     */
    private var lifecycleCounter = 0L
    private var backgroundSyncJob: Job? = null

    /**
     * LazyThreadSafetyMode.NONE means no locking. It is built from taskId and paywallTaskInstance,
     * so it has to be touched on the main thread and only after onCreate has assigned
     * paywallTaskInstance.
     */
    internal val taskRecordStore by lazy(LazyThreadSafetyMode.NONE) {
        TaskRecordStore(getSharedPreferences("task_records", MODE_PRIVATE), taskId, paywallTaskInstance)
    }
    internal val updateChecker: AppUpdateRepository by lazy { AppUpdateRepository(this, appConfigRepository) }
    internal val updateViewModel: UpdateViewModel by lazy {
        ViewModelProvider(this, UpdateViewModelFactory(this))[UpdateViewModel::class.java]
    }
    val launchRequestKey = mutableLongStateOf(0L)
    var mainUiState by mutableStateOf(MainUiState())
    private val nativeCheckoutMarker by lazy { NativeCheckoutMarker(this) }
    /**
     * Held as a ViewModel so it survives configuration changes. The instance also serves as the
     * lock object for every read and write of its flags in this class.
     */
    internal val paymentReturnTracker: PaymentReturnTracker by viewModels {
        viewModelFactory { initializer { PaymentReturnTracker(OrderHolder(), nativeCheckoutMarker::mark) } }
    }
    val firstLaunch = mutableStateOf(true)
    private val firstLaunchChecker by lazy { FirstLaunchChecker(this) }
    val lastResumeTick = mutableLongStateOf(0L)
    private val pendingPaymentStore by lazy { PendingPaymentStore(this) }
    var confirmingPayment by mutableStateOf<PaymentKey?>(null)

    /** 首次启动 onResume 为 true，之后的 onResume 为 false；每次 onStart 重新置为 true。 */
    private var firstResume = true

    val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        (application as ValmetiaNewApplication).setContactsSyncEnabled(granted)
    }

    /**
     * 检查本地记录的待确认支付，并按需要启动、替换或保留确认任务。
     */
    fun confirmPendingPayment(outcome: PaymentOutcome? = null, force: Boolean = false) {
        val stored = pendingPaymentStore.load()
        // With no stored payment, all confirmation state is reset. This also stops a job still
        // running for a payment that has since been cleared.
        if (stored == null) {
            confirmingPaymentId = null
            cancelConfirmation()
            lastOutcome = null
            return
        }
        var pending: PendingPayment = stored
        if (outcome != null && matchingState(stored, outcome) == null) {
            return
        }
        // Compared against the previous lastOutcome before it is updated below. Together with a
        // terminal state, it forces a restart of a running job.
        val outcomeChanged = outcome != null && outcome != lastOutcome
        if (outcome != null) {
            val store = pendingPaymentStore
            val key = pending.toSigningRequest()
            val state = outcome.state
            // Reloads under the prefs lock and keeps the record only if its signing request still
            // equals the one just read. A concurrent replacement or clear therefore yields null,
            // and the call returns without acting on stale data. A failed save also yields null.
            val updated: PendingPayment? = synchronized(store.prefs) {
                val current = store.load()?.takeIf { it.toSigningRequest() == key }
                if (current != null && (state == PaymentState.Cancelled || state == PaymentState.Failed)) {
                    val copy = current.copy(terminalCallbackState = state)
                    if (store.save(copy)) copy else null
                } else {
                    current
                }
            }
            if (updated == null) {
                return
            }
            pending = updated
            if (matchingState(updated, outcome) != null) {
                lastOutcome = outcome
            }
        }
        // Confirmation needs onStart to have run, setup to be complete, the settings to allow it,
        // and the payment to belong to the signed-in user. currentUserId is null for a blank uid,
        // and that is passed to isOwnedBy.
        if (!isConfirmationAllowed() ||
            !allowsPaymentConfirmation(userSettingsRepository.settings.value, true) ||
            !pending.isOwnedBy(currentUserId())
        ) {
            return
        }
        // A snapshot exists only for agreement payments. It prefers the membership recorded before
        // signing and otherwise maps the current session.
        val snapshot = if (pending.hasAgreementNo) {
            pending.membershipBeforeSigning ?: authRepository.sessionState.value.toVideoRow()
        } else {
            null
        }
        val app = application as ValmetiaNewApplication
        val paymentId = pending.toSigningRequest().paymentId
        // A match here means this payment was being confirmed before the last stop or recreation.
        // The id is consumed right after, so only the next call sees it.
        val wasConfirming = confirmingPaymentId == paymentId
        confirmingPaymentId = null
        val previousJob = confirmationJob
        // A payment whose confirmation timed out is skipped even when forced. Otherwise any
        // explicit trigger, a carried-over confirmation, or the UI tracking this payment is
        // enough.
        val shouldConfirm = paymentId != timedOutPaymentId &&
            (force || outcome != null || wasConfirming || mainUiState.tracksPayment(paymentId))
        val keyChanged = shouldConfirm && confirmingPayment != pending.toSigningRequest()
        val now = SystemClock.elapsedRealtime()
        // A carried-over confirmation keeps its restored start time unless that time is below 1 or
        // later than now. For example, with a restored 5000 and now 12000 the elapsed time is 7000
        // ms. With a restored 50000 and now 12000, as after a reboot resets elapsedRealtime, the
        // start becomes 12000 and elapsed is 0.
        if (keyChanged) {
            if (wasConfirming) {
                val startedAt = confirmationStartedAt
                if (1L > startedAt || startedAt > now) {
                    confirmationStartedAt = now
                }
            } else {
                confirmationStartedAt = now
            }
        }
        val elapsed = if (shouldConfirm) {
            (now - confirmationStartedAt).toDuration(DurationUnit.MILLISECONDS)
        } else {
            0.toDuration(DurationUnit.MILLISECONDS)
        }
        // The existing timer is reused only when the key has not changed, confirmationKey still
        // matches, and the previous job is alive. Otherwise a new ConfirmationTimer starts from
        // the elapsed time computed above.
        var timer = confirmationTimer
        if (timer != null &&
            (keyChanged || confirmationKey != pending.toSigningRequest() || previousJob == null || !previousJob.isActive)
        ) {
            timer = null
        }
        if (timer == null) {
            timer = ConfirmationTimer(elapsed)
        }
        if (snapshot != null) {
            val payment = pending
            val forced = force || wasConfirming
            val state = matchingState(payment, lastOutcome)
            // Shows the confirmation UI only for agreement payments with no recorded terminal
            // state. Success always shows it and Cancelled or Failed never do. With no matching
            // state, it shows only for a forced or carried-over sign flow.
            if (payment.hasAgreementNo && payment.terminalCallbackState == null) {
                val show = when (state) {
                    PaymentState.Success -> true
                    PaymentState.Cancelled, PaymentState.Failed -> false
                    else -> forced && payment.isSignFlow
                }
                if (show) {
                    app.showPaymentConfirmation(pending.toSigningRequest(), snapshot, timer)
                }
            }
        }
        // If this payment is not being confirmed, confirmingPayment is cleared when it points at a
        // different payment and kept when it already equals this one.
        if (shouldConfirm) {
            confirmingPayment = pending.toSigningRequest()
        } else if (confirmingPayment != pending.toSigningRequest()) {
            confirmingPayment = null
        }
        val key = pending.toSigningRequest()
        val activeKey = confirmationKey
        val job = confirmationJob
        val running = job != null && job.isActive
        val restart = keyChanged || (outcomeChanged && pending.terminalCallbackState != null)
        // Order matters. A live key for a different payment always forces Replace, even when
        // shouldConfirm is false. After that, no confirmation means Ignore, no running job means
        // Start, and a changed key or a newly terminal outcome means Replace. For example, a
        // running job for the same key with an unchanged outcome is Ignored.
        val action = when {
            activeKey != null && activeKey != key -> ConfirmationAction.Replace
            !shouldConfirm -> ConfirmationAction.Ignore
            !running -> ConfirmationAction.Start
            restart -> ConfirmationAction.Replace
            else -> ConfirmationAction.Ignore
        }
        // Forgets an outcome that no longer pairs with the stored payment, so a later call does
        // not treat it as current.
        if (matchingState(pending, lastOutcome) == null) {
            lastOutcome = null
        }
        when (action) {
            ConfirmationAction.Ignore -> Unit
            ConfirmationAction.Start, ConfirmationAction.Replace -> {
                confirmationTimer = timer
                confirmationKey = pending.toSigningRequest()
                // Started lazily because lifecycleScope dispatches on Main.immediate, so an
                // eagerly started body could run before confirmationJob and the completion handler
                // are set. Replace waits for the old job to finish cancelling before confirming
                // again.
                val newJob = lifecycleScope.launch(start = CoroutineStart.LAZY) {
                    if (action == ConfirmationAction.Replace) {
                        previousJob?.cancelAndJoin()
                    }
                    // One that ran out of time is not confirmed again on its own (the first commit's PaymentConfirmCoroutine).
                    if (app.confirmPayment(pending, snapshot, timer, paymentId)) timedOutPaymentId = paymentId
                }
                confirmationJob = newJob
                // Clears the field only if it still holds this job, so a replaced job finishing
                // late cannot erase its successor.
                newJob.invokeOnCompletion {
                    if (confirmationJob === newJob) {
                        confirmationJob = null
                    }
                }
                newJob.start()
            }
        }
    }

    /**
     * Clears every field before cancelling, so the cancelled job's completion handler finds
     * confirmationJob no longer equal to itself. The timer and key are dropped too, so the next
     * confirmation builds a fresh timer.
     */
    fun cancelConfirmation() {
        val job = confirmationJob
        confirmationJob = null
        confirmingPayment = null
        confirmationTimer = null
        confirmationKey = null
        job?.cancel()
    }

    fun currentUserId(): String? {
        val userId = authRepository.sessionState.value.userUid
        if (!userId.isBlank()) {
            return userId
        }
        return null
    }

    /** 从会员页进入的支付已经结束时关闭页面。 */
    fun finishIfPaymentClosed(force: Boolean) {
        if (started && !isFinishing) {
            if (!force) {
                val job = confirmationJob
                if (job != null && job.isActive) {
                    return
                }
            }
            if (mainUiState.paymentVisit && mainUiState.dismissMode == DismissMode.CLOSE) {
                val tracker = paymentReturnTracker
                val resumed = synchronized(tracker) { tracker.isResumed }
                if (resumed && (intent.getBooleanExtra("open_member", false) ||
                        intent.getBooleanExtra("open_new_user_member", false))
                ) {
                    finish()
                    return
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_ValmetiaImeNew)
        super.onCreate(savedInstanceState)
        // Keeps the same task-instance id across recreation. A fresh launch gets a random UUID.
        paywallTaskInstance = savedInstanceState?.getString("paywall_task_instance")
            ?: UUID.randomUUID().toString()
        alipayCheckoutActivities =
            AlipayReturnWatcher(this, paymentReturnTracker::onNativeCheckoutStarted)
        application.registerActivityLifecycleCallbacks(alipayCheckoutActivities)
        // The intent is replaced before anything reads its extras, including
        // startDestinationActivity just below.
        intent = sanitizeLaunchIntent(intent, MainActivity::class.java.name)
        // Runs only on a fresh create, so recreating the activity does not open the photo-read
        // activity a second time.
        if (savedInstanceState == null) startDestinationActivity()
        launchRequestKey.longValue = savedInstanceState?.getLong("launch_request_key") ?: 0L
        if (savedInstanceState != null) {
            confirmingPaymentId = savedInstanceState.getString("confirming_payment_id")
            confirmationStartedAt = savedInstanceState.getLong("confirmation_started_at")
            timedOutPaymentId = savedInstanceState.getString("timed_out_payment_id")
            val nativeReturnId = savedInstanceState.getString("paywall_native_return_id")
            val paywallOpen = savedInstanceState.getLong("paywall_open")
            val paymentVisit = savedInstanceState.getBoolean("paywall_payment_visit")
            // An unknown or missing saved name falls back to CONTINUE instead of throwing.
            val nextResume = ResumeAction.entries.firstOrNull {
                it.name == savedInstanceState.getString("paywall_next_resume")
            } ?: ResumeAction.CONTINUE
            // WAITING is not saved. Unless the WeChat keep-open flag was set, the mode is
            // recomputed from the saved native return id and retry flag.
            val dismissMode = if (savedInstanceState.getBoolean("keep_wechat_purchase")) {
                DismissMode.KEEP_OPEN
            } else {
                dismissModeFor(nativeReturnId, savedInstanceState.getBoolean("paywall_native_retry"))
            }
            val departingWeChatId = savedInstanceState.getString("departing_wechat_id")
            mainUiState = MainUiState(paywallOpen, paymentVisit, nextResume, nativeReturnId, dismissMode, departingWeChatId)
            val tracker = paymentReturnTracker
            // The persisted native-checkout marker also counts as awaiting a return. That covers
            // cases where the Bundle flag was not written, and onResume then treats the resume as
            // a return from checkout.
            val awaiting = savedInstanceState.getBoolean("awaiting_payment_return") ||
                nativeCheckoutMarker.isPresent()
            synchronized(tracker) {
                if (awaiting) {
                    tracker.awaitingReturn = true
                }
            }
        }
        firstLaunch.value = firstLaunchChecker.isFirstLaunch(savedInstanceState?.getBoolean("first_app_launch"))
        (application as ValmetiaNewApplication).startupRefresher.refresh(false, false)
        automaticAnnouncementSession = AutomaticAnnouncementSession(this, userSettingsRepository, speechCoordinator)
        val paymentListener: (PaymentOutcome) -> Unit = { outcome -> confirmPendingPayment(outcome) }
        PaymentEvents.listeners.add(paymentListener)
        // Alipay's SDK result (AlipayHelper's listeners, on the main thread) is recorded as the
        // tracker's last result, then confirms the stored payment it reports on.
        val alipayListener: (PayResult) -> Unit = { result ->
            val outcome = PaymentOutcome(result.callbackId, result.resolveStatus())
            synchronized(paymentReturnTracker) { paymentReturnTracker.lastResult.value = outcome }
            confirmPendingPayment(outcome)
        }
        AlipayHelper.listeners.add(alipayListener)
        // Both listeners are captured here so onDestroy can detach them from the static listener
        // lists they were added to.
        paymentListenerRemoval = { PaymentEvents.listeners.remove(paymentListener); AlipayHelper.listeners.remove(alipayListener) }
        // A WeChat pay result is handed on as its payment's outcome (its extData is the order's id), as Alipay's is.
        weChatListenerCancel = WeChatManager.listen { result ->
            if (result.isPay) confirmPendingPayment(PaymentOutcome(result.callbackId, result.callbackState)) else confirmPendingPayment()
        }
        // Light system bars with transparent (zero) scrim colors for edge-to-edge drawing.
        enableEdgeToEdge(SystemBarStyle.light(0, 0))
        setContent {
            MainScreen(this@MainActivity)
        }
    }

    override fun onDestroy() {
        application.unregisterActivityLifecycleCallbacks(alipayCheckoutActivities)
        confirmationJob?.cancel()
        confirmationJob = null
        paymentListenerRemoval?.invoke()
        paymentListenerRemoval = null
        weChatListenerCancel?.invoke()
        weChatListenerCancel = null
        automaticAnnouncementSession.close()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val sanitized = sanitizeLaunchIntent(intent, MainActivity::class.java.name)
        val current = this.intent
        // A relaunch from the launcher onto a launcher-started activity only marks the next resume
        // as a new open. It does not bump launchRequestKey or reopen a destination.
        val launcherRelaunch = current.action == "android.intent.action.MAIN" &&
            current.hasCategory("android.intent.category.LAUNCHER") &&
            sanitized.action == "android.intent.action.MAIN" &&
            sanitized.hasCategory("android.intent.category.LAUNCHER")
        this.intent = sanitized
        mainUiState = mainUiState.copy(nextResume = ResumeAction.NEW_OPEN)
        if (launcherRelaunch) {
            return
        }
        firstLaunch.value = firstLaunchChecker.isFirstLaunch(null)
        // Incrementing this Compose state signals the UI that a new launch request arrived.
        launchRequestKey.longValue = launchRequestKey.longValue + 1L
        startDestinationActivity()
    }

    /** Photo reading is its own activity, not a page of the app: the keyboard's destination starts it. */
    private fun startDestinationActivity() {
        if (intent.getStringExtra("open_ime_destination") == SidebarKind.PhotoRead.name) {
            startActivity(Intent(this, PhotoReadActivity::class.java))
        }
    }

    /**
     * Runs under the tracker lock. Leaving while a checkout is active, and not for a configuration
     * change, marks the activity as awaiting a return, reports the departure for the current
     * checkout id, and resets the checkout fields so onResume can detect the return.
     */
    override fun onPause() {
        val tracker = paymentReturnTracker
        val changingConfigurations = isChangingConfigurations
        synchronized(tracker) {
            tracker.isResumed = false
            if (tracker.checkoutActive && !changingConfigurations) {
                tracker.awaitingReturn = true
                val checkoutId = tracker.currentCheckoutId()
                if (checkoutId != null) {
                    tracker.onDeparture(checkoutId)
                }
                tracker.checkoutId = null
                tracker.checkoutLaunched = false
                tracker.checkoutActive = false
            }
        }
        super.onPause()
    }

    override fun onResume() {
        val tracker = paymentReturnTracker
        // Reads and clears awaitingReturn in one locked step, so only one resume handles a given
        // return.
        val returned = synchronized(tracker) {
            tracker.isResumed = true
            val awaiting = tracker.awaitingReturn
            tracker.awaitingReturn = false
            awaiting
        }
        // The native return id is the marker value with its prefix removed. A value without the
        // prefix gives null.
        val nativeReturnId = if (returned) {
            val marker = nativeCheckoutMarker
            marker.prefs.getString(marker.key, null)
                ?.takeIf { it.startsWith(marker.prefix) }
                ?.removePrefix(marker.prefix)
        } else {
            null
        }
        if (returned) {
            val marker = nativeCheckoutMarker
            if (marker.isPresent()) {
                // The marker is removed with a synchronous commit once a return has been consumed,
                // so a later recreation does not treat the same return as awaiting again.
                val editor = marker.prefs.edit()
                editor.remove(marker.key)
                editor.commit()
            }
        }
        val pending = pendingPaymentStore.load()
        val newOpen = returned || mainUiState.nextResume == ResumeAction.NEW_OPEN
        val state = mainUiState
        val dismissMode = dismissModeFor(nativeReturnId, false)
        // departingId is set only when a pending payment exists and belongs to the current user.
        val departingId = pending?.takeIf { it.isOwnedBy(currentUserId()) }?.toSigningRequest()?.paymentId
        mainUiState = state.afterResume(returned, nativeReturnId, dismissMode, departingId)
        super.onResume()
        // The first resume after each onStart is skipped. Later resumes that count as a new open
        // record the time, in System.nanoTime, on the application.
        if (!firstResume && newOpen) {
            (application as ValmetiaNewApplication).returnedToForegroundAt.value = System.nanoTime()
        }
        firstResume = false
        // If contacts use is enabled but the permission was withdrawn outside the app, syncing is
        // turned off to match.
        if (userSettingsRepository.settings.value.contactsUsageEnabled &&
            ContextCompat.checkSelfPermission(this, "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED
        ) {
            (application as ValmetiaNewApplication).setContactsSyncEnabled(false)
        }
        if (allowsPaymentConfirmation(userSettingsRepository.settings.value, pending != null)) {
            val nativeId = mainUiState.nativeReturnId
            // Returning in RETRY mode from the same payment's native checkout is fed in as a
            // Cancelled outcome. Any other case re-checks the pending payment, forced when
            // returning from checkout.
            if (mainUiState.dismissMode == DismissMode.RETRY && nativeId != null &&
                nativeId == pending?.toSigningRequest()?.paymentId
            ) {
                confirmPendingPayment(PaymentOutcome(nativeId, PaymentState.Cancelled))
            } else {
                confirmPendingPayment(force = returned)
            }
        }
        finishIfPaymentClosed(false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Prefers the live confirmation's id and falls back to an id still carried over but not
        // yet consumed.
        outState.putString("confirming_payment_id", confirmingPayment?.paymentId ?: confirmingPaymentId)
        outState.putLong("confirmation_started_at", confirmationStartedAt)
        outState.putString("timed_out_payment_id", timedOutPaymentId)
        outState.putLong("launch_request_key", launchRequestKey.longValue)
        outState.putBoolean("first_app_launch", firstLaunch.value)
        outState.putLong("paywall_open", mainUiState.paywallOpen)
        outState.putBoolean("paywall_payment_visit", mainUiState.paymentVisit)
        outState.putString("paywall_native_return_id", mainUiState.nativeReturnId)
        outState.putString("departing_wechat_id", mainUiState.departingWeChatId)
        // The dismiss mode is stored as two booleans. WAITING and CLOSE both save false and false,
        // and onCreate recomputes them.
        outState.putBoolean("keep_wechat_purchase", mainUiState.dismissMode == DismissMode.KEEP_OPEN)
        outState.putBoolean("paywall_native_retry", mainUiState.dismissMode == DismissMode.RETRY)
        outState.putString("paywall_next_resume", mainUiState.nextResume.name)
        val tracker = paymentReturnTracker
        val awaiting = synchronized(tracker) { tracker.awaitingReturn }
        outState.putBoolean("awaiting_payment_return", awaiting)
        outState.putString("paywall_task_instance", paywallTaskInstance)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        // Trace calls are wrapped in runCatching, and the section is ended in finally only if it
        // was begun.
        val traceStarted = runCatching { Trace.beginSection("APP.ActivityStart") }.isSuccess
        try {
            automaticAnnouncementSession.start()
            super.onStart()
            started = true
            firstResume = true
            (application as ValmetiaNewApplication).onMainActivityStarted()
            startBackgroundSync()
            // The token lets the coroutine below confirm only if no onStop or newer onStart has
            // happened since. For example, onStart sets the counter to 3, onStop raises it to 4,
            // and the check then fails.
            lifecycleCounter += 1L
            val token = lifecycleCounter
            startedSessionJob?.cancel()
            startedSessionJob = lifecycleScope.launch {
                validatedNetworkMonitor.awaitValidated()
                if (lifecycleCounter == token) {
                    confirmPendingPayment()
                }
            }
        } finally {
            if (traceStarted) {
                runCatching { Trace.endSection() }
            }
        }
    }

    override fun onStop() {
        // Leaving while the screen is still interactive counts as the next resume being a new
        // open, unless an activity return is expected. Turning the screen off does not.
        if (!isChangingConfigurations && getSystemService(PowerManager::class.java)?.isInteractive == true) {
            val state = mainUiState
            mainUiState = if (state.nextResume != ResumeAction.ACTIVITY_RETURN) {
                state.copy(nextResume = ResumeAction.NEW_OPEN)
            } else {
                state
            }
        }
        backgroundSyncJob?.cancel()
        backgroundSyncJob = null
        started = false
        lifecycleCounter += 1L
        automaticAnnouncementSession.stop()
        startedSessionJob?.cancel()
        startedSessionJob = null
        validatedNetworkMonitor.stop()
        // Remembers the payment under confirmation before cancelConfirmation clears it. The next
        // confirmPendingPayment then sees wasConfirming and keeps the original start time.
        confirmingPaymentId = confirmingPayment?.paymentId ?: confirmingPaymentId
        cancelConfirmation()
        adManager.emit(ActivityPaused)
        val app = application as ValmetiaNewApplication
        // The started-activity count is decremented under the application lock and never below
        // zero. Reaching zero notifies the application that all activities have stopped.
        synchronized(app) {
            if (app.startedActivities > 0) {
                app.startedActivities = app.startedActivities - 1
            }
            app.updateForegroundState()
            if (app.startedActivities <= 0) {
                app.onAllActivitiesStopped()
            }
        }
        super.onStop()
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        val state = mainUiState
        mainUiState = if (state.nextResume != ResumeAction.ACTIVITY_RETURN) {
            state.copy(nextResume = ResumeAction.NEW_OPEN)
        } else {
            state
        }
    }

    /** 识别支付宝收银台页面：SDK 内页附带结账请求，跳转钱包时记录原生结账开始。 */
    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        val tracker = paymentReturnTracker
        val resumed = synchronized(tracker) { tracker.isResumed }
        val checkoutId = paymentReturnTracker.currentCheckoutId()
        val checkout = alipayCheckoutActivities
        var target: CheckoutTarget? = null
        val component = intent.component
        if (checkoutId != null && component != null) {
            val ownPackage = checkout.mainActivity.packageName
            val packageName = component.packageName
            val className = component.className
            val walletEntry = intent.action == "android.intent.action.MAIN" && intent.hasExtra("CallingPid")
            if (packageName == ownPackage &&
                (className == "com.alipay.sdk.app.APayEntranceActivity" ||
                    className == "com.alipay.sdk.app.H5PayActivity")
            ) {
                target = CheckoutTarget.PRIVATE_SDK_PAGE
            } else if (resumed && packageName == "com.eg.android.AlipayGphone" &&
                className != "com.alipay.android.app.TransProcessPayActivity" &&
                (className == "com.alipay.android.app.flybird.ui.window.FlyBirdWindowActivity" || walletEntry)
            ) {
                target = CheckoutTarget.WALLET
            }
        }
        if (target == CheckoutTarget.PRIVATE_SDK_PAGE) {
            intent.putExtra("com.valmetia.newime.app.ALIPAY_CHECKOUT_REQUEST", checkoutId)
        }
        super.startActivityForResult(intent, requestCode, options)
        if (target == CheckoutTarget.WALLET && checkoutId != null) {
            checkout.onCheckoutStarted(checkoutId)
        }
        if (!resumed && checkoutId != null) {
            return
        }
        runOnUiThread { finishIfPaymentClosed(false) }
    }

    fun startBackgroundSync() {
        // Starts only after setup is complete and while the sync has not finished. An active job
        // is never duplicated, and onStop cancels it.
        if (userSettingsRepository.settings.value.isSetupComplete() && !BackgroundSync.finished) {
            val job = backgroundSyncJob
            if (job == null || !job.isActive) {
                val repository = userSettingsRepository
                backgroundSyncJob = lifecycleScope.launch {
                    BackgroundSync.run(this@MainActivity, repository)
                }
            }
        }
    }

    /**
     * No return id gives CLOSE, as does a stored payment with another id or another owner.
     * Otherwise the state starts from the terminal callback state, or Cancelled when retry is set,
     * and a tracker result for the same id overrides it. Cancelled gives RETRY, and a matching
     * result with no state gives WAITING. For example, id A with a stored non-terminal A and a
     * tracker result of A with a null state gives WAITING.
     */
    fun dismissModeFor(returnId: String?, retry: Boolean): DismissMode {
        if (returnId == null) {
            return DismissMode.CLOSE
        }
        val pending = pendingPaymentStore.load()
        if (pending != null && (pending.toSigningRequest().paymentId != returnId || !pending.isOwnedBy(currentUserId()))) {
            return DismissMode.CLOSE
        }
        var state: PaymentState? = pending?.terminalCallbackState ?: if (retry) PaymentState.Cancelled else null
        val tracker = paymentReturnTracker
        return synchronized(tracker) {
            val result = tracker.lastResult.value?.takeIf { it.paymentId == returnId }
            val resultState = result?.state
            if (resultState != null) {
                state = resultState
            }
            when {
                state == PaymentState.Cancelled -> DismissMode.RETRY
                result != null && state == null -> DismissMode.WAITING
                else -> DismissMode.CLOSE
            }
        }
    }

    /** The privacy page's consent is stored, then the privacy-gated runtime starts. */
    fun onPrivacyAgreementAccepted() {
        // The runtime starts only when the setter reports success.
        if (userSettingsRepository.setPrivacyAgreementAccepted(true)) {
            (application as ValmetiaNewApplication).startPrivacyRuntime()
        }
    }

    /** Withdrawing the consent stores it and stops the privacy-gated runtime. */
    fun onPrivacyAgreementRevoked() {
        userSettingsRepository.setPrivacyAgreementAccepted(false)
        (application as ValmetiaNewApplication).revokePrivacyRuntime()
    }

    /** Turning contacts on asks for the permission first; its result sets the setting. */
    fun onContactsUsageChanged(enabled: Boolean) {
        if (enabled && ContextCompat.checkSelfPermission(this, "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch("android.permission.READ_CONTACTS")
        } else {
            (application as ValmetiaNewApplication).setContactsSyncEnabled(enabled)
        }
    }

    fun isConfirmationAllowed(): Boolean =
        started && userSettingsRepository.settings.value.isSetupComplete()
}
