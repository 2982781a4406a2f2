/*
 * Re-checks the privacy agreement and the clipboard feature flags on the service and winds back
 * whatever is no longer allowed. Depending on the checks, it resets input state, sends Chat
 * through handleCommand to leave a clipboard panel, resets the AI reply session, and stops voice
 * while closing the input connection resource. Each check reads the settings and flags again
 * instead of reusing an earlier read.
 */
package app.ui3

import androidx.compose.runtime.State
import app.dispatch.Chat
import app.dispatch.PanelType
import app.settings.backup.UserSettings
import com.valmetia.newime.app.ComposeImeService

internal suspend fun panelUpdateSuspend(
    service: ComposeImeService,
    userSettingsState: State<UserSettings>,
    currentPanel: State<PanelType>,
) {
    @Suppress("UNUSED_VARIABLE")
    val ignoredSessionRevision = ComposeImeService.revision
    val hasSymbolStage = service.editorSettings.featureFlags.clipboardEnabled
    val isPrivacyReady = userSettingsState.value.isPrivacyAgreementAcceptedCurrent
    // Input state is reset without clearing Rime when the clipboard is disabled or the current
    // agreement is not accepted.
    if (!hasSymbolStage || !isPrivacyReady) {
        service.resetInputState(clearRime = false)
    }
    val nextPanel = currentPanel.value
    val isPrivacyAgreementAccepted = userSettingsState.value.isPrivacyAgreementAcceptedCurrent
    val currentFeatureFlags = service.editorSettings.featureFlags
    // Example: on ClipboardH5 with the agreement accepted but clipboardH5Enabled false, this is
    // true, so Chat is sent. Panels other than the three listed never force a return.
    val shouldReturnToMainPanel = when (nextPanel) {
        PanelType.Clipboard -> !isPrivacyAgreementAccepted || !currentFeatureFlags.clipboardEnabled
        PanelType.ClipboardH5 -> !isPrivacyAgreementAccepted || !currentFeatureFlags.clipboardH5Enabled
        PanelType.ClipboardH5MyH5Panel -> !isPrivacyAgreementAccepted
        else -> false
    }
    if (shouldReturnToMainPanel) {
        service.handleCommand(Chat, null)
    }
    val shouldResetAiReplySession =
        !service.editorSettings.featureFlags.clipboardH5Enabled ||
            !userSettingsState.value.isPrivacyAgreementAcceptedCurrent
    if (shouldResetAiReplySession) {
        service.resetAiReplySession()
    }
    // Without the current agreement, voice is stopped before the input connection resource is
    // closed.
    val shouldStopVoiceInference = !userSettingsState.value.isPrivacyAgreementAcceptedCurrent
    if (shouldStopVoiceInference) {
        service.voiceUiStateHolder.stop()
        service.closeInputConnectionResource()
    }
}
