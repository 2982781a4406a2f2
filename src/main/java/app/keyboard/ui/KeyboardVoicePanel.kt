/*
 * Builds the voice-input panel of the keyboard in Compose: a language chip, a delete key, a status
 * area and a press-and-hold record button, all laid over an optional skin background. VoicePanel
 * reads the phase and partial text from voiceInputState and turns them into a display state. While
 * input is active it counts down a 60-second limit and passes the remaining fraction to
 * VoiceHoldButton, which draws it as a ring around the button. The hold button reports start, stop
 * or cancel from a raw pointer gesture. While recording, the status area shows
 * VoiceRecordingVisualizer, which pairs the animated VoiceWaveform bars with a countdown formatted
 * by formatDuration.
 */
package app.keyboard.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ggdfwl.imezmsrf.R
import app.ui.AppTextSize
import app.ui.KeyboardSkin
import app.ui.TextStyles.lineHeightFor
import app.skin.AssetKey
import app.skin.SkinBackground
import app.skin.AssetKey2
import app.skin.AssetKind
import app.keyboard.input.KeyAction
import app.ime.util.ImeMath
import app.skin.SkinVoicePanel
import app.ui2.appCopy
import kotlin.math.PI
import kotlin.math.absoluteValue
import kotlin.math.sin
import kotlinx.coroutines.delay

/**
 * Used below as the minimum height of the status area outside the prompt state. It is not the hold
 * button's size, which is fixed at 102.dp.
 */
val buttonSize: Dp = 52.dp

/**
 * Draws the record button inside a fixed 102.dp box. When assetBitmap is given, the shape is
 * square, the surface is transparent, and border, shadow, key visual override and pressed look are
 * all dropped. Otherwise it is a circle styled from the voice mic asset or the skin accent. A
 * progress value above zero adds an animated outer ring, and the progress is also exposed as a
 * 0..1 range for accessibility.
 */
@Composable
private fun VoiceHoldButton(
    skin: KeyboardSkin,
    visuals: KeyVisuals,
    assetBitmap: ImageBitmap?,
    progress: Float,
    label: String,
    onStart: () -> Unit,
    onStop: () -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier
) {
    // Set only by the gesture loop below. It drives both the press scale and the pressed flag
    // passed to SkinKeySurface.
    val buttonPressed = remember { mutableStateOf(false) }
    val progressAnimatable = remember { Animatable(progress) }
    // A new progress value restarts this effect, which cancels any running animation and animates
    // from the current value. For example, the countdown moves 1.0 to about 0.983 each second, and
    // the ring shrinks smoothly instead of jumping.
    LaunchedEffect(progress) {
        progressAnimatable.animateTo(progress)
    }
    val resolvedSkin = visuals.resolvedSkin
    val voiceMicRole = resolvedSkin?.document?.roleOverrides?.get("voiceMic")
    val voiceMicStyle = resolvedSkin?.findAsset(AssetKey.VOICE_MIC, AssetKey2.VOICE_MIC, AssetKind.Accent)
    // The style colour keeps the style's backgroundOpacity as alpha. If the style or its
    // backgroundColor is missing, the skin accent colour is used.
    val voiceMicBaseColor = voiceMicStyle
        ?.let { style -> style.backgroundColor?.let { parseHexColor(it).copy(alpha = style.backgroundOpacity) } }
        ?: skin.accentColor
    val voiceMicVisual = resolvedSkin?.document?.keyVisualOverrides?.get("voice.mic")
    val voiceMicBitmap = visuals.keyBackgrounds[AssetKey.VOICE_MIC]
    val voiceMicIconBitmap = visuals.keyForegroundIcons[AssetKey.VOICE_MIC]
    val voicePlainTextSize = AppTextSize.Supporting
    val voiceMicTextSize = visuals.scaleForKey(AssetKey.VOICE_MIC, voicePlainTextSize, voicePlainTextSize)
    // Ring colour uses the same source and fallback as the waveform colour in VoicePanel, so the
    // ring and the bars match.
    val modalAccentColor = resolvedSkin?.document?.voicePanel?.waveformColor
        ?.let { parseHexColor(it) }
        ?: skin.accentColor
    Box(
        modifier = modifier.size(102.dp),
        contentAlignment = Alignment.TopStart
    ) {
        val pressScaled = Modifier.fillMaxSize().keyboardPressScale(buttonPressed.value)
        val onPressedChange = remember<(Boolean) -> Unit> { { buttonPressed.value = it } }
        // pointerInput(Unit) starts its coroutine once and never restarts it. These updated-state
        // holders let the long-lived gesture loop call the latest callbacks and haptics instead of
        // those captured at first composition.
        val currentOnStart by rememberUpdatedState(onStart)
        val currentOnStop by rememberUpdatedState(onStop)
        val currentOnCancel by rememberUpdatedState(onCancel)
        val currentOnPressedChange by rememberUpdatedState(onPressedChange)
        val currentHaptics by rememberUpdatedState(rememberKeyboardFeedback())
        // Recording starts on the first touch; sliding above the button before release cancels it.
        val holdModifier = pressScaled
            .clearAndSetSemantics { contentDescription = label }
            .pointerInput(Unit) {
                awaitEachGesture {
                    val down = awaitFirstDown()
                    // The down event is consumed so that enclosing handlers do not also react to
                    // it. The order is: pressed look, haptic feedback, then onStart, so recording
                    // begins on touch before any movement.
                    down.consume()
                    currentOnPressedChange(true)
                    currentHaptics()
                    currentOnStart()
                    var canceled = false
                    try {
                        while (true) {
                            val event = awaitPointerEvent()
                            // Only the pointer that started the gesture is followed, and extra
                            // fingers are ignored. If that pointer no longer appears in an event,
                            // the gesture counts as canceled.
                            val change = event.changes.firstOrNull { it.id == down.id }
                            if (change == null) {
                                canceled = true
                                break
                            }
                            change.consume()
                            // This is re-evaluated on every move, in the box's local coordinates.
                            // A y below 0 means the finger is above the box's top edge, and
                            // sliding back inside clears the flag. For example, release at y = -5
                            // gives cancel, and release at y = 40 gives stop.
                            canceled = change.position.y < 0f
                            if (!change.pressed) break
                        }
                    } finally {
                        currentOnPressedChange(false)
                    }
                    if (canceled) currentOnCancel() else currentOnStop()
                }
            }
            .semantics { progressBarRangeInfo = ProgressBarRangeInfo(progress, 0f..1f) }
        val shape = if (assetBitmap != null) RoundedCornerShape(0.dp) else CircleShape
        val surfaceColor = if (assetBitmap != null) Color.Transparent else voiceMicBaseColor
        // A border is built only for a positive width and only when no asset bitmap replaces the
        // surface.
        val border = voiceMicStyle?.let { style ->
            style.borderWidthDp
                .takeIf { it > 0f && assetBitmap == null }
                ?.let { BorderStroke(it.dp, parseHexColor(style.borderColor)) }
        }
        val elevation = (if (assetBitmap == null && voiceMicStyle != null) voiceMicStyle.shadowElevationDp else 0f).dp
        SkinKeySurface(
            holdModifier,
            shape,
            surfaceColor,
            border,
            elevation,
            voiceMicStyle,
            if (assetBitmap == null) voiceMicVisual else null,
            voiceMicBitmap,
            voiceMicIconBitmap,
            buttonPressed.value && assetBitmap == null,
            "\u8bed\u97f3\u8f93\u5165",
            66f
        ) {
            KeyboardKeyContent(visuals, assetBitmap, voiceMicRole, voiceMicStyle, skin, voiceMicTextSize, "\u8bed\u97f3\u8f93\u5165")
        }
        // Progress is 0 whenever input is inactive, so the ring appears only during recording.
        if (progress > 0f) {
            Canvas(modifier = Modifier.fillMaxSize()) {
                val ringWidth = 1.4.dp.toPx()
                // For the 102.dp box this is about 51 - 1.4 = 49.6.dp. The level floor of 0.08
                // keeps a visible ring near the end of the countdown. The radius is 49.6 + 9 +
                // level × 20: about 78.6.dp at full progress and 60.2.dp at the floor. Both are
                // larger than half the box, so the ring is drawn outside the box bounds.
                val baseRadius = size.width.coerceAtMost(size.height) / 2f - ringWidth
                val level = progressAnimatable.value.coerceIn(0.08f, 1f)
                val ringRadius = baseRadius + 9.dp.toPx() + level * 20.dp.toPx()
                val accent = modalAccentColor
                drawCircle(
                    color = accent,
                    radius = ringRadius,
                    center = Offset(size.width / 2f, size.height / 2f),
                    style = Stroke(width = ringWidth)
                )
            }
        }
    }
}

/**
 * Composes the whole voice panel from the state and callbacks it is given. Its only own state is
 * the countdown. Layout is absolute: the chip and delete key sit at the top corners, the hold
 * button is centred at holdButtonTop, and the status area is placed 118.dp below that.
 */
@Composable
fun VoicePanel(
    skin: KeyboardSkin,
    visuals: KeyVisuals,
    panelBackground: SkinBackground?,
    backgroundBitmap: ImageBitmap?,
    voiceInputLanguage: String,
    showLanguageHint: Boolean,
    voiceInputState: KeyboardVoiceInputState,
    voiceVolume: () -> Float,
    onShowVoiceLanguages: () -> Unit,
    onVoiceInputStart: () -> Unit,
    onVoiceInputStop: () -> Unit,
    onVoiceInputCancel: () -> Unit,
    onAction: (KeyAction) -> Unit
) {
    // The button sits 80.dp from the top but moves up on short keyboards, and never goes below 0.
    // For example, a total height of 200.dp gives 47.dp, and 300.dp gives 80.dp.
    val holdButtonTop = minOf(
        80.dp,
        (LocalKeyboardDimens.current.totalHeightDp.dp - 153.dp).coerceAtLeast(0.dp)
    )
    val languageLineHeight = with(LocalDensity.current) { lineHeightFor(20.sp, 1.4f).toDp() }
    // The chip height is at least 36.dp, or the language line height plus 8.dp if that is taller.
    val languageChipHeight = maxOf(36.dp, 8.dp + languageLineHeight)
    val holdHint = appCopy("keyboard.voiceHold", "\u6309\u4f4f\u8bf4\u8bdd")
    val cancelHint = appCopy("keyboard.voiceCancel", "\u677e\u5f00\u53d6\u6d88")
    val resolvedSkin = visuals.resolvedSkin
    val voiceDeleteRole = resolvedSkin?.document?.roleOverrides?.get("voiceDelete")
    val voiceDeleteStyle = resolvedSkin?.findAsset(AssetKey.VOICE_DELETE, AssetKey2.VOICE_DELETE, AssetKind.Function)
    val deleteInteractionSource = remember { MutableInteractionSource() }
    val deletePressState = deleteInteractionSource.collectIsPressedAsState()
    // With no styled background colour, the delete key uses the current theme's function-key
    // colour.
    val voiceDeleteColor = voiceDeleteStyle
        ?.let { style -> style.backgroundColor?.let { parseHexColor(it).copy(alpha = style.backgroundOpacity) } }
        ?: Color(ImeMath.currentColors().colors.keyboardFunctionKey)
    val voiceDeleteIcon = visuals.actionIcons[AssetKey.VOICE_DELETE]
    val voiceDeleteVisual = resolvedSkin?.document?.keyVisualOverrides?.get("voice.delete")
    val voiceDeleteBitmap = visuals.keyBackgrounds[AssetKey.VOICE_DELETE]
    val voiceDeletePressedBitmap = visuals.keyForegroundIcons[AssetKey.VOICE_DELETE]
    val bodyTextSize = AppTextSize.Body
    val voiceDeleteTextSize = visuals.scaleForKey(AssetKey.VOICE_DELETE, bodyTextSize, bodyTextSize)
    val phase = voiceInputState.phase
    val voiceInputActive = phase.isActive()
    val voicePanelStyle = resolvedSkin?.document?.voicePanel ?: SkinVoicePanel()
    // The language can be changed only while the hint is shown and input is neither active nor
    // stopping. The arrow icon is dimmed by the same flag.
    val languageSelectable = showLanguageHint && !voiceInputActive && phase != VoicePhase.STOPPING
    val transcript = voiceInputState.partialText
    // Non-blank partial text takes priority over the state message.
    val voiceTopLabel = if (transcript.isBlank()) voiceInputState.message else transcript
    // The order of checks matters. An active phase always shows recording, then error. IDLE with
    // no transcript shows the prompt. Every other case shows the text label, including STOPPING
    // and IDLE with leftover text.
    val voiceCompositeState = when {
        phase.isActive() -> VoiceDisplayState.RECORDING
        phase == VoicePhase.ERROR -> VoiceDisplayState.ERROR
        phase == VoicePhase.IDLE && transcript.isBlank() -> VoiceDisplayState.PROMPT
        else -> VoiceDisplayState.FEEDBACK
    }
    // 118.dp below the button top places the status area 16.dp under the 102.dp button box.
    val statusTop = 118.dp + holdButtonTop
    // The prompt needs one 16.sp line. The other states reserve two body lines plus 8.dp, but
    // never less than buttonSize.
    val statusHeight = if (voiceCompositeState == VoiceDisplayState.PROMPT) {
        with(LocalDensity.current) { lineHeightFor(16.sp, 1.375f).toDp() }
    } else {
        val minimum = buttonSize
        val density = LocalDensity.current
        val twoLines = with(density) { lineHeightFor(AppTextSize.Body, 1.4f).toDp() } * 2
        maxOf(minimum, 8.dp + twoLines)
    }
    val currentOnVoiceInputStop by rememberUpdatedState(onVoiceInputStop)
    val remainingSeconds = remember { mutableStateOf(60) }
    // Counts down the recording limit while input is active and stops input when it runs out.
    LaunchedEffect(voiceInputActive) {
        remainingSeconds.value = 60
        if (!voiceInputActive) return@LaunchedEffect
        while (remainingSeconds.value > 0) {
            delay(1_000)
            remainingSeconds.value -= 1
        }
        currentOnVoiceInputStop()
    }

    // The panel is plain white unless a skin background is supplied, in which case that layer is
    // drawn first, beneath everything else.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                if (panelBackground != null) Color.Transparent else Color.White
            ),
        contentAlignment = Alignment.TopStart
    ) {
        if (panelBackground != null) {
            SkinBackgroundLayer(panelBackground, backgroundBitmap, Modifier.fillMaxSize())
        }
        // Width is kept between 110.dp and 220.dp, and long language names ellipsize. The
        // background composites the key colour over an opaque copy of the skin background, so a
        // translucent skin still gives a solid chip. The clip comes before the clickable, which
        // keeps press feedback inside the rounded corners.
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 12.dp, top = 12.dp)
                .widthIn(110.dp, 220.dp)
                .height(languageChipHeight)
                .semantics { contentDescription = voiceInputLanguage }
                .background(
                    skin.keyColor.compositeOver(skin.backgroundColor.copy(alpha = 1f)),
                    RoundedCornerShape(8.dp)
                )
                .clip(RoundedCornerShape(8.dp))
                .keyboardPressClickable(enabled = languageSelectable, onClick = onShowVoiceLanguages)
                .padding(horizontal = 12.dp)
        ) {
            Text(
                text = voiceInputLanguage,
                color = skin.textColor.copy(alpha = 0.9f),
                fontSize = 20.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = lineHeightFor(20.sp, 1.4f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Icon(
                painter = painterResource(R.drawable.redesign_keyboard_voice_arrow),
                contentDescription = "\u9009\u62e9\u8bed\u97f3\u8f93\u5165\u8bed\u8a00",
                modifier = Modifier.size(14.dp),
                tint = skin.textColor.copy(alpha = if (languageSelectable) 0.9f else 0.45f)
            )
        }

        // The width grows with font scale: two 18.sp lengths in dp plus 24.dp, at least 60.dp. At
        // scale 1 this is 18 × 2 + 24 = 60.dp. At scale 1.3 it is about 70.8.dp.
        val deleteLabelHeight = with(LocalDensity.current) { 18.sp.toDp() } * 2
        val deleteBorder = voiceDeleteStyle?.let { style ->
            style.borderWidthDp
                .takeIf { it > 0f }
                ?.let { BorderStroke(it.dp, parseHexColor(style.borderColor)) }
        }
        SkinKeySurface(
            Modifier
                .align(Alignment.TopEnd)
                .padding(top = 12.dp, end = 12.dp)
                .width(maxOf(60.dp, 24.dp + deleteLabelHeight))
                .height(languageChipHeight)
                .keyboardPressClickable(
                    repeatOnLongPress = true,
                    interactionSource = deleteInteractionSource,
                    onClick = { onAction(KeyAction.Delete) }
                ),
            RoundedCornerShape((voiceDeleteStyle?.radiusDp ?: 8f).dp),
            voiceDeleteColor,
            deleteBorder,
            (voiceDeleteStyle?.shadowElevationDp ?: 0f).dp,
            voiceDeleteStyle,
            voiceDeleteVisual,
            voiceDeleteBitmap,
            voiceDeletePressedBitmap,
            deletePressState.value,
            "\u5220\u9664",
            22f
        ) {
            KeyboardKeyContent(visuals, voiceDeleteIcon, voiceDeleteRole, voiceDeleteStyle, skin, voiceDeleteTextSize, "\u5220\u9664")
        }

        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = statusTop)
                .fillMaxWidth()
                .height(statusHeight),
            contentAlignment = Alignment.Center
        ) {
            // The crossfade runs only when the display state changes. Updates within one state,
            // such as a growing transcript in the text state or countdown ticks, recompose in
            // place.
            AnimatedContent(
                targetState = voiceCompositeState,
                modifier = Modifier.fillMaxSize(),
                transitionSpec = { fadeIn() togetherWith fadeOut() },
                contentAlignment = Alignment.Center,
                label = "voiceRecordingState"
            ) { state ->
                when (state) {
                    VoiceDisplayState.RECORDING -> VoiceRecordingVisualizer(
                        volume = voiceVolume,
                        countdownSeconds = remainingSeconds.value,
                        phaseMessage = cancelHint,
                        waveformColor = voicePanelStyle.waveformColor
                            ?.let { parseHexColor(it) }
                            ?: skin.accentColor,
                        countdownColor = skin.textColor,
                        messageColor = skin.textColor.copy(alpha = 0.6f)
                    )
                    VoiceDisplayState.PROMPT -> Text(
                        text = holdHint,
                        color = skin.textColor.copy(alpha = 0.6f),
                        fontSize = 16.sp,
                        lineHeight = lineHeightFor(16.sp, 1.375f),
                        textAlign = TextAlign.Center,
                        maxLines = 1
                    )
                    else -> Text(
                        text = voiceTopLabel,
                        color = skin.textColor,
                        fontSize = AppTextSize.Body,
                        lineHeight = lineHeightFor(AppTextSize.Body, 1.4f),
                        textAlign = TextAlign.Center,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }

        // The recording asset is preferred while active, but only if it exists among the loaded
        // chrome images. Otherwise the idle asset is used if loaded. If neither is loaded, a null
        // bitmap makes the button use its skin-styled circle.
        val availableAssets = visuals.chromeImages.keys
        val idleAsset = voicePanelStyle.idleButtonAsset
        val preferredAsset = if (voiceInputActive) voicePanelStyle.recordingButtonAsset ?: idleAsset else idleAsset
        val holdAssetName = preferredAsset?.takeIf { it in availableAssets }
            ?: idleAsset?.takeIf { it in availableAssets }
        val holdBitmap = holdAssetName?.let { visuals.chromeImages[it] }
        // This is the fraction of the limit left. For example, 45 seconds remaining gives 0.75.
        // When inactive it is 0, which hides the ring.
        val countdownProgress = if (voiceInputActive) remainingSeconds.value / 60f else 0f
        // The raw callbacks are passed straight through, because VoiceHoldButton wraps them in
        // updated-state holders itself.
        VoiceHoldButton(
            skin = skin,
            visuals = visuals,
            assetBitmap = holdBitmap,
            progress = countdownProgress,
            label = holdHint,
            onStart = onVoiceInputStart,
            onStop = onVoiceInputStop,
            onCancel = onVoiceInputCancel,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = holdButtonTop)
        )
    }
}

/**
 * Stacks the waveform above a row holding the countdown, a small separator dot and the cancel
 * hint.
 */
@Composable
private fun VoiceRecordingVisualizer(
    volume: () -> Float,
    countdownSeconds: Int,
    phaseMessage: String,
    waveformColor: Color,
    countdownColor: Color,
    messageColor: Color
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        VoiceWaveform(
            volume = volume,
            modifier = Modifier.size(160.dp, 30.dp),
            color = waveformColor
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each new second slides in from half its height below while the old value slides
            // fully up and fades out.
            AnimatedContent(
                targetState = countdownSeconds,
                transitionSpec = {
                    slideInVertically { it / 2 } + fadeIn() togetherWith
                            slideOutVertically { -it } + fadeOut()
                },
                label = "voiceCountdownText"
            ) { seconds ->
                Text(
                    text = formatDuration(seconds),
                    color = countdownColor,
                    fontSize = AppTextSize.Supporting,
                    fontWeight = FontWeight.Medium
                )
            }
            // The dot colour comes from the current theme's secondary text colour, not from the
            // skin.
            Box(
                modifier = Modifier
                    .size(3.dp)
                    .background(
                        Color(ImeMath.currentColors().colors.textSecondary).copy(alpha = 0.55f),
                        CircleShape
                    )
            )
            Text(
                text = phaseMessage,
                color = messageColor,
                fontSize = AppTextSize.Supporting,
                lineHeight = lineHeightFor(AppTextSize.Supporting, 1.375f)
            )
        }
    }
}

/**
 * The volume is read from the lambda during composition, clamped to 0..1 and floored at 0.08 so
 * the bars never go flat. The value is smoothed over 150 ms. A looping phase of 0 to 2π every 880
 * ms moves a sine ripple across the bars.
 */
@Composable
fun VoiceWaveform(
    volume: () -> Float,
    modifier: Modifier,
    color: Color,
    barCount: Int = 17
) {
    val amplitude = volume().coerceIn(0f, 1f)
    val displayAmplitude = if (amplitude < 0.08f) 0.08f else amplitude
    val animatedAmplitude by animateFloatAsState(
        targetValue = displayAmplitude,
        animationSpec = tween(durationMillis = 150),
        label = "voiceWaveformVolume"
    )
    val transition = rememberInfiniteTransition(label = "voiceWaveform")
    val phase by transition.animateFloat(
        initialValue = 0f,
        targetValue = PI.toFloat() * 2f,
        animationSpec = infiniteRepeatable(tween(880, easing = LinearEasing)),
        label = "voiceWaveformPhase"
    )
    Canvas(modifier = modifier.semantics { contentDescription = "语音波形" }) {
        // The width is split so bars plus 0.9× gaps fill just under the canvas. For 160.dp and 17
        // bars, each bar is about 4.95.dp with 4.46.dp gaps, totalling about 155.5.dp. That leaves
        // about 2.2.dp on each side after centring.
        val barWidth = (size.width / (barCount * 1.9f)).coerceAtLeast(2.dp.toPx())
        val gap = barWidth * 0.9f
        val totalWidth = barCount * barWidth + (barCount - 1) * gap
        val startX = (size.width - totalWidth) / 2f
        val centerY = size.height / 2f
        repeat(barCount) { index ->
            val progress = index / (barCount - 1f)
            // The envelope peaks at the middle bar (index 8 of 17) and is floored at 0.22, so edge
            // bars still move.
            val envelope = sin(progress * PI.toFloat()).coerceAtLeast(0.22f)
            // Each bar is offset by 0.72 rad in phase, and the absolute value keeps heights
            // non-negative.
            val wave = sin(phase + index * 0.72f).absoluteValue
            // Height is a fraction of canvas height: 0.16 plus amplitude × envelope × wave. At the
            // 0.08 floor the middle bar ranges over 0.16–0.24. At full volume it can reach 1.16
            // and extend past the canvas edges.
            val barHeight = size.height * (0.16f + animatedAmplitude * envelope * wave)
            val x = startX + index * (barWidth + gap)
            drawRoundRect(
                color = color.copy(alpha = 0.78f - progress * 0.22f),
                topLeft = Offset(x, centerY - barHeight / 2f),
                size = Size(barWidth, barHeight),
                cornerRadius = CornerRadius(barWidth / 2f)
            )
        }
    }
}

/**
 * Input is clamped to 0..60 and shown as zero-padded minutes:seconds. For example, 45 gives
 * "00:45", 60 gives "01:00" and -3 gives "00:00".
 */
private fun formatDuration(seconds: Int): String {
    val safeSeconds = seconds.coerceIn(0, 60)
    val minutes = safeSeconds / 60
    val remainingSeconds = safeSeconds % 60
    return "${minutes.toString().padStart(2, '0')}:${remainingSeconds.toString().padStart(2, '0')}"
}

/**
 * This one check controls the recording display, the countdown, the recording button asset and the
 * locking of the language chip.
 */
fun VoicePhase.isActive(): Boolean =
    this == VoicePhase.STARTING || this == VoicePhase.LISTENING
