/*
 * Wraps the update dialog's body in a rounded card filled with the surface colour of the current
 * IME colour scheme, passing every state and callback through unchanged.
 */
package app.dialog

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.ime.util.ImeMath
import app.ui3.UpdateDialogContent
import app.ui3.UpdateDialogPolicy
import app.ui3.UpdateUiState
import app.update.UpdateInfo

/** The update dialog's card: a rounded surface holding the dialog's body (UpdateDialogContent kind 0). */
@Composable
fun UpdateDialogCard(
    updateState: UpdateDialogPolicy,
    onDismiss: () -> Unit,
    versionInfo: UpdateInfo,
    closeLabel: String,
    downloadStatus: UpdateUiState,
    onUpdate: () -> Unit,
    onLater: () -> Unit,
    fallbackText: String,
) {
    // The card fills the available width up to 420 dp, so on wide screens it stays dialog-sized;
    // its corners are 20 dp.
    Surface(Modifier.fillMaxWidth().widthIn(max = 420.dp), RoundedCornerShape(20.dp), Color(ImeMath.currentColors().colors.surface)) {
        // UpdateDialogContent yields a composable function value that is called here at once with
        // the current composer, so its content is emitted inside this Surface; its last argument,
        // 0, picks kind 0.
        UpdateDialogContent(updateState, onDismiss, versionInfo, closeLabel, downloadStatus, onUpdate, onLater, fallbackText, 0)(currentComposer, 0)
    }
}
