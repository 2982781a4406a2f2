/*
 * Waits one frame if listening should continue, then starts speech only if the owner view is still
 * attached and has window focus.
 */
package app.ui3

import android.view.View
import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos

internal suspend fun focusFrameEffect(
    keepListening: Boolean,
    ownerView: View,
    currentStartSpeechOnFocus: State<() -> Unit>
) {
    if (!keepListening) return

    withFrameNanos { }

    if (ownerView.isAttachedToWindow && ownerView.hasWindowFocus()) {
        currentStartSpeechOnFocus.value()
    }
}
