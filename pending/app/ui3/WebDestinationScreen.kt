package app.ui3

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import app.config2.AgreementRepository
import app.config2.AppConfigRepository
import app.settings.backup.SettingsRepository
import app.settings.backup.UserSettings
import app.ui2.ActionHandler
import app.ui2.SharedContent
import app.ui2.StateSetterLambda

class WebDestinationScreen(
    private val webEnabled: ShouldHandleImeEntryBackRef,
    private val onBack: PageCloseAction,
    private val stateProvider: StateAccessor,
    private val settings: UserSettings,
    private val onEvent: StateAccessor,
    private val actionHandler: StateSetterLambda,
    private val onDismiss: StateAccessor,
    private val tags: Set<String>,
    private val sessionStore: AppConfigRepository,
    private val onNavigate: (String) -> Unit,
    private val consentProvider: SettingsRepository,
    private val showBanner: Boolean,
    private val uiConfig: H5AuthChangeVersion,
    private val navigator: V3.z_2,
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
            WebBridgeProfile.STANDARD -> SharedContent.WebContentScreen(
                title = titleValue.isBlank().let { if (it) "网页" else titleValue },
                url = route.url,
                onBack = onBack,
                null,
                html = route.html,
                disclaimerKeys = disclaimerKeys,
                securityToken = if (disclaimerKeys.isNotEmpty()) route.url else null,
                actionHandler = remember(settings, onEvent, actionHandler, onDismiss) {
                    ActionHandler(settings, onEvent, actionHandler, onDismiss, 13)
                },
            )
            WebBridgeProfile.TRUSTED_H5 -> {
                TrustedH5Screen(
                    title = titleValue.isBlank().let { if (it) "网页" else titleValue },
                    url = route.url,
                    profile = route.bridgeProfile,
                    requestTags = tags,
                    privacyConfig = remember(sessionStore) { ColorStyle(sessionStore, 1) },
                    onNavigate = onNavigate,
                    hasAcceptedPrivacy = settings.isPrivacyAgreementAcceptedCurrent(),
                    onAcceptPrivacy = remember(consentProvider) { ClickableKt2(consentProvider, 3) },
                    showBanner = showBanner,
                    remember(sessionStore) { ColorStyle(sessionStore, 0) },
                    authVersion = uiConfig,
                    loginInfoProvider = navigator,
                    onBack = onBack,
                    null,
                )
            }
        }
    }
}
