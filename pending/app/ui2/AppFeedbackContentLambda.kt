/*
 * Composable content slot that fills its area and centres a FormMessage showing the event's
 * message.
 */
package app.ui2

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

internal val AppFeedbackContentLambda: @Composable AnimatedContentScope.(AppToastEvent?) -> Unit = { event ->
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // A null event leaves the Box empty, so nothing is shown.
        event?.let {
            FormMessage(text = it.message)
        }
    }
}
