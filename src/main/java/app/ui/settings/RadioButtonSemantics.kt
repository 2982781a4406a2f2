/*
 * Marks a node as a radio button, selected only when its option string equals the currently
 * selected option.
 */
package app.ui.settings

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected

internal fun SemanticsPropertyReceiver.radioButtonSemantics(option: String, selectedOption: String) {
    role = Role.RadioButton
    selected = option == selectedOption
}
