package app.keyboard.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.brand.AppColors
import app.ime.util.ImeMath
import app.skin.SkinRoleOverride
import kotlin.math.PI
import kotlinx.coroutines.delay

/** Where the finger points while the space key is held to talk: the delete target (cancel) or the done target. */
enum class VoiceInputMode { DELETE, COMPLETE }

/** The dimmed keyboard behind the hold-to-talk bubble. */
fun DrawScope.drawSpaceVoiceScrim(tokens: AppColors) {
    drawRect(Color(tokens.voiceGestureOverlay))
}

/**
 * The line from the finger (the space key's centre when the origin is not known) up to the bubble's pointer, growing
 * with progress; it turns to the cancel colour while the finger points at the delete target.
 */
fun DrawScope.drawSpaceVoiceTrack(state: SpaceVoiceGestureState, tokens: AppColors, progress: Float, anchor: Offset?) {
    if (anchor == null) return
    val origin = Offset(state.originInRoot)
    val from = if (origin.isSpecified) origin - anchor else Offset(size.width / 2f, size.height - 22.dp.toPx())
    val to = Offset(size.width / 2f, 138.dp.toPx())
    val color = Color(if (state.target == VoiceInputMode.DELETE) tokens.voiceCancelSurface else tokens.voiceGestureAccent)
    drawLine(color, from, from + (to - from) * progress.coerceIn(0f, 1f), 3.dp.toPx(), StrokeCap.Round)
}

/** The bubble's content: the microphone level as a wave, and the time spoken so far. */
@Composable
fun spaceVoiceTip(voiceVolume: () -> Float, visuals: KeyVisuals) {
    val colors = ImeMath.currentColors().colors
    val amplitude = remember { derivedStateOf { voiceVolume().coerceIn(0f, 1f) } }
    val elapsed = remember { mutableIntStateOf(0) }
    // The wave moves on a quarter turn each second spoken.
    val phase = remember { derivedStateOf { elapsed.intValue * PI.toFloat() / 2f } }
    LaunchedEffect(Unit) {
        while (true) {
            delay(1000)
            elapsed.intValue += 1
        }
    }
    Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally), verticalAlignment = Alignment.CenterVertically) {
        val wave = remember(colors.voiceGestureAccent) { WaveLinesDraw(5, Color(colors.voiceGestureAccent), phase, amplitude) }
        Canvas(Modifier.size(40.dp, 28.dp).semantics { contentDescription = "语音波形" }, onDraw = wave)
        AnimatedContent(elapsed.intValue, label = "spaceVoiceElapsed", content = voiceStatusTextContent(Color(colors.voiceText)))
    }
}

/** A skin role's icon image, sized by the role's scale and moved by its offsets, with its label below when asked. */
@Composable
fun skinRoleImage(
    role: SkinRoleOverride, image: ImageBitmap, description: String, iconSizeDp: Float, showLabel: Boolean, modifier: Modifier,
    colorFilter: ColorFilter? = null, label: @Composable () -> Unit,
) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(role.iconLabelGapDp.dp, Alignment.CenterVertically), horizontalAlignment = Alignment.CenterHorizontally) {
        Image(
            image, description, Modifier.offset(role.iconOffsetXDp.dp, role.iconOffsetYDp.dp).height((iconSizeDp * role.iconScalePercent / 100f).dp),
            contentScale = ContentScale.Fit, colorFilter = colorFilter,
        )
        if (showLabel) label()
    }
}
