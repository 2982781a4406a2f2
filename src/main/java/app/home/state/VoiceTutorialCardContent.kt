/*
 * Shows a tutorial video card inside a column, or a centered message instead. The message path
 * runs when showButton is set or the URL fails RemoteConfigMapper.isTrustedUrl. Otherwise one
 * VideoView is remembered per videoUrl, and its prepared, completion and error listeners share the
 * same remembered flag holders. Two launched effects, a lifecycle resume effect and a disposable
 * effect read and write those same holders to drive playback. The overlay shows a spinner until
 * isReady turns true, plus a tap target that toggles playback.
 */
package app.home.state

import android.net.Uri
import android.widget.VideoView
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.config2.RemoteConfigMapper
import app.ime.util.ImeMath
import app.misc.rememberInteractionHapticClick
import app.ui2.ButtonEmphasis
import com.valmetia.newime.feature.home.`HomeVoiceReadingContentKt$VoiceTutorialCard$lambda$0$0$21$0$$inlined$onPauseOrDispose$1` as VideoPauseEffect
import com.valmetia.newime.feature.home.`HomeVoiceReadingContentKt$VoiceTutorialCard$lambda$0$0$22$0$$inlined$onDispose$1` as VideoDisposeEffect

@Composable
fun ColumnScope.VoiceTutorialCardContent(
    showButton: Boolean,
    videoUrl: String,
    playing: Boolean,
    onClose: (Boolean) -> Unit
) {
    // The trust check runs before any VideoView exists, so a URL that fails it never reaches
    // setVideoURI. showButton alone also takes this path, even when the URL is trusted.
    if (showButton || !RemoteConfigMapper.isTrustedUrl(videoUrl)) {
        // A null message from tutorialErrorMessage still renders the Text, with empty content.
        val errorMessage = tutorialErrorMessage(videoUrl, showButton) ?: ""

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = errorMessage,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
            // Within this branch, the skip button appears only when showButton is true and the URL
            // is trusted; an untrusted URL shows just the message.
            if (showButton && RemoteConfigMapper.isTrustedUrl(videoUrl)) {
                TextButton(
                    onClick = rememberInteractionHapticClick(ButtonEmphasis.MEDIUM) { onClose(true) },
                    colors = ButtonDefaults.textButtonColors(
                        containerColor = Color(ImeMath.currentColors().colors.accent),
                        contentColor = Color(ImeMath.currentColors().colors.onAccent)
                    )
                ) {
                    Text(text = "跳过教程")
                }
            }
        }
        // Returning here skips every remember below. When the branch later flips back, the video
        // path starts with a new VideoView and fresh flags.
        return
    }

    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // rememberUpdatedState lets listeners and effects that are built once per URL read the latest
    // playing and onClose without being rebuilt.
    val currentPlaying = rememberUpdatedState(playing)
    val currentOnClose = rememberUpdatedState(onClose)
    // Every holder is keyed on videoUrl, so a new URL resets them together with the view.
    // isAutoStopped starts true and resumePosition starts at 0.
    val isPlaying = remember(videoUrl) { mutableStateOf(false) }
    val isReady = remember(videoUrl) { mutableStateOf(false) }
    val isPrepared = remember(videoUrl) { mutableStateOf(false) }
    val isAutoStopped = remember(videoUrl) { mutableStateOf(true) }
    val resumePosition = remember(videoUrl) { mutableIntStateOf(0) }
    // The view is created here rather than in AndroidView's factory, so the effects and listeners
    // below all hold this same instance.
    val videoView = remember(videoUrl) {
        VideoView(context).apply {
            // Listeners receive the state holders themselves, not their current values, so writes
            // from player callbacks recompose this card.
            setOnPreparedListener(
                VideoPreparedListener(
                    this,
                    lifecycle,
                    isPrepared,
                    isReady,
                    resumePosition,
                    currentPlaying,
                    isAutoStopped,
                    isPlaying
                )
            )
            setOnCompletionListener(
                VideoCompletionListener(
                    isPrepared,
                    isPlaying,
                    isAutoStopped,
                    resumePosition
                )
            )
            setOnErrorListener(
                VideoErrorListener(
                    this,
                    isPrepared,
                    isPlaying,
                    isAutoStopped,
                    currentOnClose
                )
            )
            // Whitespace around the URL is trimmed before parsing, and loading starts here, before
            // the view is attached.
            setVideoURI(Uri.parse(videoUrl.trim()))
        }
    }
    // Reading isReady here makes readiness a key of the next effect.
    val ready = isReady.value

    // Whenever the view or readiness changes, the running auto-stop coroutine is cancelled and a
    // new one starts.
    LaunchedEffect(videoView, ready) {
        videoAutoStopCoroutine(videoView, isReady, isPrepared, isAutoStopped, isPlaying, currentOnClose)
    }
    // Each change of the playing argument cancels the previous playback coroutine and starts one
    // built from the current values, with null as the last argument.
    LaunchedEffect(
        playing, videoView,
        block = PlaybackCoroutine(playing, lifecycle, videoView, isAutoStopped, isPrepared, isReady, isPlaying, resumePosition, null)
            as suspend CoroutineScope.() -> Unit,
    )
    // The body runs on every resume, and its returned handler runs on pause or when the effect
    // leaves composition.
    LifecycleResumeEffect(videoView) {
        // Back in front: playback resumes where it stopped if it was playing and not ended.
        if (currentPlaying.value && getFlag(isAutoStopped) && !getFlag(isPrepared) && getFlag(isReady)) {
            // The seek happens only for a positive position: a saved 4200 ms seeks to 4200 before
            // start, while 0 starts from the beginning without seeking.
            if (resumePosition.intValue > 0) videoView.seekTo(resumePosition.intValue)
            videoView.start()
            setFlagValue(isPlaying, true)
        }
        // The handler built from the view and the shared holders is this effect's pause-or-dispose
        // cleanup.
        VideoPauseEffect(this, videoView, isPlaying, isPrepared, resumePosition, isPlaying)
    }
    DisposableEffect(videoView) {
        // This cleanup runs when the view leaves composition or is replaced by a new videoUrl.
        VideoDisposeEffect(videoView, isPrepared)
    }

    // Keying on videoUrl gives the overlay a new identity per URL, so the interaction source and
    // scale animation below reset with it.
    key(videoUrl) {
        Box(
            modifier = Modifier.Companion.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // The factory hands back the remembered view instead of creating one, so AndroidView
            // shows the same player the effects control.
            AndroidView(
                factory = { videoView },
                modifier = Modifier.Companion.fillMaxSize()
            )
            if (!isReady.value) {
                CircularProgressIndicator()
            }
            // The label serves as both the content description and the click label, naming pause
            // while playing and play otherwise.
            val playbackLabel = if (isPlaying.value) "暂停教程视频" else "播放教程视频"
            val playbackInteractionSource = remember { MutableInteractionSource() }
            val playbackPressed = playbackInteractionSource.collectIsPressedAsState().value
            // A pressed stopped button shrinks to 96%, so the 76 dp target is drawn at about 73
            // dp.
            val playbackScale by animateFloatAsState(
                targetValue = if (playbackPressed) 0.96f else 1f,
                label = "VoiceTutorialPlaybackScale"
            )
            // While playing, the target fills the whole card, so a tap anywhere toggles playback.
            // When stopped it is a small, press-scaled button.
            val playbackControlModifier = if (isPlaying.value) {
                Modifier.fillMaxSize()
            } else {
                Modifier
                    .size(76.dp)
                    .scale(playbackScale)
            }
            Box(
                modifier = playbackControlModifier
                    .semantics { contentDescription = playbackLabel }
                    .clickable(
                        interactionSource = playbackInteractionSource,
                        indication = null,
                        enabled = isReady.value && !isPrepared.value,
                        onClickLabel = playbackLabel,
                        role = Role.Button,
                        onClick = rememberInteractionHapticClick(ButtonEmphasis.LIGHT) {
                            togglePlayback(videoView, isPlaying, isAutoStopped, resumePosition)
                        }
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The 40 dp play circle has a null description because the enclosing tap target
                // already carries the label.
                if (isReady.value && !isPlaying.value) {
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .background(color = Color(ImeMath.currentColors().colors.accent), shape = CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Rounded.PlayArrow,
                            contentDescription = null,
                            tint = Color.White
                        )
                    }
                }
            }
        }
    }
}
