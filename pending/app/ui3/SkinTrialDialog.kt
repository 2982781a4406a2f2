package app.ui3

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import app.ui.DispatchLambda
import com.valmetia.newime.app.SkinTrialDraftViewModel

@Composable
fun SkinTrialDialog(draftModel: SkinTrialDraftViewModel, onDismiss: () -> Unit) {
    // Platform default width and system-window fitting are both turned off, so the content can
    // span the full window.
    androidx.compose.ui.window.Dialog(
        onDismissRequest = onDismiss,
        properties = androidx.compose.ui.window.DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        ),
    ) {
        DispatchLambda(13, onDismiss, draftModel).invoke(currentComposer, 0)
    }
}
