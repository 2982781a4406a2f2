/*
 * Describes one message dialog: a title, a body, and optional confirm and dismiss buttons with
 * their callbacks, layout and styling, plus optional composable content.
 */
package app.ui2

import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.text.TextStyle

data class AppMessageDialogRequest(
    val title: String,
    val message: String,
    val confirmText: String?,
    val onConsumed: () -> Unit,
    val dismissText: String? = null,
    val onDismiss: () -> Unit = {},
    val buttonLayout: ActionLayout = ActionLayout.HORIZONTAL,
    val dismissStyle: ButtonVariant = ButtonVariant.OUTLINED,
    val dismissTextStyle: TextStyle? = null,
    val content: ComposableLambda? = null,
)
