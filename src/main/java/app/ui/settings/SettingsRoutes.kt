/*
 * Connects settings navigation destinations to their screens. SettingsRoute only forwards the menu
 * list and navigation callbacks. The other four routes each take a SettingsViewModel, from Hilt by
 * default, collect its uiState, and pass the current settings, the close callback and setter
 * callbacks to a screen. Each setter is wrapped in remember(model), so a screen gets the same
 * callback object across recompositions until the model instance changes.
 */
package app.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.config2.SettingsItem
import com.valmetia.newime.feature.settings.SettingsViewModel

/**
 * Pure pass-through with no view model or state, so the caller decides what each menu entry opens.
 */
@Composable
fun SettingsRoute(
    pageCloseAction: () -> Unit,
    settingsMenus: List<SettingsItem>,
    onOpenKeyboardFeedback: () -> Unit,
    onOpenClipboardSettings: () -> Unit,
    onOpenSidebarSettings: () -> Unit,
    onOpenInputSettings: () -> Unit,
    onOpenHandwritingSettings: () -> Unit,
    onOpenVoiceSettings: () -> Unit,
    onOpenSubscription: () -> Unit,
    onOpenPersonalInfo: () -> Unit,
    modifier: Modifier = Modifier,
) {
    SettingsScreen(
        pageCloseAction = pageCloseAction,
        settingsMenus = settingsMenus,
        onOpenKeyboardFeedback = onOpenKeyboardFeedback,
        onOpenClipboardSettings = onOpenClipboardSettings,
        onOpenSidebarSettings = onOpenSidebarSettings,
        onOpenInputSettings = onOpenInputSettings,
        onOpenHandwritingSettings = onOpenHandwritingSettings,
        onOpenVoiceSettings = onOpenVoiceSettings,
        onOpenSubscription = onOpenSubscription,
        onOpenPersonalInfo = onOpenPersonalInfo,
        modifier = modifier,
    )
}

@Composable
fun InputSettingsRoute(
    pageCloseAction: () -> Unit,
    modifier: Modifier = Modifier,
    model: SettingsViewModel = hiltViewModel(),
) {
    // Each new uiState emission recomposes this route, and collection pauses while the lifecycle
    // is below STARTED, so a hidden screen does not keep collecting.
    val state by model.uiState.collectAsStateWithLifecycle()
    // The updater is built once per model instance rather than on every recomposition.
    InputSettingsScreen(
        settings = state.settings,
        onBack = pageCloseAction,
        setInputSettings = remember(model) { PreferenceSwitchesUpdater(model) },
        modifier = modifier,
    )
}

@Composable
fun HandwritingSettingsRoute(
    pageCloseAction: () -> Unit,
    modifier: Modifier = Modifier,
    model: SettingsViewModel = hiltViewModel(),
) {
    val state by model.uiState.collectAsStateWithLifecycle()
    HandwritingSettingsScreen(
        settings = state.settings,
        onBack = pageCloseAction,
        setHandwritingStrokeWidth = remember(model) { model::setHandwritingStrokeWidth },
        modifier = modifier,
    )
}

@Composable
fun KeyboardFeedbackRoute(
    pageCloseAction: () -> Unit,
    modifier: Modifier = Modifier,
    model: SettingsViewModel = hiltViewModel(),
) {
    val state by model.uiState.collectAsStateWithLifecycle()
    // The two setters are remembered separately, each keyed only on the model.
    KeyboardFeedbackScreen(
        settings = state.settings,
        onBack = pageCloseAction,
        setFeedback = remember(model) { model::setKeyboardFeedback },
        setKeyboardPressAnimation = remember(model) { model::setKeyboardPressAnimation },
        modifier = modifier,
    )
}

@Composable
fun CandidateTextSizeRoute(
    pageCloseAction: () -> Unit,
    modifier: Modifier = Modifier,
    model: SettingsViewModel = hiltViewModel(),
) {
    val state by model.uiState.collectAsStateWithLifecycle()
    // Same wiring as the routes above: state from the model and one remembered setter.
    CandidateTextSizeScreen(
        settings = state.settings,
        onBack = pageCloseAction,
        setCandidateTextSize = remember(model) { model::setCandidateTextSize },
        modifier = modifier,
    )
}

