package app.ui.settings

import app.ui3.PageCloseAction
import app.settings.backup.UserSettings
import app.ui2.AppPageScaffold
import app.ui2.rememberSettingSliderDraft
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun ClipboardSettingsScreen(
    settings: UserSettings,
    onClose: PageCloseAction,
    setClipboardSettings: (Boolean, Boolean, Boolean, Boolean) -> Unit,
    setClipboardHistoryLimit: (Int) -> Unit,
    modifier: Modifier,
) {
    // Holds the history limit within 10..110 and sends it back through setClipboardHistoryLimit.
    val limitState = rememberSettingSliderDraft(
        backend = settings.clipboardHistoryLimit,
        range = 10..110,
        commit = setClipboardHistoryLimit,
    )
    // Index 0 makes the lambda lay out all three clipboard cards inside this scaffold.
    AppPageScaffold(
        title = "剪贴板",
        mod = modifier,
        onClose = onClose,
        content = {
            ClipboardSettingsLambda(
                settings = settings,
                setClipboardSettings = setClipboardSettings,
                limitState = limitState,
                index = 0,
            )(this)
        },
    )
}

@Composable
fun ClipboardSettingsRoute(
    pageCloseAction: () -> Unit,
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
