/*
 * Runs the app process's runtime for the keyboard and its screens. onCreate seeds the bundled
 * content defaults in the main process only. Started activities and open network handles are
 * counted, so startMainRuntime and acquireNetworkRuntime bring the runtime up, and
 * releaseRuntimeIfIdle ends the session once both counts reach zero. Accepting privacy lets
 * startPrivacyRuntime open a new session generation on performanceRuntime, then start analytics,
 * the NordeVex remote-config client, the business API, member sync, voice reading and a dictionary
 * task, each held in a Job field that is reused while active. Background jobs compare the
 * generation they captured through isCurrentPrivacySession, and revokePrivacyRuntime ends the
 * session, drops network holds, clears caches and stops the jobs.
 */
package com.valmetia.newime.app

import app.remote.AuthRepository as AccountRepository
import reward.MembershipManager as MembershipRepository
import app.remote.VoiceAuthorizationResponseDto
import ads.AdEventSink
import ads.AdSdk
import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Build
import android.os.Trace
import android.util.Log
import app.config2.ServiceFactory
import app.network.Success as ApiSuccess
import app.network.ValmetiaNetwork
import app.Analytics
import app.ui3.Loading
import app.ui3.ReadingTextUtils
import app.ui3.ReadyState
import app.ui3.AppStartCollector
import app.ui3.ApplicationWarmupJob
import app.ui3.DictionaryWarmupCoroutine
import app.ui3.SessionCollectCoroutine
import app.ui3.VoicePathManager
import app.ui3.VoiceConfigRefresher
import app.ui3.SpeechConfigParser
import app.speech.InputMode2
import app.speech.VoiceRecognitionConfig
import app.ui3.VoiceConfigState
import app.ui3.AppEnvConfig
import app.AppRuntime
import app.ApplicationLazyInitializer
import app.ClipboardLayoutWatch
import app.ui3.ConfigState
import app.ui3.InjectingApplication as Hilt_ValmetiaNewApplication
import app.ui3.PaymentIdentity
import app.PendingVersionResult
import app.PrivacyPolicy
import app.ProviderLazy
import app.PushRegistrar
import app.SettingsJson
import app.ui3.SkinPreparationRunner
import app.ui3.ConfigState as StateHolder
import app.VoiceCredentialParser
import app.VoiceReadingCommand
import cache.ImageRenderer
import cache.MemoryResourceCache
import com.valmetia.newime.core.utils.wechat.WeChatManager
import app.config2.AgreementRepository as AgreementDocuments
import app.config2.AppConfigRepository
import app.config2.ConfigUtils
import content.AppContentKeys
import app.config2.NordeVexAppConfig
import app.config2.BusinessApiRuntime
import app.config2.IdleBusinessApiState
import app.config2.DictionaryConfig
import app.remote.ApiService
import app.ui3.DictionaryUpdateRetry
import app.ui3.StartupSessionTask
import app.config2.NetworkConfig
import app.config2.SetupCopy
import nordevex.value.NordeVexOptions
import nordevex.value.ServerOptions
import nordevex.runtime.NordeVexClient
import nordevex.NordeVexBuilder
import app.nordevex.FeatureHttpClient
import app.nordevex.NordeVexManager
import app.nordevex.NordeVexState
import inject.DependencyProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlin.time.Duration.Companion.seconds
import android.widget.Toast
import app.PaymentOutcome
import app.StartupRefresher
import com.ggdfwl.imezmsrf.R
import app.remote.HomeContentLoader
import app.remote.AgreementRepository
import app.ui3.PaidVipSnapshot
import app.ui3.PendingPayment
import app.ui3.PendingPaymentStore
import payment.PaymentEvents
import pay.CallbackState
import timing.ConfirmationTimer
import kotlinx.serialization.json.JsonObject
import okhttp3.OkHttpClient
import prefs.SettingsPreferences
import app.ime.util2.saveSettings
import render.RenderCaches
import app.settings.backup.ClipboardLayout
import app.settings.backup.DarkThemeConfig
import app.settings.backup.HalfWidthSymbolsMode
import app.settings.backup.KeyboardPressAnimationLevel
import app.settings.backup.KeyboardSize
import app.settings.backup.SettingsRepository
import app.settings.backup.SettingsBackupCodec
import app.settings.backup.UserSettings
import app.skin.PackageStore
import app.skin.SkinPackageStore
import speech.SpeechController as SpeechEngine
import app.speech.AliyunNuiCredentials as NuiToken
import voice.VoiceCredential
import voice.VoiceCredentialCache
import voice.VoiceProvider
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.cancellation.CancellationException

class ValmetiaNewApplication : Hilt_ValmetiaNewApplication() {
    /**
     * Each of these lazies is built by ApplicationLazyInitializer from this application and an
     * index, and its value is cast to a concrete type where it is read, as in the
     * accountRepository and speechEngine getters.
     */
    val accountRepositoryLazy = lazy(ApplicationLazyInitializer(this, 18))
    val membershipRepositoryLazy = lazy(ApplicationLazyInitializer(this, 2))
    val speechEngineLazy = lazy(ApplicationLazyInitializer(this, 3))
    val memoryResourceCacheLazy = lazy(ApplicationLazyInitializer(this, 4))
    val subscriptionRepositoryLazy = lazy(ApplicationLazyInitializer(this, 5))
    val deferredRuntimeServiceLazy = lazy(ApplicationLazyInitializer(this, 6))
    val deferredSyncServiceLazy = lazy(ApplicationLazyInitializer(this, 7))
    val profileRepositoryLazy = lazy(ApplicationLazyInitializer(this, 8))
    val deferredContentServiceLazy = lazy(ApplicationLazyInitializer(this, 9))

    /**
     * SupervisorJob keeps a failing child from cancelling the scope or its sibling jobs. All
     * background work here runs on the IO dispatcher, and nothing in this class cancels the scope
     * itself.
     */
    val startupScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Its session, a generation number with an active flag, is the privacy session:
     * startPrivacyRuntime opens a new generation, endSession closes it, and both
     * startPrivacyRuntime and privacyRuntimeAllowed lock on this object while they read or change
     * it.
     */
    val performanceRuntime = AdEventSink()
    /**
     * Unlike the other lazies, this one takes no lock on first access (LazyThreadSafetyMode.NONE).
     */
    val pushRegistrarLazy = lazy(LazyThreadSafetyMode.NONE, ApplicationLazyInitializer(this, 10))
    /**
     * businessApiInitializationActive reads this flag, and revokePrivacyRuntime sets it back to
     * false. No method in this class sets it to true.
     */
    val privacyRuntimeActive = MutableStateFlow(false)
    /**
     * Stamped with System.nanoTime() each time mainRuntimeCount rises from 0 to 1 in
     * startMainRuntime.
     */
    val networkRuntimeToken = MutableStateFlow(0L)
    /**
     * Set to false by onTrimMemory at level 10 or above, and set back to true at the end of each
     * startMainRuntime.
     */
    val voiceConfigLease = MutableStateFlow(true)
    val runtimeMonitorLazy = lazy(ApplicationLazyInitializer(this, 19))
    /**
     * When triggered, runs initializeLocalRuntime in startupScope. Both startMainRuntime and the
     * NordeVex warmup job trigger it.
     */
    val localRuntimeInitializer = ProviderLazy(startupScope, ::initializeLocalRuntime)
    /**
     * A conflated channel keeps only the newest element, so several sends before one receive
     * collapse into a single signal.
     */
    val refreshSignals = Channel<Any>(Channel.CONFLATED)
    /** The voice-reading (cloud TTS) service state that VoiceConfigRefresher keeps. */
    val voiceRefreshFlow = MutableStateFlow<VoiceConfigState>(Loading)
    /**
     * Receives the commands of submitVoiceReadingCommand and the PendingVersionResult that
     * revokePrivacyRuntime sends. Its state is exposed below as voiceReadingRefreshState.
     */
    val voiceReadingRefreshRunner = ProviderLazy(startupScope, ::requestVoiceReadingServiceRefresh)
    /** The chosen speech voice is repaired against the voices on offer (VoiceSettingsCollector kind 0) while the app runs. */
    val keyboardRuntimeLazy = lazy { VoicePathManager(userSettingsRepository, speechEngine) }
    /**
     * Triggered from startMainRuntime. The collector is seeded with the speech engine's current
     * cloud fallback sequence, or 0 when there is no fallback.
     */
    val voiceSettingsRepairRunner = ProviderLazy(startupScope) {
        AppStartCollector(this, Ref.LongRef().apply { element = speechEngine.state.value.cloudFallback?.sequence ?: 0L })(startupScope)
    }
    val voiceReadingRefreshState = voiceReadingRefreshRunner.state
    /**
     * Whether this lazy has been built decides, in revokePrivacyRuntime, whether the account
     * session is cleared.
     */
    val signOutServiceLazy = lazy(ApplicationLazyInitializer(this, 0))
    val startupServiceLazy = lazy(ApplicationLazyInitializer(this, 1))

    /**
     * Reading any of these lateinit fields before it has been assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var accountRepositoryProvider: DependencyProvider
    lateinit var appContentRepository: AppConfigRepository
    lateinit var businessApiRuntime: BusinessApiRuntime
    lateinit var membershipRepositoryProvider: DependencyProvider
    lateinit var userSettingsRepository: SettingsRepository
    lateinit var speechEngineProvider: DependencyProvider
    lateinit var skinPackageStore: SkinPackageStore
    lateinit var resourceCacheRuntime: ImageRenderer
    lateinit var memoryResourceCacheProvider: DependencyProvider
    lateinit var subscriptionRepositoryProvider: DependencyProvider
    lateinit var deferredRuntimeServiceProvider: DependencyProvider
    lateinit var deferredSyncServiceProvider: DependencyProvider
    lateinit var profileRepositoryProvider: DependencyProvider
    lateinit var deferredContentServiceProvider: DependencyProvider

    /**
     * Each field holds the latest job of its kind. The start methods launch a new job only when
     * the field is null or its job is no longer active, and stopRuntimeJobs nulls and cancels
     * them.
     */
    var businessApiInitJob: Job? = null
    var remoteConfigRefreshJob: Job? = null
    var memberSyncJob: Job? = null
    var remoteConfigCollectJob: Job? = null
    var remoteConfigWarmupJob: Job? = null
    var privacySessionJob: Job? = null
    var voiceReadingRefreshJob: Job? = null
    var startupCollectJob: Job? = null
    /**
     * Pairs with membershipRefreshJob: activeMembershipRefresh hands back that job only for this
     * same payment identity.
     */
    var membershipRefreshSession: PaymentIdentity? = null
    var membershipRefreshJob: Job? = null
    /**
     * Raised by startMainRuntime and lowered by onAllActivitiesStopped. Together with
     * networkRuntimeCount it decides in releaseRuntimeIfIdle whether the session ends.
     */
    var mainRuntimeCount: Int = 0
    /**
     * Counts one per handle given out by acquireNetworkRuntime. revokePrivacyRuntime resets it to
     * 0.
     */
    var networkRuntimeCount: Int = 0
    /** Raised each time revokePrivacyRuntime drops the network holds, so older handles give nothing back. */
    private var networkRuntimeEpoch: Long = 0L
    /** Started MainActivity instances; each counts itself down in onStop. */
    var startedActivities: Int = 0
    /**
     * True while the started activities hold one main-runtime count. Repeated starts add only one
     * count, and stopping hands that count back once.
     */
    var foregroundRuntimeHeld = false
    /** System.nanoTime of the app's last return to the foreground. */
    val returnedToForegroundAt = MutableStateFlow(0L)

    /** Re-runs the start's remote refresh each time MainActivity is created. */
    val startupRefresher: StartupRefresher
        get() = startupServiceLazy.value as StartupRefresher

    /** The payment whose confirmation dialog is up, with the membership it had before signing. */
    val paymentConfirmation = MutableStateFlow<Pair<PaymentIdentity, PaidVipSnapshot>?>(null)

    /**
     * Only publishes the payment and its snapshot to paymentConfirmation. confirmPayment sets the
     * flow back to null once the payment settles.
     */
    fun showPaymentConfirmation(payment: PaymentIdentity, snapshot: PaidVipSnapshot, timer: ConfirmationTimer) {
        paymentConfirmation.value = payment to snapshot
    }

    /**
     * Asks the server (pay/orders/detail and the subscriptions) until the payment is paid or
     * signed, or the confirmation time runs out. Only a confirmed payment clears the stored one and
     * refreshes the membership; an unpaid one that its SDK reported cancelled or failed is cleared too
     * (the first commit's PaymentConfirmCoroutine). The result goes to PaymentEvents and a toast; true
     * when the payment is still stored once the confirmation time has run out.
     */
    internal suspend fun confirmPayment(pending: PendingPayment, snapshot: PaidVipSnapshot?, timer: ConfirmationTimer, paymentId: String): Boolean {
        // The same signing request is compared with the server's lists and later with the stored
        // payment, so both checks concern one order or agreement.
        val key = pending.toSigningRequest()
        val loader = HomeContentLoader(accountRepository)
        var paid = false
        var message: String? = null
        // Polls until paid or until the timer reaches 60 seconds. With a 2-second pause after each
        // unpaid try, that comes to about 30 requests, or fewer when requests are slow.
        while (!paid && timer.elapsedNow() < PAYMENT_CONFIRMATION_TIMEOUT) {
            try {
                // Any failure except cancellation is kept in message and the loop tries again. A
                // later successful request clears the message.
                val server = loader(paymentId)
                // A signing payment is matched by its agreement number, any other payment by its
                // order number. For example, an empty agreementNo with orderNo A1 counts as paid
                // once A1 appears in the server's orderNos.
                paid = if (key.agreementNo.isNotEmpty()) key.agreementNo in server.agreementNos else key.orderNo in server.orderNos
                message = null
            } catch (error: CancellationException) {
                // Cancellation is rethrown so that the coroutine still stops when its scope is
                // cancelled.
                throw error
            } catch (error: Exception) {
                message = error.message
            }
            if (!paid) delay(PAYMENT_CONFIRMATION_POLL)
        }
        val store = PendingPaymentStore(this)
        // Only a stored payment that is still this one is asked for the terminal state its SDK
        // reported. A different stored payment, or none, gives null.
        val terminal = if (paid) null else store.load()?.takeIf { it.toSigningRequest() == key }?.terminalCallbackState
        // In this branch the server did not confirm the payment and the SDK gave no terminal
        // state. The dialog closes, a toast is shown and Processing is dispatched.
        if (!paid && terminal == null) {
            // The payment stays stored, so a later confirmation can still settle it.
            val timedOut = timer.elapsedNow() >= PAYMENT_CONFIRMATION_TIMEOUT
            // The timeout text takes priority over the error text when both conditions hold.
            val text = when {
                timedOut -> getString(R.string.payment_confirmation_timeout)
                message != null -> "支付结果确认失败，请稍后重试"
                else -> "支付结果尚未确认"
            }
            paymentConfirmation.value = null
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
            PaymentEvents.dispatch(PaymentOutcome(paymentId, CallbackState.Processing))
            // The stored payment is left in place. The return value reports whether the
            // confirmation time had run out.
            return timedOut
        }
        // Clearing under the lock lets only one confirmation settle this payment.
        val cleared = synchronized(store.prefs) {
            store.load()?.toSigningRequest() == key && store.prefs.edit().remove("pending_payment").commit()
        }
        // The stored payment is gone or is a different one, so this call shows no toast and
        // dispatches nothing.
        if (!cleared) return false
        // The payment was cancelled or failed, with no server confirmation. The dialog closes and
        // any membership refresh running for this payment is cancelled.
        if (terminal != null) {
            paymentConfirmation.value = null
            activeMembershipRefresh(key)?.cancel()
            // The toast text depends on the terminal state: a cancellation uses a fixed text, and
            // any other terminal state uses the member.paymentFailed copy from the merged config.
            val text = if (terminal == CallbackState.Cancelled) "支付已取消" else appContentRepository.getMergedConfig().getCopy("member.paymentFailed")
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
            PaymentEvents.dispatch(PaymentOutcome(paymentId, terminal))
            return false
        }
        // The dialog is closed only when a pre-payment snapshot was passed in.
        snapshot?.let { paymentConfirmation.value = null }
        // The current privacy session is passed as the baseline, so the refresh does nothing if
        // that session is revoked before the job runs.
        startMembershipRefresh(key, performanceRuntime.session)
        Toast.makeText(this, if (pending.payOption == "WECHAT_ENTRUST_APP_SIGN") "签约成功" else "支付成功", Toast.LENGTH_SHORT).show()
        PaymentEvents.dispatch(PaymentOutcome(paymentId, CallbackState.Success))
        return false
    }

    /**
     * The lazy value is cast to the repository type on every read.
     */
    val accountRepository: AccountRepository
        get() = accountRepositoryLazy.value as AccountRepository

    val speechEngine: SpeechEngine
        get() = speechEngineLazy.value as SpeechEngine

    /**
     * Returns whether the command was handed to the runner. When voice reading is not allowed, the
     * command is dropped.
     */
    @Synchronized
    fun submitVoiceReadingCommand(command: VoiceReadingCommand): Boolean {
        if (voiceReadingRuntimeAllowed()) {
            voiceReadingRefreshRunner.submit(command)
            return true
        }
        return false
    }

    /**
     * Failures are logged and swallowed. Guests get a guest refresh, and others refresh by the
     * current user id. After a payment of [paidBy] the session's paid membership (vipLevel,
     * vipExpireAt), which the pages decide on, is taken from the server first.
     */
    suspend fun refreshMembership(accountToken: Long?, paidBy: String? = null) {
        try {
            if (accountToken != null) {
                // With an account token, the session is ensured first; a null token skips this
                // step.
                accountRepository.ensureSessionSafely()
            }
            if (paidBy != null) (subscriptionRepositoryLazy.value as AgreementRepository).hasDetail(paidBy)
            val membershipRepository = membershipRepositoryLazy.value as MembershipRepository
            membershipRepository.refreshMembership()
        } catch (throwable: CancellationException) {
            // Cancellation passes through, while every other failure is only logged.
            throw throwable
        } catch (throwable: Exception) {
            Log.w("ValmetiaNewApplication", "会员数据刷新失败", throwable)
        }
    }

    @Synchronized
    fun startMembershipRefresh(session: PaymentIdentity, baseline: ConfigState) {
        val existing = activeMembershipRefresh(session)
        // && binds before ||, so the refresh is skipped in three cases: a refresh for this payment
        // exists and is not cancelled, privacy is off, or the signed-in user is not the payment's
        // owner. A cancelled refresh for the same payment can therefore be replaced.
        if (existing != null && !existing.isCancelled || !privacyRuntimeAllowed() ||
            accountRepository.sessionState.value.userUid != session.ownerUid
        ) {
            return
        }
        // A refresh for any other payment is cancelled, so only one membership refresh runs at a
        // time.
        membershipRefreshJob?.cancel()
        membershipRefreshSession = session
        // The owner's uid is passed as paidBy, so refreshMembership looks up that owner's detail
        // before refreshing the membership.
        membershipRefreshJob = startupScope.launch { if (isCurrentPrivacySession(baseline.generation)) refreshMembership(null, session.ownerUid) }
    }

    @Synchronized
    fun updateResourceCacheRuntime() {
        // Passes privacy acceptance and whether any main or network count is held. It is called
        // after every count change and on every settings emission while the startup collection job
        // runs.
        resourceCacheRuntime.update(
            userSettingsRepository.settings.value.isPrivacyAgreementAcceptedCurrent,
            mainRuntimeCount > 0,
            networkRuntimeCount > 0,
        )
    }

    /** Voice input is offered once the privacy runtime and the business API are both active. */
    fun isVoiceInputAvailable(): Boolean = privacyRuntimeAllowed() && businessApiInitializationActive()

    /**
     * The server's voice authorization as the configuration of the vendor it names; null when it is
     * refused, of an unknown vendor, expired or malformed, or when privacy was revoked meanwhile.
     */
    internal suspend fun requestVoiceRecognitionConfig(): VoiceRecognitionConfig? {
        // Returns null before any request when voice input is unavailable.
        if (!isVoiceInputAvailable()) return null
        val result = ValmetiaNetwork.executeWithRetry {
            ValmetiaNetwork.requireClient().create(ApiService::class.java).startVoiceRecognition()
        }
        // A failed call, a non-success result or a success without data all become null.
        val response = (result as? ApiSuccess)?.data as VoiceAuthorizationResponseDto?
        if (response == null || !privacyRuntimeAllowed()) return null
        // One timestamp serves every expiry check on this response.
        val now = System.currentTimeMillis()
        // A parser that throws on malformed data yields null instead of failing the call.
        return runCatching {
            // The service type is trimmed before matching, so surrounding spaces still match a
            // known type.
            when (response.serviceType.trim()) {
                "ALIYUN_ASR" -> SpeechConfigParser.buildAliyunConfig(response, now)
                "TENCENT_ASR" -> SpeechConfigParser.buildTencentConfig(response, now)
                "XFYUN_IAT" -> SpeechConfigParser.buildXunfeiConfig(response, now)
                "ALIYUN_NUI_ASR" -> {
                    val credentials = response.authorization
                    // A missing expiry is stored as 0. The config is returned only when the
                    // token's own isUsable(now) check passes.
                    val token = NuiToken(
                        VoiceCredentialParser.readString(credentials, "apiKey"),
                        VoiceCredentialParser.readExpiresAt(credentials) ?: 0L,
                    )
                    VoiceRecognitionConfig(InputMode2.ALIYUN_NUI_ASR, aliyunNui = token, expiresAtEpochMillis = token.expiresAt)
                        .takeIf { token.isUsable(now) }
                }
                else -> null
            }
        }.getOrNull()
    }

    /**
     * Sends the same authorization request as requestVoiceRecognitionConfig, but builds a
     * VoiceCredential and logs the provider it got.
     */
    suspend fun requestVoiceCredential(): VoiceCredential? {
        if (!privacyRuntimeAllowed() || !businessApiInitializationActive()) {
            return null
        }
        val result = ValmetiaNetwork.executeWithRetry {
            ValmetiaNetwork.requireClient().create(ApiService::class.java).startVoiceRecognition()
        }
        var credential: VoiceCredential? = null
        // Privacy is checked again after the network call, since it may have been revoked while
        // the call was waiting. In that case nothing is parsed or logged, and null is returned.
        if (privacyRuntimeAllowed()) {
            val now = System.currentTimeMillis()
            val response = (result as? ApiSuccess)?.data as VoiceAuthorizationResponseDto?
            if (response != null) {
                credential = runCatching {
                    when (response.serviceType.trim()) {
                        "ALIYUN_ASR" -> VoiceCredentialParser.parseAliyunAsr(response, now)
                        "ALIYUN_NUI_ASR" -> {
                            val credentials = response.authorization
                            val apiKey = VoiceCredentialParser.readString(credentials, "apiKey")
                            val expiresAt = VoiceCredentialParser.readExpiresAt(credentials)
                            // In this branch a missing expiry gives null at once, instead of a
                            // token that expires at 0.
                            if (expiresAt != null) {
                                val token = NuiToken(apiKey, expiresAt)
                                val nuiCredential = VoiceCredential(
                                    provider = VoiceProvider.ALIYUN_NUI_ASR,
                                    nuiToken = token,
                                    expiresAt = expiresAt,
                                )
                                // Both the key itself and the token's expiry must be usable;
                                // otherwise the credential is dropped.
                                if (VoiceCredentialParser.isUsable(apiKey) && token.isUsable(now)) nuiCredential else null
                            } else {
                                null
                            }
                        }
                        "TENCENT_ASR" -> VoiceCredentialParser.parseTencentAsr(response, now)
                        "XFYUN_IAT" -> VoiceCredentialParser.parseXfyunIat(response, now)
                        else -> null
                    }
                }.getOrNull()
            }
            // Logs the provider that was chosen, or unavailable when none was.
            Log.i(
                "ValmetiaNewApplication",
                "\u8bed\u97f3\u8bc6\u522b\u4f1a\u8bdd\u6388\u6743\u83b7\u53d6\u7ed3\u679c\uff1aprovider=" +
                    (credential?.provider ?: "unavailable"),
            )
        }
        return credential
    }

    /**
     * Both branches pass true as the second flag, and only the first flag follows enabled.
     */
    fun updatePushRegistration(enabled: Boolean) {
        val registrar = pushRegistrarLazy.value as PushRegistrar
        if (enabled) {
            registrar.setEnabled(true, true)
            return
        }
        registrar.setEnabled(false, true)
    }

    @Synchronized
    fun activeMembershipRefresh(session: PaymentIdentity): Job? {
        val job = membershipRefreshJob
        return if (membershipRefreshSession != session) null else job
    }

    @Synchronized
    fun startPrivacyRuntime() {
        // Each trace section is opened inside runCatching and closed only if opening succeeded. A
        // tracing failure therefore neither stops startup nor ends a section that was never begun.
        val privacySection = runCatching { Trace.beginSection("APP.PrivacyRuntime") }
        try {
            // Acceptance is read once, before the session lock. A session is opened only when it
            // is true.
            val privacyAccepted = userSettingsRepository.settings.value.isPrivacyAgreementAcceptedCurrent
            updateResourceCacheRuntime()
            val runtime = performanceRuntime
            // The active check and the new generation are done under the session lock. A call made
            // while a session is already active returns here, and nothing is restarted.
            synchronized(runtime) {
                val current = runtime.session
                if (!privacyAccepted || current.active) {
                    return
                }
                // For example, inactive generation 3 becomes active generation 4. Jobs that
                // captured generation 3 then fail isCurrentPrivacySession.
                runtime.session = StateHolder(current.generation + 1L, true)
            }
            val analyticsSection = runCatching { Trace.beginSection("APP.AnalyticsInit") }
            try {
                Analytics.initialize(this)
            } finally {
                if (analyticsSection.isSuccess) {
                    runCatching { Trace.endSection() }
                }
            }
            // Startup collection and NordeVex start before the business API initialization, and
            // member sync follows it.
            startStartupCollection()
            val nordeVexSection = runCatching { Trace.beginSection("APP.NordeVexInit") }
            try {
                startNordeVex()
            } finally {
                if (nordeVexSection.isSuccess) {
                    runCatching { Trace.endSection() }
                }
            }
            startBusinessApiInitialization()
            startMemberSync()
            // Voice reading is refreshed here only when the business API is already active.
            // Otherwise it is not requested by this call.
            if (businessApiInitializationActive()) {
                requestVoiceReadingServiceRefresh()
            }
            startPrivacySessionTask()
        } finally {
            if (privacySection.isSuccess) {
                runCatching { Trace.endSection() }
            }
        }
    }

    @Synchronized
    fun releaseRuntimeIfIdle() {
        // The cache runtime is updated first, so it reflects the counts even when a hold remains.
        updateResourceCacheRuntime()
        if (mainRuntimeCount <= 0 && networkRuntimeCount <= 0) {
            // The session ends only when neither count is held. Jobs are stopped only if
            // endSession reports that it ended a session, and the voice-reading job keeps running.
            if (performanceRuntime.endSession()) {
                stopRuntimeJobs(true)
            }
            return
        }
    }

    // Copies the remote config values of supported content keys into the content repository.
    fun applyRemoteContentOverrides() {
        // Keys outside AppContentKeys.supported are skipped. For the others, a non-blank remote
        // value is set as an override, and a null or blank value removes any earlier override of
        // that key.
        for (key in remoteConfigKeys) {
            val repository = appContentRepository
            val value = NordeVexManager.stringValue(key)
            if (key !in AppContentKeys.supported) {
                continue
            }
            repository.rawConfigFlow.update { overrides ->
                if (value != null && !value.isBlank()) overrides + (key to value) else overrides - key
            }
        }
    }

    /**
     * Unlike privacyRuntimeAllowed, this does not read the session. It needs only the business API
     * flag and the policy's permission for network initialization.
     */
    fun voiceReadingRuntimeAllowed(): Boolean =
        businessApiInitializationActive() && PrivacyPolicy.evaluate(userSettingsRepository.settings.value).networkInitializationAllowed

    @Synchronized
    fun acquireNetworkRuntime(): AutoCloseable? {
        // Without network permission from the privacy policy, no handle is given and the count is
        // untouched.
        if (!PrivacyPolicy.evaluate(userSettingsRepository.settings.value).networkInitializationAllowed) {
            return null
        }
        // The count is raised before startPrivacyRuntime so the runtime is held while it starts.
        // Each failure path below lowers it again and lets releaseRuntimeIfIdle end the session.
        networkRuntimeCount++
        try {
            startPrivacyRuntime()
        } catch (throwable: Throwable) {
            networkRuntimeCount--
            releaseRuntimeIfIdle()
            Log.w("ValmetiaNewApplication", "IME \u8054\u7f51\u8fd0\u884c\u65f6\u542f\u52a8\u5931\u8d25", throwable)
            return null
        }
        // Starting can leave privacy off, for example when acceptance is missing. The hold is then
        // given back at once and no handle is returned.
        if (!privacyRuntimeAllowed()) {
            networkRuntimeCount--
            releaseRuntimeIfIdle()
            return null
        }
        // compareAndSet lets each handle give its count back once. A second close does nothing.
        val released = AtomicBoolean(false)
        // A handle from before a revoke finds a different epoch and does not lower the count,
        // because revoke already reset it to 0. For example, with 2 handles open, a revoke sets
        // the count to 0 and the epoch from 5 to 6, and the two later closes leave the count at 0
        // instead of -2.
        val epoch = networkRuntimeEpoch
        return AutoCloseable {
            if (released.compareAndSet(false, true)) {
                // Inside the lambda, this refers to the application, so closing takes the same
                // lock as the @Synchronized methods.
                synchronized(this) {
                    if (networkRuntimeEpoch == epoch) networkRuntimeCount--
                    releaseRuntimeIfIdle()
                }
            }
        }
    }

    suspend fun initializeLocalRuntime(): NordeVexAppConfig {
        // Waits at most 5000 ms for NordeVex. A timeout is ignored, and overrides are copied
        // from whatever values exist by then.
        withTimeoutOrNull(5000L) { NordeVexManager.state.first { it.initialized } }
        // Overrides are applied before the feature flags are read, so the first emission can
        // already reflect them.
        applyRemoteContentOverrides()
        val content = appContentRepository.observeFeatureFlags().first()
        val current = userSettingsRepository.settings.value
        val defaultsJson = content.newUserDefaultsJson
        // No remote JSON gives null and skips the block below. JSON that does not parse to an
        // object gives the current settings unchanged, and these still go through the once-only
        // step below.
        val defaults: UserSettings? = if (defaultsJson != null) {
            val remote = runCatching { SettingsJson.json.parseToJsonElement(defaultsJson) as? JsonObject }.getOrNull()
            if (remote != null) {
                // Each field keeps its current value when the remote key is missing or not
                // accepted. A colour is accepted only when its top byte is 255: 0xFF2196F3 shifted
                // right by 24 gives 255 and is kept, while 0x802196F3 gives 128 and is refused.
                // Remote defaults can switch traditional Chinese off but never on, since the
                // remote value is ANDed with the current one.
                current.copy(
                    darkThemeConfig = runCatching {
                        // An unknown name makes valueOf throw, and runCatching then keeps the
                        // current value. The other enum fields below work the same way.
                        DarkThemeConfig.valueOf(
                            SettingsJson.readString(remote, "darkThemeConfig", current.darkThemeConfig.name),
                        )
                    }.getOrDefault(current.darkThemeConfig),
                    // Only fully opaque colors are accepted.
                    appAccentColor = SettingsJson.readInt(remote, "appAccentColor", current.appAccentColor, null)
                        .takeIf { it ushr 24 == 255 } ?: current.appAccentColor,
                    keyboardSkinId = SettingsJson.readString(remote, "keyboardSkinId", current.keyboardSkinId)
                        .takeIf { it in SettingsJson.supportedSkinIds } ?: current.keyboardSkinId,
                    imeFeedbackEnabled = SettingsJson.readBoolean(remote, "imeFeedbackEnabled", current.imeFeedbackEnabled),
                    candidateTextSize = SettingsJson.readInt(remote, "candidateTextSize", current.candidateTextSize, 25..100),
                    soundVolume = SettingsJson.readInt(remote, "soundVolume", current.soundVolume, 0..40),
                    vibrationAmplitude = SettingsJson.readInt(remote, "vibrationAmplitude", current.vibrationAmplitude, 0..4),
                    longPressTimeoutMs = SettingsJson.readInt(remote, "longPressTimeoutMs", current.longPressTimeoutMs, 100..700),
                    keyboardBalloonEnabled = SettingsJson.readBoolean(
                        remote, "keyboardBalloonEnabled", current.keyboardBalloonEnabled,
                    ),
                    halfWidthSymbolsMode = runCatching {
                        HalfWidthSymbolsMode.valueOf(
                            SettingsJson.readString(remote, "halfWidthSymbolsMode", current.halfWidthSymbolsMode.name),
                        )
                    }.getOrDefault(current.halfWidthSymbolsMode),
                    appAnnouncementsEnabled = SettingsJson.readBoolean(
                        remote, "appAnnouncementsEnabled", current.appAnnouncementsEnabled,
                    ),
                    speechRate = SettingsJson.readInt(remote, "speechRate", current.speechRate, 0..4),
                    voiceInputLanguage = SettingsJson.readString(remote, "voiceInputLanguage", current.voiceInputLanguage)
                        .takeIf { it in SettingsJson.supportedVoiceLanguages } ?: current.voiceInputLanguage,
                    clipboardListeningEnabled = SettingsJson.readBoolean(
                        remote, "clipboardListeningEnabled", current.clipboardListeningEnabled,
                    ),
                    clipboardHistoryLimit = SettingsJson.readInt(
                        remote, "clipboardHistoryLimit", current.clipboardHistoryLimit, 10..110,
                    ),
                    clipboardSuggestionEnabled = SettingsJson.readBoolean(
                        remote, "clipboardSuggestionEnabled", current.clipboardSuggestionEnabled,
                    ),
                    clipboardLayout = runCatching {
                        ClipboardLayout.valueOf(
                            SettingsJson.readString(remote, "clipboardLayout", current.clipboardLayout.name),
                        )
                    }.getOrDefault(current.clipboardLayout),
                    sidebarSymbolsEnabled = SettingsJson.readBoolean(
                        remote, "sidebarSymbolsEnabled", current.sidebarSymbolsEnabled,
                    ),
                    traditionalChineseEnabled = current.traditionalChineseEnabled && SettingsJson.readBoolean(
                        remote, "traditionalChineseEnabled", current.traditionalChineseEnabled,
                    ),
                    chinesePredictionEnabled = SettingsJson.readBoolean(
                        remote, "chinesePredictionEnabled", current.chinesePredictionEnabled,
                    ),
                    chinesePredictionDateEnabled = SettingsJson.readBoolean(
                        remote, "chinesePredictionDateEnabled", current.chinesePredictionDateEnabled,
                    ),
                    englishWordCompletionEnabled = SettingsJson.readBoolean(
                        remote, "englishWordCompletionEnabled", current.englishWordCompletionEnabled,
                    ),
                    englishAutoSpaceEnabled = SettingsJson.readBoolean(
                        remote, "englishAutoSpaceEnabled", current.englishAutoSpaceEnabled,
                    ),
                    emojiInputEnabled = SettingsJson.readBoolean(remote, "emojiInputEnabled", current.emojiInputEnabled),
                    symbolPairInputEnabled = SettingsJson.readBoolean(
                        remote, "symbolPairInputEnabled", current.symbolPairInputEnabled,
                    ),
                    handwritingStrokeWidth = SettingsJson.readInt(
                        remote, "handwritingStrokeWidth", current.handwritingStrokeWidth, 0..100,
                    ),
                    handwritingRecognitionMs = SettingsJson.readInt(
                        remote, "handwritingRecognitionMs", current.handwritingRecognitionMs, 300..1300,
                    ),
                    imeHideIconEnabled = SettingsJson.readBoolean(remote, "imeHideIconEnabled", current.imeHideIconEnabled),
                    keyboardHeightPercent = SettingsJson.readInt(
                        remote, "keyboardHeightPercent", current.keyboardHeightPercent, 80..120,
                    ),
                    keyboardFontBold = SettingsJson.readBoolean(remote, "keyboardFontBold", current.keyboardFontBold),
                    keyboardFontSizePercent = SettingsJson.readInt(
                        remote, "keyboardFontSizePercent", current.keyboardFontSizePercent, 70..170,
                    ),
                    keyboardPressAnimationEnabled = SettingsJson.readBoolean(
                        remote, "keyboardPressAnimationEnabled", current.keyboardPressAnimationEnabled,
                    ),
                    keyboardPressAnimationLevel = runCatching {
                        KeyboardPressAnimationLevel.valueOf(
                            SettingsJson.readString(
                                remote, "keyboardPressAnimationLevel", current.keyboardPressAnimationLevel.name,
                            ),
                        )
                    }.getOrDefault(current.keyboardPressAnimationLevel),
                    keyboardSymbolEnabled = SettingsJson.readBoolean(
                        remote, "keyboardSymbolEnabled", current.keyboardSymbolEnabled,
                    ),
                    symbolSlideUpMode = runCatching {
                        // symbolSlideUpMode is parsed with KeyboardSize.valueOf, so the remote
                        // value must be one of that enum's names.
                        KeyboardSize.valueOf(
                            SettingsJson.readString(remote, "symbolSlideUpMode", current.symbolSlideUpMode.name),
                        )
                    }.getOrDefault(current.symbolSlideUpMode),
                    keyBorderEnabled = SettingsJson.readBoolean(remote, "keyBorderEnabled", current.keyBorderEnabled),
                    keyHorizontalMargin = SettingsJson.readInt(
                        remote, "keyHorizontalMargin", current.keyHorizontalMargin, 0..100,
                    ),
                    keyVerticalMargin = SettingsJson.readInt(remote, "keyVerticalMargin", current.keyVerticalMargin, 0..100),
                    keyRadiusDp = SettingsJson.readInt(remote, "keyRadiusDp", current.keyRadiusDp, 0..60),
                )
            } else {
                current
            }
        } else {
            null
        }
        if (defaults != null) {
            val repository = userSettingsRepository
            // Locking the repository makes the flag check, the write and the in-memory update one
            // step against any other code that locks it.
            synchronized(repository) {
                // Once the flag is set, later starts skip the merge, so remote defaults are
                // applied at most once per preferences file.
                if (!repository.preferences.getBoolean("nordevex_defaults_applied", false)) {
                    val storedKeys = repository.preferences.all.keys
                    // Any stored preference besides local-only state means the user already has settings.
                    if (storedKeys.any {
                            it !in setOf(
                                "privacy_agreement_accepted",
                                "privacy_agreement_accepted_version",
                                "cloud_speech_consent",
                                "contacts_usage_enabled",
                                "ime_enable_warning_shown",
                                "nordevex_defaults_applied",
                                "gender_preference",
                                "gender_selection_completed",
                            )
                        }
                    ) {
                        // An existing user only gets the flag set, so remote defaults never
                        // replace their stored settings.
                        val editor = repository.preferences.edit()
                        editor.putBoolean("nordevex_defaults_applied", true)
                        editor.apply()
                        return content
                    }
                    // The defaults go through the backup codec's round trip. A null result skips
                    // the write, and the flag then stays unset, so a later start tries again.
                    val sanitized = SettingsBackupCodec.roundTripSettings(defaults)
                    if (sanitized != null) {
                        val local = repository.mutableSettings.value
                        // Local-only state keeps its in-memory value whatever the remote defaults
                        // or the sanitizer produced. This covers privacy acceptance (with the
                        // cloud-voice consent it gives), gender choice, contacts, onboarding and voice reading.
                        val merged = sanitized.copy(
                            privacyAgreementAccepted = local.privacyAgreementAccepted,
                            privacyAgreementAcceptedVersion = local.privacyAgreementAcceptedVersion,
                            cloudSpeechConsentAccepted = local.cloudSpeechConsentAccepted,
                            genderPreference = local.genderPreference,
                            genderSelectionCompleted = local.genderSelectionCompleted,
                            contactsUsageEnabled = local.contactsUsageEnabled,
                            imeEnableWarningShown = local.imeEnableWarningShown,
                            pointReadingEnabled = local.pointReadingEnabled,
                        )
                        val editor = repository.preferences.edit()
                        saveSettings(editor, merged)
                        // The in-memory settings change only if commit() succeeded, so memory does
                        // not run ahead of storage on this path.
                        if (editor.putBoolean("nordevex_defaults_applied", true).commit()) {
                            repository.mutableSettings.value = merged
                        }
                    }
                }
            }
        }
        return content
    }

    suspend fun awaitBusinessApiInitialization(): Any? {
        // Returns false without starting anything when privacy is off.
        if (!privacyRuntimeAllowed()) {
            return false
        }
        startBusinessApiInitialization()
        // Waits at most 8000 ms, passing awaitReady the privacy check and the business API flag to
        // poll.
        return AppRuntime.awaitReady(
            8000L,
            ::privacyRuntimeAllowed,
            ApplicationLazyInitializer(this, 17),
            ::businessApiInitializationActive,
        )
    }

    /**
     * Stops NordeVex and the runtime jobs. keepVoiceReadingJob leaves the voice-reading refresh
     * running.
     */
    fun stopRuntimeJobs(keepVoiceReadingJob: Boolean) {
        // Jobs are captured before their fields are cleared. They are cancelled last, after the
        // NordeVex state is reset.
        val jobs = listOf(
            businessApiInitJob,
            remoteConfigRefreshJob,
            memberSyncJob,
            remoteConfigCollectJob,
            remoteConfigWarmupJob,
            privacySessionJob,
            if (keepVoiceReadingJob) null else voiceReadingRefreshJob,
            startupCollectJob,
        )
        // Both callers hold the application lock here. Because the fields are cleared first, a
        // start method called later sees no job and launches a new one.
        businessApiInitJob = null
        remoteConfigRefreshJob = null
        memberSyncJob = null
        remoteConfigCollectJob = null
        remoteConfigWarmupJob = null
        privacySessionJob = null
        if (!keepVoiceReadingJob) {
            voiceReadingRefreshJob = null
        }
        startupCollectJob = null
        // Locks are taken as NordeVexManager and then stateLock, the same order as in
        // startNordeVex. Keeping one order avoids deadlock. Raising the generation and clearing
        // started let the next startNordeVex build a fresh client.
        synchronized(NordeVexManager) {
            // The old client's callback compares this revision with the one it captured, so its
            // late results are dropped. For example, a client built at revision 7 ignores its
            // results once the revision is 8.
            NordeVexManager.revision += 1L
            // The old transport is closed before the reference to it is dropped.
            NordeVexManager.sdkLoader?.close()
            NordeVexManager.sdkLoader = null
            synchronized(NordeVexManager.lock) {
                NordeVexManager.sdk = null
                NordeVexManager.stateFlow.value = NordeVexState()
            }
        }
        // Cancellation comes after the NordeVex reset, using the jobs captured before their fields
        // were cleared.
        for (job in jobs) {
            job?.cancel()
        }
    }

    /**
     * The business API counts as active exactly when privacyRuntimeActive holds true.
     */
    fun businessApiInitializationActive(): Boolean = privacyRuntimeActive.value

    override fun onCreate() {
        super.onCreate()
        // Application.getProcessName needs API 28. Older devices, and any failure, fall through to
        // the sources below.
        val runningProcess = if (Build.VERSION.SDK_INT >= 28) {
            runCatching { Application.getProcessName() }.getOrNull()
        } else {
            null
        }
        var processName = AppRuntime.normalizeProcessName(runningProcess)
        // The next sources, RunningAppProcessInfo and then /proc/self/cmdline, are tried only
        // while no name has been found, and each result is normalized.
        if (processName == null) {
            processName = AppRuntime.normalizeProcessName(
                runCatching {
                    val info = ActivityManager.RunningAppProcessInfo()
                    ActivityManager.getMyMemoryState(info)
                    info.processName
                }.getOrNull(),
            )
            if (processName == null) {
                processName = AppRuntime.normalizeProcessName(
                    runCatching { File("/proc/self/cmdline").readText() }.getOrNull(),
                )
            }
        }
        // The main process name comes from applicationInfo.processName, or from the package name
        // when that is missing.
        val mainProcessName = AppRuntime.normalizeProcessName(applicationInfo.processName) ?: packageName
        // When no source names the process, the check below lets it through as the main process.
        val currentProcessName = AppRuntime.normalizeProcessName(processName)
        // Secondary processes skip the application runtime.
        if (currentProcessName != null && currentProcessName != AppRuntime.normalizeProcessName(mainProcessName)) {
            return
        }
        val repository = appContentRepository
        // The bundled defaults are set after super.onCreate(), so the injected repository is read
        // only after the base class has run.
        repository.defaultsFlow.value = NordeVexAppConfig(
            setupCopy = SetupCopy(),
            networkConfig = NetworkConfig("https://content.example/api/open/", AppEnvConfig.environment),
            dictionaryConfig = DictionaryConfig("https://downloads.example/dictionaries/jalvivel-zh-cn-full-2026.07.1.zip"),
        )
        updateResourceCacheRuntime()
        // Skin preparation runs in the background, so onCreate does not wait for it.
        startupScope.launch { SkinPreparationRunner(this@ValmetiaNewApplication)() }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Levels from 10 up release the voice config lease and clear the settings and memory
        // caches. Level 20 is the one level in that range that keeps the render caches.
        if (level >= 10) {
            voiceConfigLease.value = false
            SettingsPreferences.trimMemory()
            // Only a cache that has already been built is cleared. Reading the value of an unbuilt
            // lazy would build it.
            if (memoryResourceCacheLazy.isInitialized()) {
                (memoryResourceCacheLazy.value as MemoryResourceCache).clear()
            }
            if (level != 20) {
                RenderCaches.clear()
            }
        }
    }

    @Synchronized
    fun startBusinessApiInitialization() {
        // Returns at once when the business API is already active.
        if (businessApiInitializationActive()) {
            return
        }
        val existing = businessApiInitJob
        // While an earlier init job is still active, a retry is chained to its completion instead
        // of starting a second job. The retried call runs all the checks again.
        if (existing != null && existing.isActive) {
            existing.invokeOnCompletion { startBusinessApiInitialization() }
            return
        }
        if (!privacyRuntimeAllowed()) {
            return
        }
        // The task runs in startupScope, and its job is kept so the next call can see whether it
        // is still active.
        businessApiInitJob = startupScope.launch { StartupSessionTask(this@ValmetiaNewApplication).run(this) }
    }

    /**
     * Returns early when the privacy runtime is off. Otherwise it starts NordeVex once and keeps
     * its collect, refresh and warmup jobs running.
     */
    fun startNordeVex() {
        // Returns before any client is built when privacy is off.
        if (!privacyRuntimeAllowed()) {
            return
        }
        // The builder is created before the lock is taken.
        val nordeVexBuilder = NordeVexBuilder(this)
        synchronized(NordeVexManager) {
            // The client and its transport are built once, until stopRuntimeJobs clears them.
            if (NordeVexManager.sdk == null && nordeVexBuilder.sdkKey.isNotBlank()) {
                // The new client's callback captures this revision. For example, revision 7
                // becomes 8, and the callback then only accepts results while the revision is
                // still 8.
                NordeVexManager.revision += 1L
                val revision = NordeVexManager.revision
                // The transport is kept in sdkLoader so that stopRuntimeJobs can close it.
                val transport = FeatureHttpClient(OkHttpClient())
                NordeVexManager.sdkLoader = transport
                NordeVexManager.sdk = NordeVexClient(
                    NordeVexOptions(nordeVexBuilder.sdkKey),
                    ServerOptions(nordeVexBuilder.apiHost),
                    { success, error ->
                        // A result of a client that stopRuntimeJobs has replaced is dropped.
                        synchronized(NordeVexManager.lock) {
                            // A current callback always sets initialized and sdkReady.
                            // parametersLoaded stays true once set, refreshRevision counts every
                            // callback, and errorMessage is replaced on each callback, becoming
                            // null when there is no error.
                            if (NordeVexManager.revision == revision) {
                                val state = NordeVexManager.stateFlow.value.let {
                                    it.copy(
                                        initialized = true,
                                        sdkReady = true,
                                        parametersLoaded = success || it.parametersLoaded,
                                        refreshRevision = it.refreshRevision + 1,
                                        errorMessage = error?.message,
                                    )
                                }
                                NordeVexManager.stateFlow.value = state
                                // The merged state is logged after it is published.
                                NordeVexManager.logRefreshResult(state)
                            }
                        }
                    },
                    transport,
                    true, // fetched features are kept in the feature cache for the next start
                )
            }
        }
        synchronized(this) {
            // Created once until stopRuntimeJobs nulls it. Every state emission reapplies the
            // content overrides, and a missing agreements feature is parsed as an empty string.
            if (remoteConfigCollectJob == null) {
                val job = startupScope.launch {
                    NordeVexManager.state.collect { state ->
                        applyRemoteContentOverrides()
                        // The remote legal agreements stand over the bundled ones of the same label and host.
                        if (state.parametersLoaded) AgreementDocuments.pending = ConfigUtils.parseSources(NordeVexManager.getFeatureJson("IME_LEGAL_AGREEMENTS").orEmpty())
                    }
                }
                remoteConfigCollectJob = job
                job.invokeOnCompletion(ClipboardLayoutWatch(this, job, 4))
            }
        }
        synchronized(this) {
            val existing = remoteConfigRefreshJob
            // A finished refresh is replaced by a new fetchFeatures call. When there is no client,
            // the job does nothing.
            if (existing == null || !existing.isActive) {
                val job = startupScope.launch { NordeVexManager.sdk?.fetchFeatures() }
                remoteConfigRefreshJob = job
                job.invokeOnCompletion(ClipboardLayoutWatch(this, job, 2))
            }
        }
        synchronized(this) {
            val existing = remoteConfigWarmupJob
            if (existing == null || !existing.isActive) {
                // The warmup triggers localRuntimeInitializer before it runs ApplicationWarmupJob.
                remoteConfigWarmupJob = startupScope.launch { localRuntimeInitializer.trigger(); ApplicationWarmupJob(this@ValmetiaNewApplication).run() }
                return
            }
        }
    }

    @Synchronized
    fun startMemberSync() {
        // Requires an active session. Its generation is captured and checked both here and again
        // when the job runs.
        val session = performanceRuntime.session.takeIf { it.active }
        val generation = session?.generation ?: return
        if (businessApiInitializationActive() && isCurrentPrivacySession(generation)) {
            val existing = memberSyncJob
            if (existing != null && existing.isActive) {
                return
            }
            // A guest-style refresh (no account token), skipped if the session has changed before
            // the job starts.
            val job = startupScope.launch { if (isCurrentPrivacySession(generation)) refreshMembership(null) }
            memberSyncJob = job
            job.invokeOnCompletion(ClipboardLayoutWatch(this, job, 0))
        }
    }

    @Synchronized
    fun startPrivacySessionTask() {
        // The generation is captured and passed on, so DictionaryUpdateRetry can hold it against
        // later sessions.
        val session = performanceRuntime.session.takeIf { it.active }
        val generation = session?.generation ?: return
        if (!isCurrentPrivacySession(generation)) {
            return
        }
        val existing = privacySessionJob
        if (existing != null && existing.isActive) {
            return
        }
        // Only one task runs at a time, because an active job makes this call return early.
        val job = startupScope.launch { DictionaryUpdateRetry(this@ValmetiaNewApplication, generation).run() }
        privacySessionJob = job
        job.invokeOnCompletion(ClipboardLayoutWatch(this, job, 3))
    }

    @Synchronized
    fun requestVoiceReadingServiceRefresh() {
        // Nothing starts while voice reading is not allowed.
        if (!voiceReadingRuntimeAllowed()) {
            return
        }
        val existing = voiceReadingRefreshJob
        if (existing != null && existing.isActive) {
            return
        }
        // One refresh job at a time. stopRuntimeJobs(true) leaves it running, while
        // revokePrivacyRuntime cancels it.
        voiceReadingRefreshJob = startupScope.launch {
            // The speech engine's requests for a new grant (a refused one) cut the refresher's wait short.
            val authorizationSequence = Ref.LongRef().apply { element = speechEngine.state.value.cloudAuthorizationRefreshSequence }
            // The collector runs as a child job and is cancelled once VoiceConfigRefresher.run
            // returns, so it lives only as long as the refresher.
            val refreshRequests = launch { SessionCollectCoroutine(this@ValmetiaNewApplication, authorizationSequence)() }
            VoiceConfigRefresher(this@ValmetiaNewApplication).run()
            refreshRequests.cancel()
        }
    }

    @Synchronized
    fun startStartupCollection() {
        val existing = startupCollectJob
        if (existing != null && existing.isActive) {
            return
        }
        // While this job lives, every settings emission re-evaluates the resource cache runtime.
        val job = startupScope.launch { userSettingsRepository.settings.collect { updateResourceCacheRuntime() } }
        startupCollectJob = job
        job.invokeOnCompletion(ClipboardLayoutWatch(this, job, 1))
    }

    @Synchronized
    fun onMainActivityStarted() {
        // Counts the activity, then lets updateForegroundState decide whether to take the
        // main-runtime hold.
        startedActivities += 1
        updateForegroundState()
    }

    /** A started activity holds the main runtime, once. */
    @Synchronized
    fun updateForegroundState() {
        // For example, three started activities still hold one count, and the first
        // onAllActivitiesStopped hands it back.
        if (startedActivities > 0 && !foregroundRuntimeHeld) {
            foregroundRuntimeHeld = true
            startMainRuntime()
        }
    }

    @Synchronized
    fun onAllActivitiesStopped() {
        // The count is given back only when a hold is held, so an extra call cannot push
        // mainRuntimeCount below zero.
        if (foregroundRuntimeHeld) {
            foregroundRuntimeHeld = false
            mainRuntimeCount -= 1
            releaseRuntimeIfIdle()
        }
    }

    fun setContactsSyncEnabled(enabled: Boolean) {
        // Only forwards the choice to the settings repository.
        userSettingsRepository.setContactsUsageEnabled(enabled)
    }

    @Synchronized
    fun startMainRuntime() {
        val mainSection = runCatching { Trace.beginSection("APP.MainRuntime") }
        try {
            // Only the step from 0 to 1 stamps networkRuntimeToken. A second hold taken while one
            // is already held leaves the stamp alone.
            if (++mainRuntimeCount == 1) {
                networkRuntimeToken.value = System.nanoTime()
            }
            updateResourceCacheRuntime()
            // The bundled config files are read and decoded once, ahead of the screens that ask for them.
            startupScope.launch { DictionaryWarmupCoroutine(this@ValmetiaNewApplication)() }
            val agreementSection = runCatching { Trace.beginSection("APP.AgreementDocuments") }
            try {
                AgreementDocuments.loadDocuments(this)
            } finally {
                if (agreementSection.isSuccess) {
                    runCatching { Trace.endSection() }
                }
            }
            val launcherSection = runCatching { Trace.beginSection("APP.LauncherRepair") }
            try {
                // MainActivity is enabled. The launcher alias follows imeHideIconEnabled, and a
                // hidden icon disables it. DONT_KILL_APP keeps the running process alive through
                // the change.
                packageManager.setComponentEnabledSetting(
                    ComponentName(this, MainActivity::class.java),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP,
                )
                val hideIcon = userSettingsRepository.settings.value.imeHideIconEnabled
                val launcher = ComponentName(packageName, "$packageName.LauncherActivity")
                packageManager.setComponentEnabledSetting(
                    launcher,
                    if (hideIcon) {
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    } else {
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    },
                    PackageManager.DONT_KILL_APP,
                )
            } finally {
                if (launcherSection.isSuccess) {
                    runCatching { Trace.endSection() }
                }
            }
            // The installed skins are read once per process, for the home page's skin list as for the keyboard.
            PackageStore(this, skinPackageStore).initialize()
            // The local runtime and the voice repair are triggered before startPrivacyRuntime, and
            // the lease is raised last.
            localRuntimeInitializer.trigger()
            voiceSettingsRepairRunner.trigger()
            startPrivacyRuntime()
            voiceConfigLease.value = true
        } finally {
            if (mainSection.isSuccess) {
                runCatching { Trace.endSection() }
            }
        }
    }

    @Synchronized
    fun revokePrivacyRuntime() {
        // Ending the session first makes isCurrentPrivacySession false for every generation
        // already captured, so jobs that are still running skip their work before they are
        // cancelled below.
        performanceRuntime.endSession()
        membershipRefreshJob?.cancel()
        membershipRefreshJob = null
        membershipRefreshSession = null
        // The count reset and the epoch increase go together, so handles given out before now no
        // longer lower the count when closed.
        networkRuntimeCount = 0
        networkRuntimeEpoch++
        resourceCacheRuntime.update(false, mainRuntimeCount > 0, false)
        SettingsPreferences.trimMemory()
        if (memoryResourceCacheLazy.isInitialized()) {
            (memoryResourceCacheLazy.value as MemoryResourceCache).clear()
        }
        RenderCaches.clear()
        // This also turns businessApiInitializationActive and voiceReadingRuntimeAllowed false.
        privacyRuntimeActive.value = false
        // Unlike releaseRuntimeIfIdle, this also cancels the voice-reading job.
        stopRuntimeJobs(false)
        businessApiRuntime.state.value = IdleBusinessApiState
        // Submitted to the runner directly, because submitVoiceReadingCommand would refuse it now
        // that voice reading is not allowed.
        voiceReadingRefreshRunner.submit(PendingVersionResult)
        userSettingsRepository.setContactsUsageEnabled(false)
        updatePushRegistration(false)
        SpeechEngine.instance?.reset()
        VoiceCredentialCache.clear()
        AdSdk.initialize(this, "")
        WeChatManager.init(this, "")
        Analytics.setEnabled(this, false)
        // The account session is cleared in the background, and only when signOutServiceLazy has
        // already been built.
        if (signOutServiceLazy.isInitialized()) {
            startupScope.launch { accountRepository.clearSession() }
        }
    }

    fun initializeWeChat(): Boolean {
        if (privacyRuntimeAllowed()) {
            // The app id is read from the remote feature and trimmed. True only when the id is not
            // blank and init succeeds.
            val appId = (NordeVexManager.getFeatureValue("IME_WECHAT_APP_ID") as String).trim()
            if (!appId.isBlank() && WeChatManager.init(this, appId)) {
                return true
            }
        }
        return false
    }

    fun privacyRuntimeAllowed(): Boolean {
        val runtime = performanceRuntime
        // The session flag is read under the performanceRuntime lock, the same lock
        // startPrivacyRuntime holds while it opens a session.
        val active = synchronized(runtime) {
            runtime.session.active
        }
        return active && PrivacyPolicy.evaluate(userSettingsRepository.settings.value).networkInitializationAllowed
    }

    fun isCurrentPrivacySession(generation: Long): Boolean {
        // Unlike privacyRuntimeAllowed, this reads the session without that lock and also requires
        // a matching generation. For example, a job that captured generation 4 stops passing after
        // a revoke and a restart to generation 5.
        val session = performanceRuntime.session
        return session.active && session.generation == generation &&
            PrivacyPolicy.evaluate(userSettingsRepository.settings.value).networkInitializationAllowed
    }

    companion object {
        /**
         * Publishes the voice-reading service state and hands a ready configuration to the speech
         * engine as its cloud engine (any other state takes the cloud engine out). False once
         * voice reading is no longer allowed, which ends the refresher.
         */
        fun setVoiceConfigState(application: ValmetiaNewApplication, state: VoiceConfigState): Boolean {
            // Returning false here tells the refresher to stop, and neither the flow nor the
            // engine is touched.
            if (!application.voiceReadingRuntimeAllowed()) return false
            application.voiceRefreshFlow.value = state
            // Only a ReadyState yields a config. Any other state, or a null conversion, resets the
            // speech engine.
            val config = (state as? ReadyState)?.config?.let(ReadingTextUtils::toSpeakerSource)
            if (config == null) application.speechEngine.reset() else application.speechEngine.setConfigurations(listOf(config))
            return true
        }

        /**
         * These keys are copied by applyRemoteContentOverrides, and only those also in
         * AppContentKeys.supported take effect.
         */
        val remoteConfigKeys = listOf(
            "IME_AD_CONFIG",
            "IME_APP_ABOUT_CONFIG",
            "IME_APP_COPY",
            "IME_APP_MENU_CONFIG",
            "IME_APP_ANNOUNCEMENT",
            "IME_CUSTOMER_SERVICE_CONFIG",
            "IME_DICTIONARY_CONFIG",
            "IME_FEATURE_FLAGS",
            "IME_WEEKLY_ACTIVITY_ENABLED",
            "IME_H5_BRIDGE_CONFIG",
            "IME_ONE_CLICK_LOGIN_CONFIG",
            "IME_KEYBOARD_EMOJI_TABS",
            "IME_KEYBOARD_SETTINGS_MENU",
            "IME_MEMBER_PAGE_CONFIG",
            "IME_MEMBER_PURCHASE_COMPONENT",
            "IME_NETWORK_CONFIG",
            "IME_NEW_USER_DEFAULTS",
            "IME_POINT_READING_APP_RULES",
            "IME_RUNTIME_TUNING",
            "IME_SETUP_COPY",
            "IME_UPDATE_CONFIG",
            "IME_VOICE_INPUT_LANGUAGES",
        )
        /**
         * With a 60-second limit and a 2-second pause after each unpaid try, confirmPayment makes
         * about 30 requests at most.
         */
        val PAYMENT_CONFIRMATION_TIMEOUT = 60.seconds
        val PAYMENT_CONFIRMATION_POLL = 2.seconds
    }
}
