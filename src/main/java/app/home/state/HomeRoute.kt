/*
 * Connects the home view model to HomeScreen and to the caller's callbacks. It collects the view
 * model's UI state, copies one-shot action messages into a local message, and passes the caller's
 * selected tab and point-reading flag to the view model. A pending skin trial ends once the
 * selected keyboard skin matches it: the pending id is cleared and onPurchaseDone is invoked.
 * HomeScreen receives a filtered copy of the state, so the view model's own tab list is left
 * unchanged.
 */
package app.home.state

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.ui2.AppMessageHost
import app.config2.HomeTab2
import app.remote.ClientSession
import app.remote.VipAccessResult
import com.valmetia.newime.feature.home.HomeViewModel

@Composable
fun HomeRoute(
    accessibilityState: AccessibilityReadingState,
    pointReadingEnabled: Boolean,
    onOpenAccessibilitySettings: () -> Unit,
    onAcceptPointReadingConsent: () -> Unit,
    onPointReadingEnabledChange: (Boolean) -> Unit,
    onSpeakPhrase: (String) -> Unit,
    openMemberPurchaseAction: () -> Unit,
    stateResetAction: (Boolean) -> Unit,
    selectedTab: HomeTab2?,
    message: String?,
    onMessageDismiss: () -> Unit,
    content: @Composable (PaddingValues) -> Unit,
    onPurchaseDone: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: HomeViewModel,
) {
    // Collection pauses while the lifecycle is below started, so state updates do not reach the
    // screen in the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    var localMessage by remember { mutableStateOf<String?>(null) }

    // Only non-null messages are copied. The local copy stays until the host consumes it, and a
    // repeated identical message does not relaunch this effect.
    LaunchedEffect(state.actionMessage) {
        state.actionMessage?.let { localMessage = it }
    }
    // Keyed on both ids, so it re-runs when either one changes. For example, pending id 5 with
    // selected id 3 waits; once the selected skin becomes 5, the pending id is cleared and
    // onPurchaseDone fires once.
    LaunchedEffect(state.pendingSkinTrialId, state.selectedKeyboardSkinId) {
        val pendingSkinTrialId = state.pendingSkinTrialId ?: return@LaunchedEffect
        if (pendingSkinTrialId == state.selectedKeyboardSkinId) {
            viewModel.clearPendingSkinTrialId()
            onPurchaseDone()
        }
    }
    // Runs on first composition and whenever either input changes, so stateResetAction receives
    // the current flag even when no tab is requested.
    LaunchedEffect(selectedTab, pointReadingEnabled) {
        if (selectedTab != null) {
            viewModel.selectTab(selectedTab)
        }
        stateResetAction(pointReadingEnabled)
    }

    // refreshError takes precedence over localMessage. Dismissal hides a shown refreshError until it
    // changes; otherwise it clears localMessage and the view model's action message.
    var refreshErrorDismissed by remember(state.refreshError) { mutableStateOf(false) }
    // Null when there is no error or it was dismissed. A new error value rebuilds the remembered
    // flag as false, so the new error is shown.
    val shownRefreshError = state.refreshError.takeUnless { refreshErrorDismissed }
    AppMessageHost(
        message = shownRefreshError ?: localMessage,
        onConsumed = {
            if (shownRefreshError != null) {
                refreshErrorDismissed = true
            } else {
                localMessage = null
                viewModel.clearActionMessage()
            }
        },
    )

    // If the view model selected voice reading, the first remaining tab is selected instead; for
    // example, tabs [VoiceReading, Theme] with VoiceReading selected show Theme. The original
    // selection passes through only when no other tab exists.
    HomeScreen(
        // Voice reading is hidden from the tab bar; the theme tab gets its own label.
        uiState = state.copy(
            tabs = state.tabs
                .filterNot { it.type == HomeTab2.VoiceReading }
                .map { tab ->
                    if (tab.type == HomeTab2.Theme) tab.copy(title = "专属皮肤") else tab
                },
            selectedTab = state.selectedTab.takeUnless { it == HomeTab2.VoiceReading }
                ?: state.tabs.firstOrNull { it.type != HomeTab2.VoiceReading }?.type
                ?: state.selectedTab,
        ),
        onTabClick = viewModel::selectTab,
        onSkinClick = { skin ->
            // A logged-in user below the skin's VIP level is offered the membership; everyone else
            // goes through the view model, which downloads or explains why not.
            if (state.session.isUser && ClientSession.checkAccess(state.session, skin.vipLevel) != VipAccessResult.Granted) {
                openMemberPurchaseAction()
            } else {
                viewModel.onSkinSelected(skin)
            }
        },
        onThemeRefresh = viewModel::refreshThemeSkins,
        onRetry = viewModel::refresh,
        accessibilityReadingState = accessibilityState,
        onOpenAccessibilitySettings = onOpenAccessibilitySettings,
        onAcceptPointReadingConsent = onAcceptPointReadingConsent,
        onPointReadingEnabledChange = onPointReadingEnabledChange,
        onSpeakPhrase = onSpeakPhrase,
        // The phrase group the launch named opens in the phrases tab; consumed once handled.
        phraseTemplateSelection = message,
        onPhraseTemplateSelectionConsumed = onMessageDismiss,
        themeHeader = { content(PaddingValues()) },
        onThemeManage = onPurchaseDone,
        modifier = modifier,
    )
}
