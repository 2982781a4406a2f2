/*
 * Waits 30 seconds unless the visible or dismissed flag is already set, then, if both are still
 * unset, marks it dismissed, clears the active and collapsed flags, reports true to onStop and
 * stops playback.
 */
package app.home.state

import android.widget.VideoView
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.delay

internal suspend fun videoAutoStopCoroutine(
    videoView: VideoView,
    isVisible: MutableState<Boolean>,
    isDismissed: MutableState<Boolean>,
    isActive: MutableState<Boolean>,
    isCollapsed: MutableState<Boolean>,
    onStop: State<(Boolean) -> Unit>
) {
    if (getFlag(isVisible) || getFlag(isDismissed)) return
    // After 30 s, if neither flag has been set meanwhile, mark as dismissed and stop playback.
    delay(30_000L)
    if (!getFlag(isVisible) && !getFlag(isDismissed)) {
        val loop = false
        setFlag(isDismissed, true)
        setFlag(isActive, loop)
        setFlagValue(isCollapsed, loop)
        onStop.value(true)
        videoView.stopPlayback()
    }
}
