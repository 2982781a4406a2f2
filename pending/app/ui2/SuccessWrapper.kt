/*
 * Lays out card content as a ColumnScope composable whose arrangement is chosen by kind. Kinds 0
 * to 2 wrap the content in an inner Column with different padding and spacing. Kind 3 calls the
 * content with no wrapper, and any other kind places a kind-3 wrapper inside SectionCard.
 */
package app.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Card bodies; [kind] selects the layout around [content].
private class SuccessWrapper(
    private val content: ComposableLambda,
    private val kind: Int,
) : (ColumnScope, Composer, Int) -> Unit {
    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        when (kind) {
            // This uses 15dp padding on all sides with 10dp gaps, against 12dp and 12dp for kind
            // 1.
            0 -> with(scope) {
                Column(
                    modifier = Modifier.padding(15.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    content(this, composer, 6)
                }
            }
            1 -> with(scope) {
                Column(
                    modifier = Modifier.padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    content(this, composer, 6)
                }
            }
            // This pads only left and right and adds no gap between children.
            2 -> with(scope) {
                Column(
                    modifier = Modifier.padding(horizontal = 15.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    content(this, composer, 6)
                }
            }

            // The fallback also hands kind 3 to SectionCard, so the card gets the content
            // unwrapped.
            3 -> content(composer, 0)
            else -> SectionCard(content = SuccessWrapper(content, 3))
        }
    }
}
