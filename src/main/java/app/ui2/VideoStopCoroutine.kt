/*
 * Stops the VideoView once 30 seconds pass while playback continues and no stop was requested. It
 * returns at once when there is no view or nothing to stop.
 */
package app.ui2

import android.widget.VideoView
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class VideoStopCoroutine(
    val videoViewState: MutableState<VideoView?>,
    val playing: MutableState<Boolean>,
    val stopRequested: MutableState<Boolean>,
    val pending: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val videoView = videoViewState.value ?: return
        if (!playing.value || stopRequested.value) return
        // Stop playback if it is still running after 30 seconds
        delay(30000L)
        // The flags are checked again after the delay because they may change meanwhile. If the
        // coroutine is cancelled during delay, nothing is stopped.
        if (playing.value && !stopRequested.value) {
            stopRequested.value = true
            playing.value = false
            pending.value = false
            videoView.stopPlayback()
        }
    }
}
