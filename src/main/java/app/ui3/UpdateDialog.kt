/*
 * Renders the app-update dialog from UpdateUiState, or nothing when it holds no update. It derives
 * the progress, button visibility and texts into an UpdateDialogPolicy and shows the announcement
 * dialog. It then opens a Dialog whose content receives that policy together with the callbacks.
 */
package app.ui3

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import androidx.compose.runtime.currentComposer
import app.ui2.AnnouncementDialogs
import app.ui2.appCopy
import app.update.UpdateLevel
import app.update.UpdateStatus

@Composable
fun UpdateDialog(
    state: UpdateUiState,
    onDismiss: () -> Unit,
    onPostpone: () -> Unit,
    onUpdate: () -> Unit
) {
    val update = state.update ?: return
    val primaryText = appCopy("update.updateNow", "立即更新")
    val recheckText = appCopy("update.checkAgain", "重新下载")
    val preparingText = appCopy("common.loading", "正在准备更新")
    val closeDescription = appCopy("common.close", "关闭更新弹窗")

    // The percent is clamped to 0..100, so 130 shows as 100, and it is null while no action runs.
    val progressPercent = if (state.isActionInProgress) state.progressPercent?.coerceIn(0, 100) else null
    // The in-progress test comes first, so an idle state stays hidden even if a stale percent
    // remains.
    val progressMode = when {
        !state.isActionInProgress -> ProgressMode.HIDDEN
        progressPercent == null -> ProgressMode.INDETERMINATE
        else -> ProgressMode.DETERMINATE
    }
    val showActions = state.isUpdateAvailable
    val showClose = state.isUpdateAvailable
    // Postpone is offered only for STRONG_NOTICE updates and never while an action runs.
    val showPostponeButton = !state.isActionInProgress &&
        update.updateLevel == UpdateLevel.STRONG_NOTICE
    val progressLabel = when (progressMode) {
        ProgressMode.HIDDEN -> null
        ProgressMode.INDETERMINATE -> "更新进行中"
        ProgressMode.DETERMINATE -> "更新进度 $progressPercent%"
    }
    // A blank message, or any stage other than FAILED or PERMISSION_REQUIRED, gives null.
    val statusMessage = state.actionMessage
        .takeIf { it.isNotBlank() && state.actionStage in setOf(UpdateStatus.FAILED, UpdateStatus.PERMISSION_REQUIRED) }
    val primaryButtonText = if (state.actionStage == UpdateStatus.FAILED) recheckText else primaryText

    val uiState = UpdateDialogPolicy(
        showActions,
        showClose,
        showPostponeButton,
        state.isActionInProgress,
        progressMode,
        progressPercent,
        progressLabel,
        statusMessage,
        primaryButtonText
    )

    AnnouncementDialogs.ShowAnnouncementDialog(
        "dialog.appUpdate",
        "发现新版本",
        "查看更新说明并按提示完成更新",
        false
    )

    // The lambda is re-created when uiState or onDismiss changes; dismissal is ignored while the
    // close button is hidden.
    val onDismissRequest = remember(uiState, onDismiss) {
        { if (uiState.showClose) onDismiss() }
    }

    // Back presses and outside taps dismiss the dialog only when an update is available, and the
    // platform default width is turned off.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            dismissOnBackPress = showActions,
            dismissOnClickOutside = showActions,
            usePlatformDefaultWidth = false
        )
    ) {
        // The centred frame around the dialog's card.
        UpdateDialogContent(uiState, onDismiss, update, closeDescription, state, onUpdate, onPostpone, preparingText, 1)(currentComposer, 0)
    }
}
