/*
 * Shows a guide video over a half-transparent scrim that closes the guide when tapped. One
 * VideoView is built per video resource. It plays while the lifecycle is resumed and pauses on
 * pause. It is stopped when the composable leaves or the resource changes. A playback error, a tap
 * on the scrim, or five minutes after isPlaying becomes true each call onClose. The prepared and
 * playing flags are handed to the prepared listener together with the lifecycle.
 */
@file:JvmName("SettingsGuideOverlayKt")

package app.ui3

import android.media.AudioManager
import android.net.Uri
import android.widget.VideoView
import androidx.annotation.RawRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.ime.util.ImeMath
import kotlinx.coroutines.delay

@Composable
fun SettingsGuideOverlay(
    @RawRes videoResId: Int,
    onClose: () -> Unit
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycle = lifecycleOwner.lifecycle
    // Keyed on videoResId so that a new resource gets fresh flags along with a fresh VideoView.
    val isPlaying = remember(videoResId) { mutableStateOf(false) }
    val isVideoPrepared = remember(videoResId) { mutableStateOf(false) }
    val videoView = remember(videoResId) {
        VideoView(context).apply {
            // Requests only transient audio focus for the guide's playback.
            setAudioFocusRequest(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            setOnPreparedListener(
                VideoPreparedListener(
                    lifecycle,
                    this,
                    isVideoPrepared,
                    isPlaying
                )
            )
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own and the guide simply closes.
            setOnErrorListener { _, _, _ -> onClose(); true }
            // Builds an android.resource URI from the package name and the raw resource id.
            setVideoURI(Uri.parse("android.resource://${context.packageName}/$videoResId"))
        }
    }

    // Resumes on every lifecycle resume and pauses on pause or when the effect leaves, so the
    // video does not keep playing in the background.
    LifecycleResumeEffect(videoView) {
        videoView.resume()
        onPauseOrDispose { videoView.pause() }
    }

    DisposableEffect(videoView) {
        onDispose {
            // Clears the prepared flag before stopping, so the flag no longer reports the stopped
            // view as ready.
            isVideoPrepared.value = false
            videoView.stopPlayback()
        }
    }

    // Restarts whenever isPlaying changes. If playback stops before 300000 ms (five minutes), the
    // pending delay is cancelled and the timer starts again on the next play.
    LaunchedEffect(videoView, isPlaying.value) {
        if (isPlaying.value) {
            delay(300_000L)
            onClose()
        }
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The full-screen scrim uses the theme's scrim colour at half alpha. A click anywhere on
        // it closes the guide, with no ripple because indication is null.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(ImeMath.currentColors().colors.scrim).copy(alpha = 0.5f))
                .semantics(properties = remember { NavigationLambdas(20) as SemanticsPropertyReceiver.() -> Unit })
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClickLabel = "关闭引导",
                    onClick = onClose
                )
        )
        // The video is laid out inside the safe drawing area with 20 dp side margins and anchored
        // to the bottom centre.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .safeDrawingPadding()
                .padding(horizontal = 20.dp),
            contentAlignment = Alignment.BottomCenter
        ) {
            // key ties the AndroidView to this VideoView instance, so a new resource's view
            // replaces the old node instead of reusing it. onRelease stops the view when the node
            // goes away.
            key(videoView) {
                AndroidView(
                    factory = { videoView },
                    onRelease = { it.stopPlayback() }
                )
            }
        }
    }
}
