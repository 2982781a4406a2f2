/*
 * Runs a dialog-closing action. For kinds 0, 1 and 2, dialogVisible is set to false before action
 * runs. Any other kind only hides the dialog.
 */
package app.keyboard.ui

import androidx.compose.runtime.MutableState

/** Hides the dialog tracked by [dialogVisible]; every kind except 3 then runs [action]. */
class ActionCallback(
    private val action: () -> Unit,
    private val dialogVisible: MutableState<Boolean>,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                // Because the dialog is hidden first, it stays hidden even if action throws.
                dialogVisible.value = false
                action()
            }
            1 -> {
                dialogVisible.value = false
                action()
            }
            2 -> {
                dialogVisible.value = false
                action()
            }
            else -> dialogVisible.value = false
        }
    }
}
