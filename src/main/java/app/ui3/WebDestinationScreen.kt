package app.ui3

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import app.config2.AgreementRepository
import app.remote.AuthRepository
import app.settings.backup.UserSettings
import app.statistics.StatisticMetric
import app.statistics.StatisticUpdate
import app.ui2.WebContentScreen as SharedContentWebContentScreen
import com.valmetia.newime.app.TrustedH5Screen
import java.util.Locale

/**
 * The "web" route: the page in the route state, as a plain page or, for a trusted H5 page, with
 * the JS bridge. The privacy policy's page offers the withdrawal of the consent (onEvent, then
 * onDismiss) and, like the children's policy, turning personalised ads off (actionHandler).
 * For the trusted H5 page: tags are the bridge's trusted origins, sessionStore tells whether the
 * bridge is available, consentProvider prepares the WeChat SDK, navigator holds the session.
 */
class WebDestinationScreen(
    private val webEnabled: (String) -> Boolean,
    private val onBack: () -> Unit,
    private val stateProvider: () -> Any?,
    private val settings: UserSettings,
    private val onEvent: () -> Unit,
    private val actionHandler: (Boolean) -> Unit,
    private val onDismiss: () -> Unit,
    private val tags: Set<String>,
    private val sessionStore: () -> Boolean,
    private val onNavigate: (String) -> Unit,
    private val consentProvider: () -> Boolean,
    private val showBanner: Boolean,
    private val uiConfig: H5AuthChangeVersion,
    private val navigator: AuthRepository,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Back is intercepted here only while webEnabled("web") returns true; otherwise it falls
        // through to the enclosing handler.
        BackHandler(enabled = webEnabled("web"), onBack = onBack)
        // Throws ClassCastException if the current state is not a WebRoutePayload.
        val route = stateProvider() as WebRoutePayload
        val urlValue = route.url
        val documents = AgreementRepository.distinctDocuments()
        // Privacy-related pages expose extra in-page actions
        val disclaimerKeys: Set<String> = if (documents.any { it.label == "《隐私政策》" && it.url == urlValue }) {
            setOf("ime://privacy/disable-personalized-ads", "ime://privacy/withdraw-consent")
        } else if (documents.any { it.label == "《儿童个人信息保护政策》" && it.url == urlValue }) {
            setOf("ime://privacy/disable-personalized-ads")
        } else {
            emptySet()
        }
        val titleValue = route.title
        when (route.bridgeProfile) {
            WebBridgeProfile.STANDARD -> SharedContentWebContentScreen(
                titleValue.isBlank().let { if (it) "网页" else titleValue },
                route.url,
                onBack,
                Modifier,
                route.html,
                disclaimerKeys,
                if (disclaimerKeys.isNotEmpty()) route.url else null,
                remember(settings, onEvent, actionHandler, onDismiss) {
                    { action: String ->
                        when (action) {
                            "ime://privacy/withdraw-consent" -> { onEvent(); onDismiss() }
                            "ime://privacy/disable-personalized-ads" -> if (settings.personalizedAdsEnabled) actionHandler(false)
                        }
                    }
                },
            )
            WebBridgeProfile.TRUSTED_H5 -> {
                val application = LocalContext.current.applicationContext
                val statistics = remember(application) {
                    ((application as InjectingApplication).generatedComponent() as RecomposeModifier0).statisticsUpdaterProvider.get()
                }
                TrustedH5Screen(
                    title = titleValue.isBlank().let { if (it) "网页" else titleValue },
                    url = route.url,
                    profile = route.bridgeProfile,
                    requestTags = tags,
                    bridgeAvailable = sessionStore,
                    onNavigate = onNavigate,
                    hasAcceptedPrivacy = settings.isPrivacyAgreementAcceptedCurrent,
                    prepareWeChatSdk = consentProvider,
                    showBanner = showBanner,
                    // Each call is counted, with its duration, in the local statistics: a method the bridge
                    // doesn't serve as "other"; the origin is the page's trusted one.
                    callReporter = { method, origin, status, durationMs ->
                        val name = method.trim().lowercase(Locale.ROOT)
                        val dimensions = mapOf(
                            "method" to (name.takeIf { JsBridgeConfig.bridgeWhitelist.any { (it as String).lowercase(Locale.ROOT) == name } } ?: "other"),
                            "result" to status.lowercase(Locale.ROOT), "origin" to origin,
                        )
                        statistics.applyUpdates(listOf(StatisticUpdate(StatisticMetric.H5_BRIDGE_CALL, 1L, dimensions),
                            StatisticUpdate(StatisticMetric.H5_BRIDGE_DURATION_MS, durationMs.coerceAtLeast(1L), dimensions)))
                    },
                    authVersion = uiConfig,
                    loginInfoProvider = navigator,
                    onBack = onBack,
                )
            }
        }
    }
}
