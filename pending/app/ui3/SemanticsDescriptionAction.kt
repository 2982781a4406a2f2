/*
 * Sets a semantics content description from UpdateDialogUiState chosen by kind: 0 and 1 both use
 * progressContentDescription, and any other kind builds a label from primaryActionLabel.
 */
package app.ui3

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

private class SemanticsDescriptionAction(
    private val owner: UpdateDialogUiState,
    private val kind: Int,
) : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        when (kind) {
            // requireNotNull throws IllegalArgumentException when the progress description is
            // null.
            0 -> receiver.contentDescription =
                requireNotNull(value = owner.progressContentDescription)
            1 -> receiver.contentDescription =
                requireNotNull(value = owner.progressContentDescription)
            else -> receiver.contentDescription =
                "更新操作：${owner.primaryActionLabel}"
        }
    }
}
