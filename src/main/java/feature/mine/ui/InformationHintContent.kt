/*
 * One composable row in which the leading slot and the button keep their natural width, the
 * message takes the rest, and each part is spaced 12 dp apart and centred vertically.
 */
package feature.mine.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A card body with a hint, an optional leading element and an optional action. */
@Composable
internal fun InformationHintContent(
    message: String,
    leadingContent: (@Composable () -> Unit)? = null,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        leadingContent?.invoke()
        // The weight lets a long message wrap rather than push the button out of the row.
        Text(message, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        // A label without a handler, or a handler without a label, shows no button.
        if (actionLabel != null && onAction != null) TextButton(onClick = onAction) { Text(actionLabel) }
    }
}
