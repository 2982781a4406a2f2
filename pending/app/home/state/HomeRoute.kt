package app.home.state

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import feature.mine.ui.StateResetAction
import app.ui2.ActionHandler
import app.ui2.AppDialog
import app.ui3.OpenMemberPurchaseAction
import app.config2.HomeTab2
import com.valmetia.newime.feature.home.HomeViewModel

@Composable
fun HomeRoute(
    accessibilityState: AccessibilityReadingState,
    pointReadingEnabled: Boolean,
    onOpenAccessibilitySettings: () -> Unit,
    onAcceptPointReadingConsent: () -> Unit,
    onPointReadingEnabledChange: (Boolean) -> Unit,
    onSpeakPhrase: (String) -> Unit,
    actionHandler: ActionHandler,
    openMemberPurchaseAction: OpenMemberPurchaseAction,
    stateResetAction: StateResetAction,
    selectedTab: HomeTab2?,
    message: String?,
    onMessageDismiss: () -> Unit,
    content: @Composable (PaddingValues) -> Unit,
    onPurchaseDone: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: HomeViewModel = hiltViewModel()
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    var localMessage by remember { mutableStateOf<String?>(null) }

    // Keyed on the message value, so the same message does not reapply. A null message leaves
    // localMessage as it was.
    LaunchedEffect(state.actionMessage) {
        state.actionMessage?.let { localMessage = it }
    }
    // Runs when the pending trial id or the selected skin changes, and stops early while no trial
    // is pending. The pending id is cleared before onPurchaseDone so that the next run, with both
    // keys unchanged, does not repeat the callback.
    LaunchedEffect(state.pendingSkinTrialId, state.selectedKeyboardSkinId) {
        val pendingSkinTrialId = state.pendingSkinTrialId ?: return@LaunchedEffect
        if (pendingSkinTrialId == state.selectedKeyboardSkinId) {
            viewModel.clearPendingSkinTrialId()
            onPurchaseDone()
        }
    }
    // Reset runs on every change of either key, even when selectedTab is null.
    LaunchedEffect(selectedTab, pointReadingEnabled) {
        if (selectedTab != null) {
            viewModel.selectTab(selectedTab)
        }
        stateResetAction.reset(pointReadingEnabled)
    }

    // refreshError takes precedence over localMessage. Dismissal clears localMessage and the view
    // model's action message.
    AppDialog.MessageHost(
        message = state.refreshError ?: localMessage,
        onDismiss = {
            localMessage = null
            viewModel.clearActionMessage()
        },
    )

    // If the selected tab is VoiceReading, the first other tab is used. If no other tab exists,
    // the original selection is kept.
    HomeScreen(
        // Voice reading is hidden from the tab bar; the theme tab gets its own label.
        state = state.copy(
            tabs = state.tabs
                .filterNot { it.type == HomeTab2.VoiceReading }
                .map { tab ->
                    if (tab.type == HomeTab2.Theme) tab.copy(label = "专属皮肤") else tab
                },
            selectedTab = state.selectedTab.takeUnless { it == HomeTab2.VoiceReading }
                ?: state.tabs.firstOrNull { it.type != HomeTab2.VoiceReading }?.type
                ?: state.selectedTab,
        ),
        onSelectTab = viewModel::selectTab,
        onSkinTogglePress = { skin ->
            actionHandler.onTogglePress(skin, openMemberPurchaseAction, viewModel, state)
        },
        onRefreshSkinLibrary = viewModel::refreshThemeSkins,
        onRefresh = viewModel::refresh,
        accessibilityState = accessibilityState,
        onOpenAccessibilitySettings = onOpenAccessibilitySettings,
        onAcceptPointReadingConsent = onAcceptPointReadingConsent,
        onPointReadingEnabledChange = onPointReadingEnabledChange,
        onSpeakPhrase = onSpeakPhrase,
        message = message,
        onMessageDismiss = onMessageDismiss,
        content = content,
        onPurchaseDone = onPurchaseDone,
        modifier = modifier,
    )
}
