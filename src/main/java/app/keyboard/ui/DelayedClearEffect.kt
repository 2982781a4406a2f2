/*
 * Keeps dialog in step with sourceDialog: a non-null request is assigned at once, but clearing
 * waits 120 ms.
 */
package app.keyboard.ui

import androidx.compose.runtime.MutableState
import app.ui2.AppMessageDialogRequest
import kotlinx.coroutines.delay

suspend fun DelayedClearEffect(sourceDialog: MutableState<AppMessageDialogRequest?>, dialog: MutableState<AppMessageDialogRequest?>) {
    val value = sourceDialog.value
    if (value != null) {
        dialog.value = value
    } else {
        // If the coroutine is cancelled during this wait, the clear never runs and the old dialog
        // stays set.
        delay(120)
        dialog.value = null
    }
}
