package dialog

import callback.CallbackResult

/** A confirm dialog on the keyboard: its texts and what each choice does. */
class ConfirmDialog(
    val title: String,
    val message: String,
    val confirmLabel: String,
    val onConfirm: () -> Unit,
    val cancelLabel: String,
    val onCancel: () -> Unit,
)

fun interface ResultCallback {
    fun invoke(result: CallbackResult)
}
