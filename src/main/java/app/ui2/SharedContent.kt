/*
 * Shows a titled video page whose playback state lives in remembered holders. A launched effect
 * runs videoStopCoroutine on those holders and restarts on any change of its keys. A lifecycle
 * start effect runs videoLifecycleEffect on each start. The page content receives all holders,
 * including the token under the name retryCount.
 */
@file:JvmMultifileClass
@file:JvmName("SharedContentKt")

package app.ui2

import android.widget.VideoView
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleStartEffect
import androidx.lifecycle.compose.LocalLifecycleOwner

@Composable
fun VideoContentScreen(
    title: String,
    videoUrl: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Every playback state below is recreated when the url or this token changes.
    val stopRequestToken = remember(videoUrl) { mutableIntStateOf(0) }
    // A blank url starts with loading false, any other url with loading true.
    val restoredLoading = remember(videoUrl, stopRequestToken.intValue) { mutableStateOf(videoUrl.isNotBlank()) }
    val restoredErrorVisible = remember(videoUrl, stopRequestToken.intValue) { mutableStateOf(false) }
    val pageState = remember(videoUrl, stopRequestToken.intValue) { mutableStateOf(false) }
    val videoView = remember(videoUrl, stopRequestToken.intValue) { mutableStateOf<VideoView?>(null) }
    val playing = remember(videoUrl, stopRequestToken.intValue) { mutableStateOf(false) }
    val progress = remember(videoUrl, stopRequestToken.intValue) { mutableIntStateOf(0) }
    val lifecycle = LocalLifecycleOwner.current.lifecycle

    // Loading, error and the current VideoView are keys too, so each change of them cancels the
    // running coroutine and starts a new one.
    LaunchedEffect(
        videoUrl,
        stopRequestToken.intValue,
        videoView.value,
        restoredLoading.value,
        restoredErrorVisible.value,
    ) {
        videoStopCoroutine(
            videoView = videoView,
            isLoading = restoredLoading,
            hasError = restoredErrorVisible,
            isPlaying = playing,
        )
    }

    // Restarts when a different VideoView is set; the block's result decides what runs on stop or
    // dispose.
    LifecycleStartEffect(videoView.value) {
        videoLifecycleEffect(progress, videoView, playing, restoredErrorVisible)
    }

    val unconfiguredText = appCopy("tutorial.unconfiguredUrl", "视频地址未配置")
    val untrustedText = appCopy("tutorial.untrustedUrl", "视频地址不受信任")

    appPageScaffold(
        title = title,
        onBack = onBack,
        modifier = modifier,
        contentPadding = PaddingValues(0.dp),
        scrollable = false,
    ) {
        with(
            VideoScaffoldContent(
                url = videoUrl,
                html = unconfiguredText,
                text = untrustedText,
                errorVisible = restoredErrorVisible,
                loading = restoredLoading,
                progress = progress,
                pageState = pageState,
                lifecycle = lifecycle,
                settings = playing,
                visible = videoView,
                retryCount = stopRequestToken,
            )
        ) { invoke() }
    }
}
