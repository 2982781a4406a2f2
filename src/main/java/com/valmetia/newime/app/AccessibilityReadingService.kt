package com.valmetia.newime.app

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.app.KeyguardManager
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import androidx.core.content.ContextCompat
import java.io.FileDescriptor
import java.io.PrintWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import policy.PointReadingPolicy
import routing.TouchRouting
import app.config2.PointReadingAppRulesConfig
import app.settings.backup.SettingsRepository
import app.ui3.AccessibilityReadingHitResult
import app.ui3.AccessibilityReadingSnapshot
import app.ui3.ControllerState
import app.ui3.ErrorCode
import app.ui3.ImeState
import app.ui3.PointReadingEvent
import app.ui3.ScreenStateReceiver
import app.ui3.SessionController
import app.ui3.TouchExplorationController
import app.ui3.TouchInteractionCallback
import speech.BridgeMessage
import speech.FeedbackType
import speech.SpeechController
import speech.SpeechIntent
import wechat.WeChatNodeExtractor

/**
 * 远读服务：把手势或系统无障碍事件最终收敛到同一套发音和取消逻辑。
 */
abstract class AccessibilityReadingService : AccessibilityService() {

    lateinit var speechCoordinator: SpeechController
    lateinit var userSettingsRepository: SettingsRepository
    /** The per-app rules (the remote config's IME_POINT_READING_APP_RULES). */
    lateinit var pointReadingAppRulesRepository: Flow<PointReadingAppRulesConfig>
    private lateinit var spokenFeedbackDetector: SpokenFeedbackDetector

    private val pointReadingSubmissionGuard = PointReadingRepeatGuard()
    /**
     * SupervisorJob keeps one failing collector or reading job from cancelling the others.
     * Main.immediate keeps all field access on the main thread, where accessibility callbacks
     * arrive.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Lazy so the lookup happens after the service context is attached. The !! throws if the
     * service is unavailable.
     */
    private val keyguardManager = lazy { getSystemService(KeyguardManager::class.java)!! }
    private var pointReadingCapable: Boolean = true
    private var pointReadingAppRulesConfig: PointReadingAppRulesConfig = PointReadingAppRulesConfig()
    private val vivoV2279aCompatibilityMode =
        Build.MANUFACTURER.equals("vivo", ignoreCase = true) &&
            Build.MODEL.equals("V2279A", ignoreCase = true) &&
            Build.VERSION.SDK_INT == 33
    private val pointReadingBroadcastReceiver = ScreenStateReceiver(this)

    private var readingJob: Job? = null
    private var currentEventJob: Job? = null
    /**
     * True while a pending currentEventJob holds an authoritative snapshot.
     */
    private var currentEventJobDisableViewIdResourceName: Boolean = false
    private var generationId: Long = 0L
    private var screenStateReceiverEnabled: Boolean = false
    internal var screenOff: Boolean = false
    private var serviceConnected: Boolean = false
    private var accessibilityTouchSession: TouchExplorationController? = null
    private var touchSessionCompatibilityFailed: Boolean = false
    private var passthroughCompatibilityFailed: Boolean = false
    private var pointReadingActive: Boolean = false
    private var compatibilityEventCount = 0L
    private var pointReadingSubmittedCount = 0L
    private var abandonedPointReadingCount = 0L
    private var lastPointReadingRouteResult: ErrorCode? = null
    private var lastClickEventTextLength: Int = 0
    private var sourceTextLength: Int = 0
    private var bridgeAccepted: BridgeMessage? = null
    private var pendingReadingRequest: Boolean = false
    private var currentSession: SessionController? = null
    private var currentForegroundPackage: String? = null

    /**
     * Recomputed on every read from the current settings, keyguard and power state. It is false
     * until the service is connected.
     */
    private val pointReadingAvailability: Boolean
        get() {
            if (!serviceConnected) return false
            val settings = userSettingsRepository.settings.value
            if (!settings.isPrivacyAgreementAcceptedCurrent || !settings.pointReadingConsentAccepted) return false
            if (!settings.pointReadingEnabled) return false
            return PointReadingPolicy.isEligible(
                Build.VERSION.SDK_INT,
                settings.isPrivacyAgreementAcceptedCurrent,
                settings.pointReadingConsentAccepted,
                settings.pointReadingEnabled,
                spokenFeedbackDetector.otherSpokenFeedback.value,
                keyguardManager.value.isKeyguardLocked,
                pointReadingCapable,
                !screenOff && getSystemService(PowerManager::class.java)!!.isInteractive,
            )
        }

    /** Looks up the first non-blank text among the parent's children with the given view ids. */
    private fun findTextByViewIds(node: AccessibilityNodeInfo, viewIds: List<String>): String? {
        // For an empty list the parent is never fetched.
        if (viewIds.isEmpty()) return null
        val parent = runCatching { node.parent }.getOrNull() ?: return null
        try {
            for (viewId in viewIds) {
                // A lookup that throws counts as no match, and the next id is tried.
                val matches = runCatching { parent.findAccessibilityNodeInfosByViewId(viewId) }
                    .getOrDefault(emptyList())
                val text = try {
                    matches.firstNotNullOfOrNull { match ->
                        match.text?.toString()?.takeIf { it.isNotBlank() }
                    }
                } finally {
                    // Every returned node is recycled, including those after the first match and
                    // when reading text throws.
                    for (match in matches) {
                        match.recycle()
                    }
                }
                // Ids are tried in list order, and the first id with a non-blank match wins.
                if (text != null) return text
            }
            return null
        } finally {
            parent.recycle()
        }
    }

    /** Drops the touch exploration request flag; disables the service when that fails. */
    private fun releaseTouchExplorationMode(): Boolean {
        // setServiceInfo is called only when the flag is actually set. On failure the service
        // disables itself. The return value is true when the flag is clear afterwards.
        val result = runCatching {
            val serviceInfo = serviceInfo
            val flags = serviceInfo.flags
            val cleared = flags and AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE.inv()
            if (flags != cleared) {
                serviceInfo.flags = cleared
                setServiceInfo(serviceInfo)
            }
        }
        val failed = result.isFailure
        if (failed) {
            disableSelf()
        }
        return !failed
    }

    private fun createTouchSession(): TouchExplorationController = TouchExplorationController(
        this,
        { active -> pointReadingActive = active },
        { packageName -> isPackageAllowed(packageName) },
        { pointReadingAvailability },
        ::submitPointReading,
        ::logPointReadingHit,
        { _ -> stopPointReading() },
        {
            touchSessionCompatibilityFailed = true
            refreshReadPointState(null)
        },
    )

    private fun logPointReadingHit(hit: AccessibilityReadingHitResult) {
        lastPointReadingRouteResult = if (hit.snapshot != null) ErrorCode.TEXT_AVAILABLE else ErrorCode.ABANDONED
    }

    /**
     * Below SDK 33 the route is always CLICK. On the vivoV2279aCompatibilityMode device, TOUCH is
     * never chosen, and PASSTHROUGH is used only for com.tencent.mm. The failure flags are only
     * ever set to true here, so after a failure this instance stays on CLICK.
     */
    private fun resolveTargetMode(): PointReadingRoute {
        val sdkInt = Build.VERSION.SDK_INT
        val foregroundPackage = currentForegroundPackage
        if (sdkInt < 33) return PointReadingRoute.CLICK
        if (vivoV2279aCompatibilityMode) {
            return if (foregroundPackage == "com.tencent.mm" && !passthroughCompatibilityFailed) {
                PointReadingRoute.PASSTHROUGH
            } else {
                PointReadingRoute.CLICK
            }
        }
        if (touchSessionCompatibilityFailed) return PointReadingRoute.CLICK
        return PointReadingRoute.TOUCH
    }

    /**
     * Null and blank packages are rejected. Every unlisted package shares the "other" key, so
     * disabling "other" blocks all of them at once.
     */
    internal fun isPackageAllowed(packageName: String?): Boolean {
        val disabledApps = userSettingsRepository.settings.value.disabledPointReadingAppIds
        if (packageName.isNullOrBlank()) return false
        val platformKey = when (packageName) {
            "com.tencent.mm" -> "wechat"
            "com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite" -> "douyin"
            "com.kuaishou.nebula", "com.smile.gifmaker" -> "kuaishou"
            "com.ss.android.article.news", "com.ss.android.article.lite" -> "toutiao"
            else -> "other"
        }
        return !disabledApps.contains(platformKey)
    }

    internal fun refreshReadPointState(nextPackageName: String?) {
        // Settings collectors start in onCreate, before connection, and are ignored here until
        // onServiceConnected.
        if (!serviceConnected) return
        val settings = userSettingsRepository.settings.value
        if (!(settings.isPrivacyAgreementAcceptedCurrent && settings.pointReadingConsentAccepted) ||
            !settings.pointReadingEnabled
        ) {
            disableServiceFlags(stopPassthroughSession = false)
            return
        }
        val sdkInt = Build.VERSION.SDK_INT
        val environmentAllowed = PointReadingPolicy.isEligible(
            sdkInt,
            settings.isPrivacyAgreementAcceptedCurrent,
            settings.pointReadingConsentAccepted,
            settings.pointReadingEnabled,
            spokenFeedbackDetector.isOtherSpokenFeedbackEnabled(),
            keyguardManager.value.isKeyguardLocked,
            pointReadingCapable,
            !screenOff && getSystemService(PowerManager::class.java)!!.isInteractive,
        )
        if (!environmentAllowed) {
            disableServiceFlags(stopPassthroughSession = false)
            return
        }

        // Below SDK 33 only the disable paths above apply, and clicks are handled entirely in
        // onAccessibilityEvent.
        if (sdkInt >= 33) {
            val rootWindow = runCatching { rootInActiveWindow }.getOrNull()
            var rootPackage: String? = null
            if (rootWindow != null) {
                try {
                    // refresh() returns false for a stale node. A stale root is treated as having
                    // no package.
                    val currentRootWindow = rootWindow.takeIf { it.refresh() }
                    rootPackage = currentRootWindow?.packageName?.toString()?.takeIf { it.isNotBlank() }
                } catch (_: RuntimeException) {
                    rootPackage = null
                } finally {
                    rootWindow.recycle()
                }
            }
            // Root window wins, then the event's package, then the last package while passthrough is active.
            currentForegroundPackage = rootPackage?.takeIf { it.isNotBlank() }
                ?: nextPackageName?.takeIf { it.isNotBlank() }
                ?: currentForegroundPackage?.takeIf { currentSession?.isActive == true }

            if (!isPackageAllowed(currentForegroundPackage)) {
                disableServiceFlags(stopPassthroughSession = false)
                return
            }

            when (resolveTargetMode()) {
                PointReadingRoute.CLICK -> {
                    currentSession?.stop()
                    // In CLICK mode reading works from click events, so it counts as active
                    // whenever the touch exploration flag could be cleared.
                    pointReadingActive = releaseTouchExplorationMode()
                }
                PointReadingRoute.PASSTHROUGH -> {
                    val passthroughSession = currentSession ?: SessionController(
                        scope,
                        { pointReadingAvailability },
                        { currentForegroundPackage },
                        { requested -> pendingReadingRequest = requested },
                        { stopPointReading() },
                        {
                            // Marking passthrough as failed makes the following refresh resolve to
                            // CLICK.
                            passthroughCompatibilityFailed = true
                            refreshReadPointState(null)
                        },
                        { _ -> pointReadingActive = currentSession?.isActive == true },
                        { pointReadingActive = false },
                        ::disableSelf,
                        { stopPointReading() },
                    ).also { currentSession = it }
                    if (!passthroughSession.isActive) {
                        if (!passthroughSession.failed && passthroughSession.condition()) {
                            val active = passthroughSession.isActive
                            val stateListener = passthroughSession.stateListener
                            if (active) {
                                passthroughSession.reset()
                                if (passthroughSession.isActive) {
                                    stateListener(passthroughSession.state)
                                }
                            } else {
                                // Each preparation attempt is counted, and dump reports the count
                                // as passthroughPreparations. PREPARING is published before
                                // preparation starts, so listeners never see a running preparation
                                // without that state.
                                passthroughSession.retryCount++
                                passthroughSession.pendingJob?.cancel()
                                passthroughSession.state = ImeState.PREPARING
                                stateListener(ImeState.PREPARING)
                                try {
                                    passthroughSession.beforePrepare()
                                    passthroughSession.onRequested(true)
                                    passthroughSession.prepareJob = passthroughSession.scope.launch {
                                        passthroughSession.runPreparation()
                                    }
                                } catch (_: RuntimeException) {
                                    passthroughSession.abort()
                                }
                            }
                        }
                    } else {
                        passthroughSession.reset()
                    }
                }
                PointReadingRoute.TOUCH -> {
                    val foregroundPackage = currentForegroundPackage
                    // For an unsupported foreground package the touch session is stopped and the
                    // exploration flag dropped, so that app keeps normal touch handling.
                    if (!TouchRouting.supportsPackage(foregroundPackage, packageName)) {
                        accessibilityTouchSession?.stopIfActive()
                        pointReadingActive = false
                        releaseTouchExplorationMode()
                        return
                    }
                    var interactiveSession = accessibilityTouchSession
                    if (interactiveSession == null) {
                        // A construction failure sends later refreshes to CLICK. In this pass the
                        // null session falls through to releasing touch exploration.
                        val created = runCatching { createTouchSession() }
                        if (created.exceptionOrNull() != null) {
                            touchSessionCompatibilityFailed = true
                        }
                        interactiveSession = created.getOrNull()
                        if (interactiveSession != null) {
                            accessibilityTouchSession = interactiveSession
                        }
                    }
                    if (interactiveSession == null) {
                        pointReadingActive = releaseTouchExplorationMode()
                    } else if (!interactiveSession.isRunning) {
                        pointReadingActive = false
                        val service = interactiveSession.service
                        if (!interactiveSession.isRunning) {
                            try {
                                // Reset the session state and wait for touch exploration to come up.
                                val state = interactiveSession.stateHolder
                                val uptimeMillis = SystemClock.uptimeMillis()
                                state.value = ControllerState.INACTIVE
                                state.startDeadline = null
                                state.extra = null
                                state.pendingTouch = null
                                state.gestureEndDeadline = null
                                // Long.MIN_VALUE makes the first TYPE_TOUCH_INTERACTION_START
                                // event count as newer than the last gesture start.
                                state.lastGestureStartTime = Long.MIN_VALUE
                                state.value = ControllerState.STARTING
                                // The start deadline is one second after the reset. An uptime of
                                // 50_000 gives a deadline of 51_000.
                                state.startDeadline = uptimeMillis + 1000
                                val generation = ++interactiveSession.generation
                                interactiveSession.callback = TouchInteractionCallback(generation, interactiveSession)
                                // The touch exploration flag is requested only when
                                // refreshTouchMode(false) succeeds. Otherwise the session stays in
                                // STARTING with the deadline set.
                                if (interactiveSession.refreshTouchMode(false)) {
                                    val serviceInfo = service.serviceInfo
                                    serviceInfo.flags = serviceInfo.flags or
                                        AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE
                                    service.serviceInfo = serviceInfo
                                    interactiveSession.handler.postDelayed(interactiveSession.startTimeoutRunnable, 100L)
                                    interactiveSession.updateTimeouts()
                                }
                            } catch (_: RuntimeException) {
                                interactiveSession.stopIfActive()
                                interactiveSession.onFailure()
                            }
                        }
                    } else {
                        interactiveSession.refreshTouchMode(false)
                    }
                }
            }
        }
    }

    internal fun submitPointReading(snapshot: AccessibilityReadingSnapshot) {
        if (!pointReadingAvailability) return
        if (!isSnapshotEligible(snapshot, packageName)) return
        if (!isPackageAllowed(snapshot.packageName)) return
        val text = preferredSpokenText(snapshot) ?: return
        val guard = pointReadingSubmissionGuard
        var key: String? = fingerprint(snapshot, text)
        // A negative clock reading is clamped to 0.
        var now = guard.clock()
        if (now < 0L) {
            now = 0L
        }
        // The repeat window counts from the last submission that was let through, because a
        // dropped repeat does not update lastAt. With taps of one fingerprint at 0, 300 and 600
        // ms, the first and third are spoken and the second is dropped. A clock that steps
        // backwards gives an elapsed time of 0, so a repeat is still dropped.
        val elapsed = if (now >= guard.lastAt) now - guard.lastAt else 0L
        // The same fingerprint within 500 ms is dropped.
        if (key == guard.lastKey && elapsed < 500L) {
            key = null
        } else {
            guard.lastKey = key
            guard.lastAt = now
        }
        if (key != null) {
            val result = speechCoordinator.request(SpeechIntent(FeedbackType.POINT_READING, text, key), null)
            // The bridge result is kept for dump. Only ACCEPTED and QUEUED count as submitted.
            bridgeAccepted = result
            if (result == BridgeMessage.ACCEPTED || result == BridgeMessage.QUEUED) {
                pointReadingSubmittedCount++
            }
        }
    }

    /**
     * Cancels both click paths and any queued point-reading speech. Clearing the flag keeps a
     * cancelled job from blocking later clicks.
     */
    internal fun stopPointReading() {
        readingJob?.cancel()
        readingJob = null
        currentEventJob?.cancel()
        currentEventJob = null
        currentEventJobDisableViewIdResourceName = false
        speechCoordinator.cancel(FeedbackType.POINT_READING, null)
    }

    /**
     * True stops the touch session and clears the touch exploration flag. False only asks the
     * session to go idle, and disables it when that request is refused.
     */
    internal fun disableServiceFlags(stopPassthroughSession: Boolean) {
        // Forgetting the foreground package makes the next refresh find it again from the root
        // window or an event.
        currentForegroundPackage = null
        pendingReadingRequest = false
        currentSession?.stop()
        pointReadingActive = false
        if (Build.VERSION.SDK_INT >= 33) {
            val session = accessibilityTouchSession
            if (stopPassthroughSession) {
                session?.stopIfActive()
            } else if (session != null && !session.requestIdle()) {
                session.disableService()
            }
        }
        if (stopPassthroughSession) {
            releaseTouchExplorationMode()
        }
        stopPointReading()
    }

    internal fun setScreenStateListeningEnabled(enabled: Boolean) {
        if (enabled) {
            spokenFeedbackDetector.start()
            if (screenStateReceiverEnabled) return
            // Broadcasts report only later changes, so the current power state seeds screenOff.
            screenOff = !getSystemService(PowerManager::class.java)!!.isInteractive
            val regResult = runCatching {
                val filter = IntentFilter(Intent.ACTION_SCREEN_OFF).apply {
                    addAction(Intent.ACTION_SCREEN_ON)
                    addAction(Intent.ACTION_USER_PRESENT)
                }
                ContextCompat.registerReceiver(
                    this,
                    pointReadingBroadcastReceiver,
                    filter,
                    ContextCompat.RECEIVER_NOT_EXPORTED,
                )
                true
            }
            // A failed registration leaves the flag false, so the next enable retries it.
            screenStateReceiverEnabled = regResult.getOrDefault(false)
        } else {
            spokenFeedbackDetector.stop()
            if (!screenStateReceiverEnabled) return
            // Unregister failures are ignored, and the flag is cleared regardless.
            try {
                unregisterReceiver(pointReadingBroadcastReceiver)
            } catch (_: Throwable) {
            }
            screenStateReceiverEnabled = false
        }
    }

    override fun onCreate() {
        super.onCreate()
        spokenFeedbackDetector = SpokenFeedbackDetector(this) { disableServiceFlags(stopPassthroughSession = false) }
        scope.launch {
            userSettingsRepository.settings.collect { settings ->
                setScreenStateListeningEnabled(settings.pointReadingEnabled)
                refreshReadPointState(null)
            }
        }
        scope.launch {
            spokenFeedbackDetector.otherSpokenFeedback.collect { refreshReadPointState(null) }
        }
        scope.launch {
            // The rules are only stored here and are read when a click arrives.
            pointReadingAppRulesRepository.collect { pointReadingAppRulesConfig = it }
        }
        scope.launch {
            speechCoordinator.available.collect { available ->
                pointReadingCapable = available
                refreshReadPointState(null)
            }
        }
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (event == null) return
        val eventType = event.eventType
        if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED ||
            eventType == AccessibilityEvent.TYPE_WINDOWS_CHANGED
        ) {
            // In-flight click jobs compare their captured generation with this counter, so bumping
            // it keeps output from the previous window from being spoken.
            generationId++
            currentEventJob?.cancel()
            currentEventJobDisableViewIdResourceName = false
            stopPointReading()
            if (Build.VERSION.SDK_INT >= 33) {
                val session = accessibilityTouchSession
                if (session != null) {
                    session.cancelPendingCallbacks()
                    val state = session.stateHolder
                    if (state.value == ControllerState.ACTIVE && state.extra == null &&
                        session.touchInteractionController.state == 1 && !session.requestTouchMode(4)
                    ) {
                        session.finishStop()
                    }
                }
            }
            val eventPackage = event.packageName?.toString()
            // Only TYPE_WINDOW_STATE_CHANGED supplies a foreground hint. For TYPE_WINDOWS_CHANGED
            // the root window or a running passthrough session decides.
            refreshReadPointState(if (event.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) eventPackage else null)
            return
        }
        if (event.eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            val readPointAllowed = pointReadingAvailability && isPackageAllowed(event.packageName?.toString())
            val eventPackage = event.packageName?.toString()
            val host = packageName
            val password = event.isPassword
            // Clicks inside this app, on password fields or with no package are never read.
            if (!readPointAllowed || eventPackage == null || eventPackage.isBlank() || eventPackage == host || password) {
                return
            }
            val sdkInt = Build.VERSION.SDK_INT
            if (sdkInt >= 33) {
                // On SDK 33 and up a click is read only when reading is active or the touch
                // session is ACTIVE.
                if (!pointReadingActive) {
                    val session = accessibilityTouchSession
                    if (session == null || session.stateHolder.value != ControllerState.ACTIVE) return
                }
                if (!pointReadingAvailability) return
                val clickedPackageName = event.packageName?.toString() ?: ""
                if (clickedPackageName.isBlank() || clickedPackageName == packageName) return
                compatibilityEventCount++
                readingJob?.cancel()
                val clickSourceNode = runCatching { event.source }.getOrNull()
                // Event texts are de-duplicated, stripped of blanks and joined with spaces, so
                // ["A", " ", "A", "B"] becomes "A B".
                val customOverride = if (clickedPackageName == "com.tencent.mm") {
                    val windowId = event.windowId
                    val className = event.className?.toString() ?: ""
                    val joinedText = event.text.map { it.toString() }
                        .filter { it.isNotBlank() }
                        .distinct()
                        .joinToString(" ")
                    PointReadingEvent(
                        windowId = windowId,
                        packageName = clickedPackageName,
                        className = className,
                        text = joinedText.takeIf { it.isNotBlank() },
                        contentDescription = event.contentDescription?.toString(),
                        isPassword = event.isPassword,
                        hasRichChildNodes = event.text.any { WeChatNodeExtractor.hasText(it) } ||
                            WeChatNodeExtractor.hasText(event.contentDescription),
                    )
                } else {
                    null
                }
                var eventTextLength = 0
                for (sequence in event.text) {
                    eventTextLength += sequence.length
                }
                lastClickEventTextLength = eventTextLength
                sourceTextLength = runCatching { clickSourceNode?.text?.length ?: 0 }.getOrDefault(0)
                // With no source node, the click is abandoned and recorded as SOURCE_MISSING for
                // dump.
                if (clickSourceNode == null && customOverride == null) {
                    lastPointReadingRouteResult = ErrorCode.SOURCE_MISSING
                    abandonedPointReadingCount++
                } else {
                    val isPassword = event.isPassword
                    val generation = generationId
                    // UNDISPATCHED runs the body at once in this callback, so the source node is
                    // read and recycled before onAccessibilityEvent returns.
                    readingJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
                        val snapshot = try {
                            when {
                                clickSourceNode != null && customOverride != null ->
                                    WeChatNodeExtractor.evaluateFallback(clickSourceNode, customOverride).snapshot
                                clickSourceNode != null ->
                                    eventSnapshot(
                                        clickSourceNode,
                                        Rect().also { clickSourceNode.getBoundsInScreen(it) },
                                        isPassword,
                                        null,
                                        null,
                                    )
                                else -> null
                            }
                        } finally {
                            clickSourceNode?.recycle()
                        }
                        // A window change or scroll during extraction bumps generationId, and the
                        // snapshot is then dropped instead of spoken.
                        if (snapshot != null && generation == generationId) {
                            submitPointReading(snapshot)
                        }
                    }
                }
            } else if (sdkInt < 33 && event.eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                val pkgName = event.packageName?.toString() ?: ""
                val className = event.className?.toString() ?: ""
                val eventTexts = event.text.map { it.toString() }
                var spokenText = event.contentDescription?.toString()
                val descriptionKeywords = pointReadingAppRulesConfig.findAppMatching(pkgName)?.preferEventDescriptionWhenTextContains
                    ?: emptyList()
                var joinedText: String? = eventTexts.filter { it.isNotBlank() }.joinToString(" ")
                if (joinedText.isNullOrBlank()) {
                    joinedText = null
                }
                if (spokenText == null || spokenText.isBlank()) {
                    spokenText = null
                }
                // Apps can mark event texts after which the content description is the better choice.
                val preferDescription = spokenText != null && joinedText != null &&
                    descriptionKeywords.isNotEmpty() &&
                    descriptionKeywords.any { joinedText.contains(it, ignoreCase = false) }
                if (!preferDescription && joinedText != null) {
                    spokenText = joinedText
                }

                val root = event.source
                var authoritative = false
                var usedViewIdText = false
                val snapshot: AccessibilityReadingSnapshot = if (root == null) {
                    AccessibilityReadingSnapshot.text(
                        windowId = event.windowId,
                        packageName = pkgName,
                        className = className,
                        text = spokenText,
                        contentDescription = event.contentDescription?.toString(),
                        isPassword = event.isPassword,
                    )
                } else {
                    try {
                        val windowBounds = Rect()
                        root.getBoundsInScreen(windowBounds)
                        val nodePackage = root.packageName?.toString() ?: ""
                        val nodeClassName = root.className?.toString() ?: ""
                        val nodeText = root.text?.toString()?.takeIf { it.isNotBlank() }
                        var viewIdText: String? = null
                        // The view-id lookup runs only when neither the event nor the node carries
                        // usable text.
                        if (spokenText == null && root.text.isNullOrBlank()) {
                            val viewIds = pointReadingAppRulesConfig.findAppMatching(pkgName)?.fallbackTextViewIds
                            viewIdText = findTextByViewIds(root, viewIds ?: emptyList())
                            if (viewIdText != null) {
                                usedViewIdText = true
                            }
                        }
                        val eventPassword = event.isPassword
                        val enabled = root.isEnabled
                        val visibleToUser = root.isVisibleToUser
                        val editable = root.isEditable
                        val nodePassword = root.isPassword
                        val checkable = root.isCheckable
                        // WeChat reports some message bubbles as bare, disabled, invisible TextViews.
                        val directText = if (pkgName == "com.tencent.mm" && className == "android.widget.TextView" &&
                            !eventPassword && nodePackage == "com.tencent.mm" && nodeClassName.isBlank() &&
                            (nodeText == null || nodeText.isBlank()) && !enabled && !visibleToUser && !editable &&
                            !nodePassword && !checkable && spokenText != null && !spokenText.isBlank()
                        ) {
                            spokenText
                        } else {
                            null
                        }

                        var weChatSnapshot: AccessibilityReadingSnapshot? = null
                        if (directText == null && pkgName == "com.tencent.mm") {
                            weChatSnapshot = try {
                                val eventSnap = PointReadingEvent(
                                    windowId = event.windowId,
                                    packageName = pkgName,
                                    className = className,
                                    text = spokenText,
                                    contentDescription = event.contentDescription?.toString(),
                                    isPassword = event.isPassword,
                                    hasRichChildNodes = event.text.any { WeChatNodeExtractor.hasText(it) } ||
                                        WeChatNodeExtractor.hasText(event.contentDescription),
                                )
                                WeChatNodeExtractor.evaluateFallback(root, eventSnap).snapshot
                            } catch (_: RuntimeException) {
                                null
                            }
                        }

                        // Only the direct-text and extractor paths count as authoritative.
                        authoritative = directText != null || weChatSnapshot != null
                        when {
                            directText != null -> AccessibilityReadingSnapshot.text(
                                windowId = event.windowId,
                                packageName = pkgName,
                                className = className,
                                text = directText,
                                contentDescription = null,
                                isPassword = event.isPassword,
                            )
                            weChatSnapshot != null -> weChatSnapshot
                            else -> {
                                val nodeSnapshot = eventSnapshot(
                                    root,
                                    windowBounds,
                                    false,
                                    spokenText,
                                    event.contentDescription?.toString(),
                                )
                                // Text precedence is event or description text, then text found by
                                // view id, then the node's own text.
                                nodeSnapshot.copy(text = spokenText ?: (viewIdText ?: nodeText))
                            }
                        }
                    } finally {
                        root.recycle()
                    }
                }

                if (isSnapshotEligible(snapshot, packageName) && preferredSpokenText(snapshot) != null) {
                    val pendingActive = currentEventJob?.isActive == true
                    // A pending job holding an authoritative snapshot can only be replaced by
                    // another authoritative snapshot. A pending non-authoritative job is replaced
                    // by any eligible click.
                    if (!pendingActive || !currentEventJobDisableViewIdResourceName || authoritative) {
                        val appRule = pointReadingAppRulesConfig.findAppMatching(pkgName)
                        val readContainersImmediately = appRule != null && appRule.allowTextInsideInteractiveContainers
                        val snapshotClass = snapshot.className
                        // A snapshot is submitted inline when the description was preferred, when
                        // view-id text was used, or when the app rule reads containers immediately
                        // and the class ends in TextView, Layout or ViewGroup. Otherwise it goes
                        // through currentEventJob, which a later click can cancel.
                        if (!preferDescription && !usedViewIdText && (!readContainersImmediately ||
                                !snapshotClass.endsWith("TextView") &&
                                !snapshotClass.endsWith("Layout") &&
                                !snapshotClass.endsWith("ViewGroup"))
                        ) {
                            val generation = generationId
                            currentEventJob?.cancel()
                            // This stays true only until the job body starts. stopPointReading and
                            // window changes also clear it, so a stale authoritative job never
                            // blocks later clicks.
                            currentEventJobDisableViewIdResourceName = authoritative
                            currentEventJob = scope.launch {
                                if (generation == generationId) {
                                    currentEventJobDisableViewIdResourceName = false
                                    submitPointReading(snapshot)
                                }
                            }
                        } else {
                            currentEventJob?.cancel()
                            currentEventJobDisableViewIdResourceName = false
                            submitPointReading(snapshot)
                        }
                    }
                }
            }
        } else if (event.eventType == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
            generationId++
            stopPointReading()
            // A scroll cancels reading the same way a window change does.
            if (Build.VERSION.SDK_INT >= 33) {
                val session = accessibilityTouchSession
                if (session != null) {
                    session.cancelPendingCallbacks()
                    val state = session.stateHolder
                    if (state.value == ControllerState.ACTIVE && state.extra == null &&
                        session.touchInteractionController.state == 1 && !session.requestTouchMode(4)
                    ) {
                        session.finishStop()
                    }
                }
            }
        } else if (event.eventType == AccessibilityEvent.TYPE_TOUCH_INTERACTION_START) {
            if (Build.VERSION.SDK_INT >= 33) {
                val session = accessibilityTouchSession
                if (session != null) {
                    val eventTime = event.eventTime
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val state = session.stateHolder
                    if (state.value == ControllerState.ACTIVE && state.lastGestureStartTime < eventTime &&
                        state.gestureEndDeadline == null
                    ) {
                        // A gesture end deadline is set 500 ms after the start of the first new
                        // gesture. An uptime of 20_000 gives 20_500. An already-armed deadline is
                        // not pushed back.
                        state.gestureEndDeadline = uptimeMillis + 500
                    }
                    session.updateTimeouts()
                }
            }
        } else if (event.eventType == AccessibilityEvent.TYPE_TOUCH_EXPLORATION_GESTURE_START) {
            val session = currentSession
            if (session != null && session.isActive) {
                // A touch exploration gesture ends an active passthrough session.
                session.abort()
            }
        }
    }

    override fun onInterrupt() {
        currentSession?.stop()
        pointReadingActive = false
        if (Build.VERSION.SDK_INT >= 33) {
            accessibilityTouchSession?.stopIfActive()
        }
        stopPointReading()
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        // Clears state left from an earlier connection and drops the touch exploration flag before
        // the touch session is discarded, so the next refresh builds a fresh one.
        disableServiceFlags(stopPassthroughSession = true)
        accessibilityTouchSession = null
        serviceConnected = true
        refreshReadPointState(null)
    }

    override fun onDestroy() {
        // Cleared first so refreshes triggered during teardown return early.
        serviceConnected = false
        stopPointReading()
        val serviceDestroyedSession = currentSession
        if (serviceDestroyedSession != null && !serviceDestroyedSession.failed) {
            // Marking the session as failed keeps refreshReadPointState from preparing it again.
            serviceDestroyedSession.failed = true
            serviceDestroyedSession.stop()
            val pendingJob = serviceDestroyedSession.pendingJob
            if (pendingJob == null) {
                serviceDestroyedSession.coroutineScope.cancel()
            } else {
                // The session scope is cancelled only after its pending job finishes.
                pendingJob.invokeOnCompletion { serviceDestroyedSession.coroutineScope.cancel() }
            }
        }
        // Cancelling the scope stops all collectors and pending reading jobs.
        scope.cancel()
        setScreenStateListeningEnabled(enabled = false)
        if (Build.VERSION.SDK_INT >= 33) {
            accessibilityTouchSession?.stopIfActive()
        }
        stopPointReading()
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        refreshReadPointState(null)
    }

    override fun dump(
        fd: FileDescriptor,
        writer: PrintWriter,
        args: Array<out String>?,
    ) {
        val currentSnapshot = userSettingsRepository.settings.value
        writer.println(
            "connected=$serviceConnected available=$pointReadingAvailability enabled=${currentSnapshot.pointReadingEnabled}",
        )
        writer.println(
            "consent=${currentSnapshot.pointReadingConsentAccepted} privacy=${currentSnapshot.isPrivacyAgreementAcceptedCurrent}" +
                " capability=$pointReadingCapable otherSpokenFeedback=${spokenFeedbackDetector.otherSpokenFeedback.value}" +
                " locked=${keyguardManager.value.isKeyguardLocked}",
        )
        // Any route other than TOUCH is reported as compatibility mode.
        writer.println(
            "pointReadingCompatibility=${resolveTargetMode() != PointReadingRoute.TOUCH} active=$pointReadingActive",
        )
        writer.println(
            "route=${resolveTargetMode()} controllerFailed=$touchSessionCompatibilityFailed passthroughFailed=$passthroughCompatibilityFailed",
        )
        writer.println("passthroughState=${currentSession?.state ?: ImeState.OFF}")
        writer.println("passthroughPreparations=${currentSession?.retryCount ?: 0} foreground=$currentForegroundPackage")
        writer.println("readingRequested=${currentSnapshot.pointReadingEnabled}")
        writer.println("compatibilityClicks=$compatibilityEventCount submitted=$pointReadingSubmittedCount")
        writer.println(
            "lastClick=$lastPointReadingRouteResult abandonedClicks=$abandonedPointReadingCount speechSubmission=$bridgeAccepted",
        )
        writer.println(
            "lastClickEventTextLength=$lastClickEventTextLength sourceTextLength=$sourceTextLength",
        )
        writer.println("speechState=${speechCoordinator.state.value.state}")
        if (Build.VERSION.SDK_INT >= 33) {
            writer.println("touchSessionRunning=${accessibilityTouchSession?.isRunning == true}")
        }
    }
}
