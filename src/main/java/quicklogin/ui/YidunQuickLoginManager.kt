/*
 * Drives NetEase QuickLogin one-click login as a singleton. configure creates or tears down the
 * SDK instance. prefetchReadiness runs at most one tracked prefetch and hands callers a Deferred.
 * login records an attempt, waits for readiness, then opens the SDK page through startOnePass.
 * Every completion path checks an id against tokenCache under its lock before touching
 * preLoginRequest or prefetchRequest, so callbacks from superseded attempts are dropped. login and
 * configure require the main thread, and the coroutines run on Dispatchers.Main.immediate.
 */
package quicklogin.ui

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Looper
import com.netease.nis.quicklogin.QuickLogin
import com.netease.nis.quicklogin.helper.UnifyUiConfig
import feature.mine.ui.ScreenLayout
import java.util.Locale
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object YidunQuickLoginManager {
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private var enabled = false

    private var businessId = ""

    private var privacyAllowed = false

    internal var appContext: Context? = null

    private var quickLogin: QuickLogin? = null

    /**
     * Holds the current loginId and prefetchId and issues new ids; completions only count when
     * their id matches the id stored here.
     */
    private val tokenCache = LoginAttemptIds()

    /**
     * startOnePass binds owner and state to the SDK and attempt id; applyUiConfig acts only while
     * that binding still matches.
     */
    private val uiConfigCache = UiConfigClaim()

    private var prefetchRequest: PrefetchFlight? = null

    /**
     * The one live login attempt; its id must equal tokenCache.loginId for completeWithResult to
     * deliver a result.
     */
    internal var preLoginRequest: LaunchAttempt? = null

    /**
     * The coroutine of the current login, either the readiness wait or the retry wait; it is
     * cancelled on completion or teardown.
     */
    internal var timeoutJob: Job? = null

    /**
     * Keeps the replaced attempt id and the deferred that the retry coroutine in finishLogin
     * awaits.
     */
    internal var pendingLogin: PendingRetry? = null

    /**
     * Retries the login once with a fresh id when the pre-login result has expired;
     * otherwise finishes the attempt with [fallbackResult].
     */
    fun finishLogin(
        codeId: Long,
        fallbackResult: QuickLoginUnavailable,
    ) {
        val attempt = preLoginRequest?.takeIf { it.id == codeId }
        val finishAndDisposeClose = quickLogin
        // The fallback is delivered when the attempt is stale, the SDK is gone, the attempt allows
        // no retry, or the pre-login result is still valid.
        if (attempt == null || finishAndDisposeClose == null || !attempt.retryAvailable || finishAndDisposeClose.isPreLoginValid()) {
            completeWithResult(codeId, fallbackResult)
            return
        }
        // The retry id replaces loginId under the lock; if loginId no longer equals codeId,
        // another path has finished this attempt and nothing happens.
        val retryId =
            synchronized(tokenCache) {
                if (tokenCache.loginId != codeId) return@synchronized null
                val retryCodeId = tokenCache.nextId()
                tokenCache.loginId = retryCodeId
                retryCodeId
            } ?: return
        val retryPending = CompletableDeferred<Unit>()
        // The new attempt keeps the old callback, activity, presentation and options; its last
        // argument is false where login passes true.
        preLoginRequest =
            LaunchAttempt(
                retryId,
                attempt.callback,
                attempt.activity,
                attempt.presentation,
                attempt.uiOptions,
                false,
            )
        pendingLogin = PendingRetry(codeId, retryPending)
        runCatching { finishAndDisposeClose.quitActivity() }
            .onFailure {
                pendingLogin = null
                // At this point loginId already holds retryId, so completing with codeId would be
                // ignored.
                completeWithResult(retryId, fallbackResult)
                return
            }
        timeoutJob?.cancel()
        // Waits until retryPending completes, then reopens the page only if the retry is still the
        // current attempt.
        timeoutJob =
            scope.launch {
                retryPending.await()
                val retryAttempt = preLoginRequest?.takeIf { it.id == retryId }
                if (retryAttempt != null) {
                    startOnePass(finishAndDisposeClose, retryAttempt)
                } else {
                    completeWithResult(retryId, fallbackResult)
                }
            }
    }

    /**
     * Starts a one-click login from [activity] with the agreements of [uiOptions]. [callback] gets the attempt's
     * one result: the credential, or why one-click login is unavailable (a newer attempt ends an older one).
     */
    internal fun login(
        activity: Activity,
        uiOptions: UiOptions,
        callback: (YidunQuickLoginResult) -> Unit,
    ) {
        checkMainThread()
        // With no SDK instance the callback gets SDK_ERROR at once and no attempt is recorded.
        val currentQuickLogin = quickLogin ?: return callback(QuickLoginUnavailable(ImeInputState.SDK_ERROR))
        // A previous attempt is finished with CANCELLED, so each attempt's callback still receives
        // exactly one result.
        preLoginRequest?.let { completeWithResult(it.id, QuickLoginUnavailable(ImeInputState.CANCELLED)) }
        val id = synchronized(tokenCache) { tokenCache.nextId().also { tokenCache.loginId = it } }
        val attempt = LaunchAttempt(id, callback, activity, ScreenLayout.FULL_SCREEN, uiOptions, true)
        preLoginRequest = attempt
        timeoutJob =
            scope.launch {
                val readiness = fetchResultCoroutine()
                // After the suspension a newer login or configure may have replaced this attempt;
                // in that case the result is dropped.
                if (preLoginRequest?.id != id) return@launch
                timeoutJob = null
                if (readiness.isReady) {
                    startOnePass(currentQuickLogin, attempt)
                } else {
                    completeWithResult(id, QuickLoginUnavailable(readiness.unavailableReason ?: ImeInputState.NOT_READY, readiness.sdkCode))
                }
            }
    }

    fun runOnMainThread(function: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            function()
            return
        }
        // Off the main thread the function is posted to the main-dispatcher scope instead of
        // running inline.
        scope.launch { function() }
    }

    fun configure(
        context: Context,
        businessId: String,
        enabled: Boolean,
        privacyAllowed: Boolean,
    ): YidunQuickLoginReadiness {
        checkMainThread()
        val applicationContext = context.applicationContext
        val normalizedBusinessId = businessId.trim()
        // A change of enabled, business id or application context triggers a full teardown;
        // privacyAllowed alone is only reapplied to the SDK further down.
        if (this.enabled != enabled || this.businessId != normalizedBusinessId || appContext !== applicationContext) {
            val operationContext = appContext ?: applicationContext
            val reason = ImeInputState.CONFIGURATION_CHANGED
            val unavailable = QuickLoginUnavailable(reason)
            // Clearing loginId makes completeWithResult reject any id still in flight.
            synchronized(tokenCache) {
                tokenCache.prefetchId = null
                tokenCache.loginId = null
                tokenCache.nextId()
            }
            val oldPrefetch = prefetchRequest
            prefetchRequest = null
            oldPrefetch?.timeoutJob?.cancel()
            // A caller waiting on the old prefetch receives not-ready with CONFIGURATION_CHANGED.
            oldPrefetch?.result?.complete(
                YidunQuickLoginReadiness(
                    false,
                    reason,
                ),
            )
            val oldPreLogin = preLoginRequest
            preLoginRequest = null
            timeoutJob?.cancel()
            timeoutJob = null
            pendingLogin = null
            runCatching { quickLogin?.quitActivity() }
            runCatching { quickLogin?.clearScripCache(operationContext) }
            // The callback is invoked directly because loginId is already null, and
            // completeWithResult would drop the result.
            oldPreLogin?.callback?.invoke(unavailable)
            quickLogin = null
        }
        appContext = applicationContext
        this.enabled = enabled
        this.businessId = normalizedBusinessId
        this.privacyAllowed = privacyAllowed
        if (!enabled) {
            return YidunQuickLoginReadiness(
                false,
                ImeInputState.DISABLED,
            )
        }
        if (normalizedBusinessId.isEmpty()) {
            return YidunQuickLoginReadiness(
                false,
                ImeInputState.MISSING_BUSINESS_ID,
            )
        }
        // The instance is reused, or created and initialised with the trimmed id; for example, "
        // abc " becomes "abc". An initialisation failure yields SDK_ERROR without storing an
        // instance.
        val quickLogin =
            this.quickLogin ?: runCatching {
                QuickLogin.getInstance().also { quickLogin ->
                    quickLogin.init(applicationContext, normalizedBusinessId)
                    quickLogin.setAllowedUploadInfo(false)
                    quickLogin.setDebugMode(false)
                    quickLogin.setPrefetchNumberTotalTimeout(3)
                }
            }.getOrNull()?.also { this.quickLogin = it }
                ?: return YidunQuickLoginReadiness(
                    false,
                    ImeInputState.SDK_ERROR,
                )
        runCatching { quickLogin.setPrivacyState(privacyAllowed) }
        // Reports READY only when the SDK already holds a valid pre-login result; otherwise it
        // reports NOT_READY.
        return if (quickLogin.isPreLoginValid()) {
            YidunQuickLoginReadiness.READY
        } else {
            YidunQuickLoginReadiness(
                false,
                ImeInputState.NOT_READY,
            )
        }
    }

    fun completeWithResult(
        codeId: Long,
        result: YidunQuickLoginResult,
    ) {
        // Clearing loginId under the lock makes a second completion with the same id return here.
        synchronized(tokenCache) {
            if (tokenCache.loginId != codeId) return
            tokenCache.loginId = null
        }
        val attempt = preLoginRequest ?: return
        if (attempt.id != codeId) return
        preLoginRequest = null
        timeoutJob?.cancel()
        timeoutJob = null
        pendingLogin = null
        // The SDK page is closed before the callback runs, and failures are ignored.
        runCatching { quickLogin?.quitActivity() }
        attempt.callback(result)
    }

    fun completePrefetch(
        codeId: Long,
        result: YidunQuickLoginReadiness,
    ) {
        // Only the matching tracked prefetch completes its Deferred; the watchdog and the listener
        // race, and whichever arrives first wins.
        if (!tokenCache.clearPrefetch(codeId)) return
        val request = prefetchRequest ?: return
        if (request.id != codeId) return
        prefetchRequest = null
        request.timeoutJob?.cancel()
        request.result.complete(result)
    }

    /**
     * Any exception while reading validity counts as not valid.
     */
    private fun QuickLogin.isPreLoginValid(): Boolean = runCatching { isPreLoginResultValid }.getOrDefault(false)

    fun isHttpUrl(url: String): Boolean {
        val scheme =
            Uri
                .parse(url.trim())
                .scheme
                ?.lowercase(Locale.ROOT)
        return scheme == "https" || scheme == "http"
    }

    fun applyUiConfig(
        loginSdkConfig: QuickLogin,
        codeBundle: Long,
        snapshot: Context,
    ) {
        // The binding is checked once before building the default config and again under the lock;
        // the binding is then cleared, so it is applied once per binding.
        if (!uiConfigCache.localScope(loginSdkConfig, codeBundle)) return
        val cfg = runCatching { UnifyUiConfig.Builder().build(snapshot.applicationContext) }.getOrNull() ?: return
        synchronized(uiConfigCache) {
            if (!uiConfigCache.localScope(loginSdkConfig, codeBundle)) return
            uiConfigCache.owner = null
            uiConfigCache.state = null
        }
        runCatching { loginSdkConfig.setUnifyUiConfig(cfg) }
        runCatching {
            val uiConfigHolder = x1.b.a
            uiConfigHolder.d = cfg
            uiConfigHolder.b_3 = ""
        }
    }

    private fun checkMainThread() {
        check(Looper.myLooper() == Looper.getMainLooper()) {
            "YidunQuickLoginManager must be called on the main thread"
        }
    }

    /**
     * Disabled, missing-id and missing-SDK states return an already-completed Deferred without
     * calling the SDK.
     */
    fun prefetchReadiness(): Deferred<YidunQuickLoginReadiness> {
        val preflight =
            when {
                !enabled -> {
                    YidunQuickLoginReadiness(
                        false,
                        ImeInputState.DISABLED,
                    )
                }

                businessId.isEmpty() -> {
                    YidunQuickLoginReadiness(
                        false,
                        ImeInputState.MISSING_BUSINESS_ID,
                    )
                }

                quickLogin == null -> {
                    YidunQuickLoginReadiness(
                        false,
                        ImeInputState.SDK_ERROR,
                    )
                }

                else -> {
                    null
                }
            }
        if (preflight != null) {
            return CompletableDeferred<YidunQuickLoginReadiness>().apply { complete(preflight) }
        }
        val currentQuickLogin =
            quickLogin ?: return CompletableDeferred<YidunQuickLoginReadiness>().apply {
                complete(
                    YidunQuickLoginReadiness(
                        false,
                        ImeInputState.SDK_ERROR,
                    ),
                )
            }
        if (currentQuickLogin.isPreLoginValid()) {
            return CompletableDeferred<YidunQuickLoginReadiness>().apply { complete(YidunQuickLoginReadiness.READY) }
        }
        // Under the lock a caller either joins the tracked prefetch id or reserves a new one.
        val requestState =
            synchronized(tokenCache) {
                val existing = tokenCache.prefetchId
                if (existing != null) {
                    return@synchronized PrefetchInFlight(existing)
                }
                val newId = tokenCache.nextId()
                tokenCache.prefetchId = newId
                PrefetchStarted(newId)
            }
        return when (requestState) {
            is PrefetchInFlight -> {
                // Callers that join share the same Deferred; an id without a matching request is
                // cleared, and the call starts over.
                prefetchRequest?.takeIf { it.id == requestState.id }?.let { return it.result }
                // The tracked id has no live request; drop it and start over.
                tokenCache.clearPrefetch(requestState.id)
                prefetchReadiness()
            }
            is PrefetchStarted -> {
                val id = requestState.id
                val b = CompletableDeferred<YidunQuickLoginReadiness>()
                val item = PrefetchFlight(id, b)
                prefetchRequest = item
                // This 3-second watchdog completes with PREFETCH_FAILED if the listener has not
                // answered first.
                item.timeoutJob =
                    scope.launch {
                        delay(3_000)
                        completePrefetch(id, YidunQuickLoginReadiness(false, ImeInputState.PREFETCH_FAILED))
                    }
                runCatching {
                    currentQuickLogin.setPrefetchNumberTotalTimeout(3)
                    // PrefetchListener carries the id so that its completion is matched against
                    // this request.
                    currentQuickLogin.prefetchMobileNumber(PrefetchListener(id))
                }.onFailure {
                    completePrefetch(id, YidunQuickLoginReadiness(false, ImeInputState.PREFETCH_FAILED))
                }
                b
            }
        }
    }

    internal fun startOnePass(
        currentQuickLogin: QuickLogin,
        attempt: LaunchAttempt,
    ) {
        // Throws outside runCatching when configure has never stored a context.
        val currentContext = requireNotNull(appContext)
        val startResult =
            runCatching {
                val config =
                    UnifyUiConfigFactory.buildUnifyUiConfig(
                        activity = attempt.activity,
                        presentation = attempt.presentation,
                        uiOptions = attempt.uiOptions,
                        autoFinish = privacyAllowed,
                        onSmsVerifyListener = QuickLoginUiAction(this, attempt, 1),
                        onLoginClicked = QuickLoginUiAction(this, attempt, 0),
                        onDismissAction = QuickLoginPageCallbacks(this, attempt),
                    )
                // The binding is recorded before setUnifyUiConfig, so applyUiConfig can tell
                // whether it still belongs to this attempt.
                synchronized(uiConfigCache) {
                    uiConfigCache.owner = currentQuickLogin
                    uiConfigCache.state = attempt.id
                }
                currentQuickLogin.setUnifyUiConfig(config)
                currentQuickLogin.setPrivacyState(privacyAllowed)
                currentQuickLogin.onePass(OnePassListener(attempt.id))
            }
        // On any start failure a default UI config is applied and the attempt ends with SDK_ERROR.
        if (startResult.exceptionOrNull() != null) {
            applyUiConfig(currentQuickLogin, attempt.id, currentContext)
            completeWithResult(attempt.id, QuickLoginUnavailable(ImeInputState.SDK_ERROR))
        }
    }
}
