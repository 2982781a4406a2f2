package app.ui3

import android.app.Activity
import app.config2.OneClickLoginConfig
import app.remote.AccountType
import com.valmetia.newime.app.ValmetiaNewApplication
import feature.mine.ui.SessionType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import quicklogin.ui.QuickLoginSuccess
import quicklogin.ui.UiOptions
import quicklogin.ui.YidunQuickLoginManager
import quicklogin.ui.YidunQuickLoginResult

/**
 * The login page's link to one-click login for [activity]: OneClickLoginRepository decides from the remote
 * one-click settings, the privacy consent and the session whether it is offered, and YidunQuickLoginManager runs it.
 */
class MainThreadHelper(private val activity: Activity) : OneClickLoginApi {
    private val application = activity.application as ValmetiaNewApplication

    val repository = OneClickLoginRepository(this)

    /** The one-click configuration generation that was dropped while its request ran; null when none was. */
    val store = MutableStateFlow<Long?>(null)

    /** The generation of the one-click configuration that a login's session is saved under. */
    val generation: Long get() = repository.generation.value

    /** Hands the current inputs to the repository and waits at most [timeoutMillis] for its answer. */
    suspend fun checkStatusAfterDelay(timeoutMillis: Long): SessionType {
        val state = withTimeoutOrNull(timeoutMillis) {
            val config = application.appContentRepository.observeFeatureFlags().first()
            val before = generation
            repository.applyConfig(
                OneClickLoginRuntimeSnapshot(
                    true,
                    application.userSettingsRepository.settings.value.isPrivacyAgreementAcceptedCurrent,
                    config.featureFlags.oneClickLoginEnabled,
                    config.oneClickLoginConfig.businessId,
                    config.oneClickLoginConfig.agreementInitiallyChecked,
                    application.accountRepository.sessionState.value.loginType == AccountType.USER,
                ),
            )
            // New inputs drop the configuration that an earlier one-click request was started under.
            if (generation != before) store.value = before
            repository.resolveState()
        }
        return when (state) {
            OneClickLoginState.READY -> SessionType.ONLY_LTE
            OneClickLoginState.DISABLED -> SessionType.UNSUPPORTED
            else -> SessionType.NO_SIM_OR_DATA
        }
    }

    override suspend fun prepare(config: OneClickLoginConfig): Boolean {
        val readiness = YidunQuickLoginManager.configure(activity, config.businessId, true, true)
        return readiness.isReady || YidunQuickLoginManager.prefetchReadiness().await().isReady
    }

    override suspend fun checkAvailability() {
        check(YidunQuickLoginManager.prefetchReadiness().await().isReady) { "one-click login is not available" }
    }

    fun runOnMainThread(task: () -> Unit) = YidunQuickLoginManager.runOnMainThread(task)

    /**
     * Starts the carrier login with [agreements] (the user agreement's and privacy policy's URLs); [onResult] gets
     * the credential's token and access code, or null, with the generation it was started under.
     */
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
