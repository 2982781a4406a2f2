/*
 * Renders the voice reading tab: a fixed-size tutorial video card, a message host and, unless
 * reading is unsupported, a centered pill button whose emphasis, label and action follow the
 * accessibility reading state. The button flag is tab-local state keyed by the video URL. It is
 * handed to LabelCoroutine, shown by the card and set through the card's onClose. The file also
 * holds the tutorial error rule, plain MutableState flag accessors and a play/pause toggle for a
 * VideoView.
 */
@file:JvmName("VoiceReadingComposables")

package app.home.state

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.MutableIntState
import android.widget.VideoView
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import app.config2.RemoteConfigMapper
import app.ui.TextStyles.lineHeightFor
import app.ui2.AppMessageHost
import app.ui2.ButtonEmphasis
import app.ime.util.ImeMath
import app.misc.rememberInteractionHapticClick
import app.home.state.AccessibilityReadingState
import app.coroutines.scope.InvalidModeException

@Composable
private fun HomePrimaryPill(
    pill: ButtonEmphasis,
    onClick: () -> Unit,
    content: @Composable RowScope.() -> Unit
) {
    // Centers a button 300 dp wide and at least 52 dp tall. Its colors are read from
    // ImeMath.currentColors() on each composition, and the click goes through the haptic wrapper
    // with the given emphasis.
    Box(Modifier.fillMaxWidth(), Alignment.Center) {
        Button(
            onClick = rememberInteractionHapticClick(pill, onClick = onClick),
            modifier = Modifier.width(300.dp).heightIn(min = 52.dp),
            shape = RoundedCornerShape(26.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(ImeMath.currentColors().colors.accent), contentColor = Color(ImeMath.currentColors().colors.onAccent)),
            content = content
        )
    }
}

@Composable
internal fun VoiceReadingTab(
    videoUrl: String?, playing: Boolean, accessibilityReadingState: AccessibilityReadingState,
    onOpenAccessibilitySettings: () -> Unit, onAcceptPointReadingConsent: () -> Unit,
    onPointReadingEnabledChange: (Boolean) -> Unit
) {
    // Keyed by videoUrl, so a new URL recreates the state and the button flag starts out false
    // again.
    val showButtonState = remember(videoUrl) { mutableStateOf(false) }
    val messageState = remember { mutableStateOf<String?>(null) }
    val hasButton = showButtonState.value
    // Restarts whenever the button flag or the URL changes; a null URL is passed on as an empty
    // string.
    LaunchedEffect(hasButton, videoUrl, block = LabelCoroutine(videoUrl.orEmpty(), showButtonState, messageState, null) as suspend CoroutineScope.() -> Unit)
    AppMessageHost(messageState.value, { messageState.value = null })
    // Remembering the setter on the state object keeps one lambda instance until videoUrl replaces
    // that state.
    VoiceTutorialCard(videoUrl.orEmpty(), showButtonState.value, playing, remember(showButtonState) { { value: Boolean -> showButtonState.value = value } })
    if (accessibilityReadingState != AccessibilityReadingState.UNSUPPORTED) {
        // States with ordinal 1 or 2 get the medium emphasis, all others the light one.
        val pill = when (accessibilityReadingState.ordinal) {
            0, 3, 4, 5, 6, 7 -> ButtonEmphasis.LIGHT
            1, 2 -> ButtonEmphasis.MEDIUM
            else -> throw InvalidModeException()
        }
        // Rebuilt only when the state or one of the three callbacks changes; otherwise the button
        // keeps the same click handler.
        val handleClick = remember(accessibilityReadingState, onAcceptPointReadingConsent, onOpenAccessibilitySettings, onPointReadingEnabledChange) {
            {
                // In the order of the label: give consent, open system settings, turn on, else turn off.
                when (accessibilityReadingState) {
                    AccessibilityReadingState.CONSENT_REQUIRED -> onAcceptPointReadingConsent()
                    AccessibilityReadingState.SERVICE_DISABLED -> onOpenAccessibilitySettings()
                    AccessibilityReadingState.APP_DISABLED -> onPointReadingEnabledChange(true)
                    else -> onPointReadingEnabledChange(false)
                }
            }
        }
        HomePrimaryPill(pill, handleClick) {
            // The label is picked by ordinal while the handler above matches by name, so both
            // depend on the enum's declaration order.
            val label = when (accessibilityReadingState.ordinal) {
                1 -> "开启语音点读"
                2 -> "前往系统设置"
                3 -> "打开应用点读"
                else -> "关闭应用点读"
            }
            Text(label, fontSize = 18.sp, lineHeight = lineHeightFor(18.sp))
        }
    }
}

/**
 * A flat 300 × 533 dp card in the current surface color, as wide as the pill below it.
 */
@Composable private fun VoiceTutorialCard(videoUrl: String, showButton: Boolean, playing: Boolean, onClose: (Boolean) -> Unit) {
    Box(Modifier.fillMaxWidth(), Alignment.Center) {
        Card(
            modifier = Modifier.width(300.dp).height(533.dp),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = Color(ImeMath.currentColors().colors.surface)),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
        ) { VoiceTutorialCardContent(showButton, videoUrl, playing, onClose) }
    }
}

/**
 * getFlag/setFlag and getFlagValue/setFlagValue are identical plain reads and writes of a
 * MutableState<Boolean>.
 */
internal fun getFlag(state: MutableState<Boolean>) = state.value
internal fun setFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

internal fun setFlagValue(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun getFlagValue(state: MutableState<Boolean>): Boolean = state.value

/**
 * The checks run in order, so a blank URL reports missing configuration and an untrusted URL
 * reports distrust even when showError is true; null means there is no message.
 */
internal fun tutorialErrorMessage(videoUrl: String, showError: Boolean): String? = when {
    videoUrl.isBlank() -> "教程视频地址未配置"
    !RemoteConfigMapper.isTrustedUrl(videoUrl) -> "教程视频地址不受信任"
    showError -> "教程视频加载失败，请重试"
    else -> null
}

/**
 * A tap on the tutorial video: playing pauses it at its position; paused plays it from there.
 */
internal fun togglePlayback(videoView: VideoView, isPlaying: MutableState<Boolean>, isAutoStopped: MutableState<Boolean>, resumePosition: MutableIntState) {
    if (getFlagValue(isPlaying)) {
        // The position is saved before pausing so that the next play can resume from it.
        resumePosition.intValue = videoView.currentPosition
        videoView.pause()
        setFlagValue(isPlaying, false)
        // isAutoStopped follows isPlaying here: false after a pause, true after a start.
        setFlag(isAutoStopped, false)
    } else {
        // A saved position of 0 skips the seek, so a first play starts from the beginning.
        if (resumePosition.intValue > 0) videoView.seekTo(resumePosition.intValue)
        videoView.start()
        setFlagValue(isPlaying, true)
        setFlag(isAutoStopped, true)
    }
}
