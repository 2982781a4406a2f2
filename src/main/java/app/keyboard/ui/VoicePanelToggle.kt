/*
 * Closes the voice toolbar panel by switching to Chat when voice input is disabled, and resets the
 * voice expansion flag when another panel is open.
 */
package app.keyboard.ui

import androidx.compose.runtime.MutableState
import app.dispatch.Chat
import app.dispatch.ImeUiState
import app.dispatch.PanelType

object VoicePanelToggle {
    fun toggle(
        panelState: ImeUiState,
        voiceEnabled: Boolean,
        onToolbarPanelToggle: (Chat) -> Unit,
        voiceToolbarExpansionState: MutableState<Boolean>
    ) {
        if (panelState.toolbarPanel != PanelType.Voice) {
            voiceToolbarExpansionState.value = false
        }
        // The voice panel is only usable while voice input is enabled
        val panelAvailable = when (panelState.toolbarPanel) {
            PanelType.Voice -> voiceEnabled
            else -> true
        }
        // For example, an open Voice panel with voiceEnabled false switches to Chat, while any
        // other open panel is left alone.
        if (!panelAvailable) {
            onToolbarPanelToggle(Chat)
        }
    }
}
