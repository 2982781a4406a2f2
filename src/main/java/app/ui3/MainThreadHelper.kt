package app.ui3

import android.app.Activity
import com.valmetia.newime.app.ValmetiaNewApplication
import feature.mine.ui.SessionType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import quicklogin.ui.ImeInputState
import quicklogin.ui.QuickLoginSuccess
import quicklogin.ui.UiOptions
import quicklogin.ui.YidunQuickLoginManager
import quicklogin.ui.YidunQuickLoginResult

/**
 * The login page's link to one-click login (YidunQuickLoginManager) for [activity]: whether it can run here,
 * with the remote one-click settings and the privacy consent, and its start with the page's agreements.
 */
class MainThreadHelper(private val activity: Activity) {
    /** The one-click configuration generation that was dropped while its request ran; null when none was. */
    val store = MutableStateFlow<Long?>(null)

    /** The generation of the one-click configuration that the last check applied. */
    var generation = 0L
        private set

    /** Configures one-click login and waits at most [timeoutMillis] for its readiness. */
    suspend fun checkStatusAfterDelay(timeoutMillis: Long): SessionType {
        // A new check drops the configuration that an earlier one-click request was started under.
        if (generation > 0) store.value = generation
        val application = activity.application as ValmetiaNewApplication
        val config = application.appContentRepository.observeFeatureFlags().first()
        val readiness =
            YidunQuickLoginManager.configure(
                activity,
                config.oneClickLoginConfig.businessId,
                config.featureFlags.oneClickLoginEnabled,
                application.userSettingsRepository.settings.value.isPrivacyAgreementAcceptedCurrent,
            )
        val result = if (readiness.isReady) readiness else withTimeoutOrNull(timeoutMillis) { YidunQuickLoginManager.prefetchReadiness().await() }
        generation++
        return when {
            result?.isReady == true -> SessionType.ONLY_LTE
            result == null || result.unavailableReason == ImeInputState.PREFETCH_FAILED -> SessionType.NO_SIM_OR_DATA
            else -> SessionType.UNSUPPORTED
        }
    }

    fun runOnMainThread(task: () -> Unit) = YidunQuickLoginManager.runOnMainThread(task)

    /** Starts the carrier login with [agreements] (the user agreement's and privacy policy's URLs); [onResult] gets the credential's token and access code, or null. */
    fun startOneClickLogin(agreements: Pair<String, String>, onResult: (Pair<String, String>?, Long) -> Unit) {
        val startedGeneration = generation
        val appName = activity.applicationInfo.loadLabel(activity.packageManager).toString()
        YidunQuickLoginManager.login(activity, UiOptions(appName, agreements.first, agreements.second)) { result: YidunQuickLoginResult ->
            val credential = (result as? QuickLoginSuccess)?.credential
            val token = credential?.ydToken
            val accessCode = credential?.accessCode
            onResult(if (token != null && accessCode != null) token to accessCode else null, startedGeneration)
        }
    }

    /** The page leaves one-click login (to the SMS login or closed): the dropped generation is forgotten. */
    fun dispatchRefresh() {
        store.value = null
    }

    fun reset() = dispatchRefresh()
}
