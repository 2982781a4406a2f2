/*
 * Draws the queue's current H5 dialog as a Material alert dialog and sends each way of closing it
 * to DialogResultAction with its own code: 0 for dismissal, 1 for confirm, 2 for cancel. Only
 * CONFIRM dialogs get the cancel button.
 */
@file:JvmName("H5DialogHost")

package app.h5

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.ui3.DialogResultAction
import app.ui3.H5DialogKind
import app.ui3.H5DialogQueue

/** Shows the H5 page's first waiting dialog; its buttons and dismissal answer it. */
@Composable
fun renderDialogQueue(queue: H5DialogQueue) {
    val dialog = queue.current.value ?: return
    val spec = dialog.spec
    // Keying remember on the dialog builds new answer actions for each dialog, so a button never
    // answers a dialog that has already been replaced.
    val dismiss = remember(dialog) { DialogResultAction(queue, dialog, 0) }
    val confirm = remember(dialog) { DialogResultAction(queue, dialog, 1) }
    val cancel = remember(dialog) { DialogResultAction(queue, dialog, 2) }
    AlertDialog(
        onDismissRequest = { dismiss() },
        confirmButton = { TextButton(onClick = { confirm() }) { Text(spec.confirmText) } },
        dismissButton = if (spec.kind == H5DialogKind.CONFIRM) {
            { TextButton(onClick = { cancel() }) { Text(spec.cancelText) } }
        } else null,
        title = { Text(spec.title) },
        text = { Text(spec.message) },
    )
}
