package app.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.settings.backup.SpeechSpeakerCatalog
import app.ui3.PageCloseAction
import com.valmetia.newime.feature.settings.SettingsViewModel

/**
 * Unlike the other routes, this one takes no view model, so navigation for every menu entry must
 * be supplied by the caller.
 */
@Composable
fun SettingsRoute(
    pageCloseAction: PageCloseAction,
    settingsMenus: List<SettingsMenu>,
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
    settingsScreen(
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

/**
 * The model defaults to hiltViewModel(), which is scoped to the current ViewModelStoreOwner.
 * Routes under the same owner therefore share one instance, and callers can pass their own.
 */
@Composable
fun InputSettingsRoute(
    pageCloseAction: PageCloseAction,
    modifier: Modifier = Modifier,
    model: SettingsViewModel = hiltViewModel(),
) {
    // Collection runs only while the lifecycle is at least STARTED. While stopped, the state keeps
    // its last value.
    val state by model.uiState.collectAsStateWithLifecycle()
    // Each setter reference is wrapped in remember keyed on the model. The screen then gets the
    // same function instance across recompositions, and a new one only when the view model
    // changes.
    inputSettingsScreen(
        settings = state.settings,
        pageCloseAction = pageCloseAction,
        onCommit = remember(model) { model::setInputSettings },
        modifier = modifier,
    )
}

@Composable
fun HandwritingSettingsRoute(
    pageCloseAction: PageCloseAction,
    modifier: Modifier = Modifier,
    model: SettingsViewModel = hiltViewModel(),
) {
    val state by model.uiState.collectAsStateWithLifecycle()
    handwritingSettingsScreen(
        settings = state.settings,
        pageCloseAction = pageCloseAction,
        onStrokeWidth = remember(model) { model::setHandwritingStrokeWidth },
        modifier = modifier,
    )
}

@Composable
fun ClipboardSettingsRoute(
    pageCloseAction: PageCloseAction,
    modifier: Modifier = Modifier,
    model: SettingsViewModel = hiltViewModel(),
) {
    val state by model.uiState.collectAsStateWithLifecycle()
    ClipboardSettingsScreen(
        settings = state.settings,
        pageCloseAction = pageCloseAction,
        onSettingsChange = remember(model) { model::setClipboardSettings },
        onHistoryLimitChange = remember(model) { model::setClipboardHistoryLimit },
        modifier = modifier,
    )
}

@Composable
fun KeyboardFeedbackRoute(
    pageCloseAction: PageCloseAction,
    modifier: Modifier = Modifier,
    model: SettingsViewModel = hiltViewModel(),
) {
    val state by model.uiState.collectAsStateWithLifecycle()
    keyboardFeedbackScreen(
        settings = state.settings,
        pageCloseAction = pageCloseAction,
        onSettingsChange = remember(model) { model::setKeyboardFeedback },
        onPressAnimationChange = remember(model) { model::setKeyboardPressAnimation },
        modifier = modifier,
    )
}

@Composable
fun SidebarSymbolsRoute(
    pageCloseAction: PageCloseAction,
    modifier: Modifier = Modifier,
    model: SettingsViewModel = hiltViewModel(),
) {
    val state by model.uiState.collectAsStateWithLifecycle()
    sidebarSymbolsScreen(
        settings = state.settings,
        pageCloseAction = pageCloseAction,
        onChange = remember(model) { model::setSidebarSymbols },
        modifier = modifier,
    )
}

@Composable
fun CandidateTextSizeRoute(
    pageCloseAction: PageCloseAction,
    modifier: Modifier = Modifier,
    model: SettingsViewModel = hiltViewModel(),
) {
    val state by model.uiState.collectAsStateWithLifecycle()
    candidateTextSizeScreen(
        settings = state.settings,
        pageCloseAction = pageCloseAction,
        onChange = remember(model) { model::setCandidateTextSize },
        modifier = modifier,
    )
}

/**
 * Speech changes and previews are handled by the caller's callbacks; only the speaker and language
 * go through the view model.
 */
@Composable
fun VoiceSettingsRoute(
    pageCloseAction: PageCloseAction,
    speakerCatalog: SpeechSpeakerCatalog,
    onSpeechChange: (engine: String, speaker: String, speed: Float) -> Unit,
    onSpeechPreview: (engine: String) -> Unit,
    modifier: Modifier = Modifier,
    model: SettingsViewModel = hiltViewModel(),
) {
    val state by model.uiState.collectAsStateWithLifecycle()
    val languages by model.voiceLanguages.collectAsStateWithLifecycle()
    // The speaker lambda is keyed on onSpeechChange as well as the model because it captures that
    // callback. Keyed on the model alone, it would keep calling an outdated callback. The
    // languages come from their own flow, so they update independently of uiState.
    voiceSettingsScreen(
        settings = state.settings,
        pageCloseAction = pageCloseAction,
        speakerCatalog = speakerCatalog,
        onSpeechChange = onSpeechChange,
        // One-argument callback that goes through the view model and reports back via onSpeechChange
        onSuspendSpeechChange = remember(model, onSpeechChange) {
            { speaker: String -> model.setVoiceSpeaker(speaker, onSpeechChange) }
        },
        onSpeechPreview = onSpeechPreview,
        modifier = modifier,
        voiceLanguages = languages,
        onVoiceLanguageChange = remember(model) { model::setVoiceInputLanguage },
    )
}
