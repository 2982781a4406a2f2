/*
 * Holds a loading message and optional progress as Compose state, so readers recompose when either
 * changes. show normalizes its input by replacing a blank message and clamping progress, and clear
 * resets both values to null.
 */
package app.ui2

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class FeedbackState internal constructor() {

    var message: String? by mutableStateOf(null)
        private set

    var progress: Float? by mutableStateOf(null)
        private set

    fun show(message: String, progress: Float? = null) {
        // NaN progress is shown as 0, everything else is clamped to [0, 1].
        this.progress = progress?.let { if (it.isNaN()) 0f else it.coerceIn(0f, 1f) }
        this.message = message.takeIf { it.isNotBlank() } ?: "\u52a0\u8f7d\u4e2d\u2026"
    }

    fun clear() {
        message = null
        progress = null
    }
}
