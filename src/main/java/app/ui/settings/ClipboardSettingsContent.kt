/*
 * Wires up the clipboard settings page. The route collects SettingsViewModel's uiState with
 * lifecycle awareness and passes its settings and bound model setters to the screen. The screen
 * creates a slider draft for the history limit that commits through setClipboardHistoryLimit. It
 * then fills an appPageScaffold with ClipboardSettingsLambda at index 0, which receives the
 * settings and that draft.
 */
package app.ui.settings

import app.settings.backup.ClipboardLayout
import app.settings.backup.UserSettings
import app.ui2.appPageScaffold
import app.ui2.rememberSettingSliderDraft
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.valmetia.newime.feature.settings.SettingsViewModel

@Composable
fun ClipboardSettingsScreen(
    settings: UserSettings,
    onClose: () -> Unit,
    setClipboardSettings: (Boolean, Int, Boolean, ClipboardLayout) -> Unit,
    setClipboardHistoryLimit: (Int) -> Unit,
    modifier: Modifier,
) {
    // The draft starts from the stored limit with range 10..110, and committing it hands the new
    // Int to setClipboardHistoryLimit.
    val limitState = rememberSettingSliderDraft(
        value = settings.clipboardHistoryLimit,
        valueRange = 10..110,
        onCommit = setClipboardHistoryLimit,
    )
    // Index 0 selects the full page with all three cards. The lambda instance is called at once
    // with the scaffold content's receiver as this.
    appPageScaffold(
        title = "剪贴板",
        modifier = modifier,
        onBack = onClose,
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
    // Delegation re-reads the collected state on each recomposition, so new settings flow into the
    // screen. Collection pauses while the lifecycle is below STARTED.
    val state by model.uiState.collectAsStateWithLifecycle()
    // The method references are remembered per model so the screen gets the same lambda objects
    // across recompositions.
    ClipboardSettingsScreen(
        settings = state.settings,
        onClose = pageCloseAction,
        setClipboardSettings = remember(model) { model::setClipboardSettings },
        setClipboardHistoryLimit = remember(model) { model::setClipboardHistoryLimit },
        modifier = modifier,
    )
}
