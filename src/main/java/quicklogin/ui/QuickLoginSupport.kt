package quicklogin.ui

import com.netease.nis.quicklogin.helper.UnifyUiConfig
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener
import com.netease.nis.quicklogin.QuickLogin
import kotlinx.coroutines.CompletableDeferred

/** What a one-click login attempt ends with: a credential, or why one-click login is unavailable. */
sealed interface YidunQuickLoginResult

/** Why one-click login is not available (or the attempt ended without a credential). */
enum class ImeInputState {
    DISABLED,
    MISSING_BUSINESS_ID,
    SDK_ERROR,
    NOT_READY,
    PREFETCH_FAILED,
    PREFETCH_TIMEOUT,
    CONFIGURATION_CHANGED,
    LOGIN_FAILED,
    CANCELLED,
    OTHER_NUMBER,
}

/** The ids of the current prefetch and login attempt; an id is never handed out twice. */
internal class LoginAttemptIds {
    var loginId: Long? = null
    var prefetchId: Long? = null
    private var lastId = 0L

    fun nextId(): Long = ++lastId

    @Synchronized
    fun clearPrefetch(id: Long): Boolean {
        if (prefetchId != id) return false
        prefetchId = null
        return true
    }
}

/** The SDK instance and attempt id for which a page configuration may still be applied. */
internal class UiConfigClaim {
    var owner: QuickLogin? = null
    var state: Long? = null

    fun localScope(instance: QuickLogin, id: Long): Boolean = owner === instance && state == id
}

/** The attempt [codeId] whose retry waits until the SDK's page has closed ([closed]). */
internal data class PendingRetry(val codeId: Long, val closed: CompletableDeferred<Unit>)

internal sealed interface PrefetchRequestState

internal data class PrefetchInFlight(val id: Long) : PrefetchRequestState

internal data class PrefetchStarted(val id: Long) : PrefetchRequestState

/** Hands the SDK's prefetch result for attempt [id] to the manager. */
internal class PrefetchListener(private val id: Long) : QuickLoginPreMobileListener() {
    override fun onGetMobileNumberSuccess(token: String, mobileNumber: String) =
        YidunQuickLoginManager.runOnMainThread { YidunQuickLoginManager.completePrefetch(id, YidunQuickLoginReadiness.READY) }

    override fun onGetMobileNumberError(token: String, code: Int, message: String) =
        YidunQuickLoginManager.runOnMainThread {
            YidunQuickLoginManager.completePrefetch(id, YidunQuickLoginReadiness(false, ImeInputState.PREFETCH_FAILED, code))
        }
}

/** Hands the SDK's one-pass token for attempt [id] to the manager; a failure may retry once. */
internal class OnePassListener(private val id: Long) : QuickLoginTokenListener() {
    override fun onGetTokenSuccess(callbackId: String, accessCode: String) =
        YidunQuickLoginManager.runOnMainThread {
            YidunQuickLoginManager.completeWithResult(id, QuickLoginSuccess(Credential(callbackId, accessCode)))
        }

    override fun onGetTokenError(callbackId: String, code: Int, message: String) =
        YidunQuickLoginManager.runOnMainThread {
            YidunQuickLoginManager.finishLogin(id, QuickLoginUnavailable(ImeInputState.LOGIN_FAILED, code))
        }
}

/**
 * The SDK page's actions for [attempt]: kind 0 its login button and agreement box (an unchecked box only
 * shows the SDK's hint), kind 1 the "other number" button, which ends the attempt for the SMS login.
 */
internal class QuickLoginUiAction(
    private val manager: YidunQuickLoginManager,
    private val attempt: LaunchAttempt,
    private val kind: Int,
) : UnifyUiConfig.ClickEventListener, UnifyUiConfig.CustomViewListener {
    override fun onClick(viewType: Int, code: Int) = Unit

    override fun onClick(context: android.content.Context, view: android.view.View) {
        if (kind == 1) manager.completeWithResult(attempt.id, QuickLoginUnavailable(ImeInputState.OTHER_NUMBER))
    }
}

/** Follows the SDK's login page of [attempt]: once it closes, a waiting retry goes on, or the attempt ends as cancelled. */
internal class QuickLoginPageCallbacks(
    private val manager: YidunQuickLoginManager,
    private val attempt: LaunchAttempt,
) : android.app.Application.ActivityLifecycleCallbacks {
    override fun onActivityDestroyed(activity: android.app.Activity) {
        val retry = manager.pendingLogin
        if (retry != null && retry.codeId == attempt.id) {
            retry.closed.complete(Unit)
        } else {
            manager.completeWithResult(attempt.id, QuickLoginUnavailable(ImeInputState.CANCELLED))
        }
    }

    override fun onActivityCreated(activity: android.app.Activity, savedInstanceState: android.os.Bundle?) = Unit

    override fun onActivityStarted(activity: android.app.Activity) = Unit

    override fun onActivityResumed(activity: android.app.Activity) = Unit

    override fun onActivityPaused(activity: android.app.Activity) = Unit

    override fun onActivityStopped(activity: android.app.Activity) = Unit

    override fun onActivitySaveInstanceState(activity: android.app.Activity, outState: android.os.Bundle) = Unit
}
