package app.ui2

import android.widget.VideoView
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.compose.LifecycleStartStopEffectScope
import androidx.lifecycle.compose.LifecycleStopOrDisposeEffectResult
import com.valmetia.newime.core.ui.`SharedContentKt$VideoContentScreen$lambda$22$0$$inlined$onStopOrDispose$1` as StopOrDispose
import kotlinx.coroutines.delay

/** How long a video may stay loading before the page stops it and shows the error. */
private const val VIDEO_LOAD_TIMEOUT_MS = 15_000L

/** Stops a video that is still loading after the timeout and shows the error overlay (with its retry). */
internal suspend fun videoStopCoroutine(
    videoView: MutableState<VideoView?>,
    isLoading: MutableState<Boolean>,
    hasError: MutableState<Boolean>,
    isPlaying: MutableState<Boolean>,
) {
    val view = videoView.value ?: return
    if (!isLoading.value || hasError.value) return
    delay(VIDEO_LOAD_TIMEOUT_MS)
    view.stopPlayback()
    isLoading.value = false
    isPlaying.value = false
    hasError.value = true
}

/** On start resumes a video that was playing at the last stop; the stop saves position and state, then pauses. */
internal fun LifecycleStartStopEffectScope.videoLifecycleEffect(
    position: MutableIntState,
    videoView: MutableState<VideoView?>,
    playing: MutableState<Boolean>,
    hasError: MutableState<Boolean>,
): LifecycleStopOrDisposeEffectResult {
    val view = videoView.value
    if (view != null && playing.value && !hasError.value) {
        view.seekTo(position.intValue)
        view.start()
    }
    return StopOrDispose(this, videoView, position, playing)
}
