package app.ui2

import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Rect

/**
 * Points the user at the voice reading entry of the mine page (its bounds in the root) with a
 * confirm and a dismiss choice.
 */
@Composable
fun VoiceReadingGuideUi(target: Rect, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AppDialog(
        onDismissRequest = onDismiss,
        title = "语音点读",
        message = "点击「语音点读」即可开启",
        confirmAction = AppDialogAction("去开启", onConfirm),
        dismissAction = AppDialogAction("知道了", onDismiss),
        label = "dialog.voiceReadingGuide",
    )
}
