/*
 * Gives keyboard keys a press-scale animation and click feedback through composition locals.
 * KeyboardPressAnimationProvider builds a FeedbackPlayer and a feedback profile from the settings
 * and publishes the animation config and a play callback. keyboardPressScale reads that config to
 * shrink a key while it is pressed. keyboardPressClickable pairs the scale with click handling,
 * feedback and an optional repeat on long press. rememberKeyboardFeedback hands the same play
 * callback to callers that have no clickable.
 */
package app.keyboard.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import app.misc.rememberInteractionHapticFeedback
import app.ui2.ButtonEmphasis
import java.io.File
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlinx.coroutines.delay

/**
 * Used outside any provider, so keys still animate at DYNAMIC strength by default.
 */
private val LocalPressState = staticCompositionLocalOf {
    KeyboardPressAnimationConfig(
        enabled = true,
        strength = AnimationStrength.DYNAMIC,
    )
}

/**
 * The default callback does nothing, so feedback requested outside a provider stays silent.
 */
internal val LocalPressFeedback = staticCompositionLocalOf<(ButtonEmphasis?, Boolean) -> Unit> { { _, _ -> } }

@Composable
internal fun KeyboardPressAnimationProvider(
    enabled: Boolean,
    strength: AnimationStrength,
    keyPressHapticStrength: Int,
    keyPressSoundStrength: Int,
    keyPressSoundProfile: String,
    keyPressSoundPackVersion: Int,
    keyPressSoundPackDir: File?,
    keyPressVolume: Int,
    content: @Composable () -> Unit,
) {
    val context = LocalContext.current
    val soundFileKey = keyPressSoundPackDir?.absolutePath
    val hapticEnabled = keyPressHapticStrength > 0
    // The player is rebuilt only when the context, sound profile, pack version or pack path
    // changes, or when haptics switch on or off. Changes to haptic strength above zero, sound
    // strength or volume keep the player and only change the profile.
    val player = remember(
        context,
        keyPressSoundProfile,
        keyPressSoundPackVersion,
        soundFileKey,
        hapticEnabled,
    ) {
        FeedbackPlayer(
            context,
            keyPressSoundPackDir,
            hapticEnabled,
        )
    }

    // Releases each player when a new key replaces it or the provider leaves composition.
    DisposableEffect(player) {
        onDispose {
            player.release()
        }
    }

    LaunchedEffect(player) {
        // Delays the refresh until the next frame.
        withFrameNanos { }
        player.refreshIfNeeded()
    }

    val feedbackProfile = remember(
        keyPressHapticStrength,
        keyPressSoundStrength,
        keyPressVolume,
    ) {
        val damping = keyPressHapticStrength.coerceIn(0, 40)
        val strength = keyPressSoundStrength.coerceIn(0, 4)
        val volume = keyPressVolume.coerceIn(0, 100)
        // Example: sound strength 2 and volume 50 give 2*255/4 = 127.5, rounded to 128, then
        // 128*50/100 = 64 for the amplitude. The base duration is 2*2+4 = 8 ms, scaled to 4 ms. A
        // nonzero amplitude always gets at least 1 ms. Haptic strength 20 becomes damping 0.5.
        val amplitude = ((if (strength != 0) (strength * 255f / 4f).roundToInt() else 0) * volume / 100f).roundToInt()
        val baseDurationMs = if (strength == 0) 0L else strength * 2L + 4L
        // Without any amplitude there is nothing to play.
        KeyboardFeedbackProfile(
            if (amplitude == 0) 0L else 10L,
            amplitude,
            if (amplitude == 0) {
                0L
            } else {
                (baseDurationMs * volume / 100f).roundToLong().coerceAtLeast(1L)
            },
            damping / 40f,
        )
    }

    // Both locals are static, so a changed value recomposes all of content instead of tracking
    // individual readers.
    CompositionLocalProvider(
        LocalPressState provides KeyboardPressAnimationConfig(
            enabled = enabled,
            strength = strength,
        ),
        LocalPressFeedback provides { emphasis, playSound ->
            player.play(feedbackProfile, emphasis, playSound)
        },
    ) {
        content()
    }
}

@Composable
internal fun Modifier.keyboardPressScale(
    pressed: Boolean,
    pressedScaleOverride: Float? = null,
): Modifier {
    val pressAnimation = LocalPressState.current
    if (!pressAnimation.enabled) return this

    val strength = pressAnimation.strength
    val config = if (!pressAnimation.enabled) {
        KeyboardPressAnimationStyle(1f, 1f, 700f)
    } else {
        // LIGHT has its own style, and every other strength, DYNAMIC included, shares the second
        // one.
        when (strength) {
            AnimationStrength.LIGHT -> KeyboardPressAnimationStyle(0.92f, 0.46f, 520f)

            else -> KeyboardPressAnimationStyle(0.88f, 0.38f, 460f)
        }
    }
    val resolvedPressedScale = when {
        !pressAnimation.enabled -> 1f
        // An override is clamped to 0.85..1, so 0.7 becomes 0.85 and values above 1 never enlarge
        // the key.
        pressedScaleOverride == null -> config.pressedScale
        else -> pressedScaleOverride.coerceIn(0.85f, 1f)
    }

    // A press runs a fixed 60 ms tween toward the pressed scale. A release springs back to 1 with
    // the style's damping and stiffness.
    val animatedScale = animateFloatAsState(
        targetValue = if (pressed) resolvedPressedScale else 1f,
        animationSpec = if (pressed) {
            tween(
                durationMillis = 60,
            )
        } else {
            spring(
                dampingRatio = config.dampingRatio,
                stiffness = config.stiffness,
            )
        },
        label = "keyboardPressScale",
    )

    // The animated value is read inside the layer block, so animation frames update the layer
    // without recomposing or relayouting.
    return this.graphicsLayer {
        scaleX = animatedScale.value
        scaleY = animatedScale.value
    }
}

@Composable
internal fun Modifier.keyboardPressClickable(
    enabled: Boolean = true,
    keyboardTapGesture: Boolean = false,
    role: Role? = null,
    repeatOnLongPress: Boolean = false,
    onLongClick: (() -> Unit)? = null,
    interactionSource: MutableInteractionSource? = null,
    emphasis: ButtonEmphasis? = null,
    onClick: () -> Unit,
): Modifier {
    // A caller-supplied source lets others observe the same press state; otherwise one is
    // remembered here.
    val resolvedInteractionSource = interactionSource ?: remember { MutableInteractionSource() }
    val pressed by resolvedInteractionSource.collectIsPressedAsState()
    val base = this.keyboardPressScale(pressed = pressed)
    val playSound = LocalPressFeedback.current
    val keyPressHandler = rememberInteractionHapticFeedback()
    // The controller and the effect are created once, so each input goes through
    // rememberUpdatedState to keep their calls on the latest values.
    val currentPlaySound = rememberUpdatedState(playSound)
    val currentKeyPressHandler = rememberUpdatedState(keyPressHandler)
    // Sound is always requested, and the second argument the controller passes to its first lambda
    // is ignored.
    val currentSoundEnabled = rememberUpdatedState(true)
    val currentEmphasis = rememberUpdatedState(emphasis)
    val currentOnClick = rememberUpdatedState(onClick)
    val currentOnLongClick = rememberUpdatedState(onLongClick)
    val feedbackController = remember {
        KeyPressFeedbackController(
            { emphasis, _ -> currentPlaySound.value(emphasis, currentSoundEnabled.value) },
            { emphasis -> currentKeyPressHandler.value(emphasis) },
        )
    }
    // With no long-press behaviour, a plain clickable is enough.
    if (!repeatOnLongPress && onLongClick == null) {
        val clickAction: () -> Unit = {
            feedbackController.perform(currentEmphasis.value)
            currentOnClick.value()
        }
        val clickModifier = base.clickable(
            interactionSource = resolvedInteractionSource,
            indication = null,
            enabled = enabled,
            role = role,
            onClick = clickAction,
        )
        val tapGesture = LocalKeyboardTapGesture.current
        // When the caller asks for it and a tap-gesture state is provided, the tap gesture sits on
        // top of the clickable and runs the same clickAction.
        if (
            keyboardTapGesture &&
            enabled &&
            tapGesture != null
        ) {
            return clickModifier.keyboardTapGesture(tapGesture) { _, _ ->
                clickAction()
            }
        }
        return clickModifier
    }

    // Set by a long press only when repeatOnLongPress is on. The effect below restarts whenever it
    // or pressed changes.
    val longPressTriggered = remember { mutableStateOf(false) }
    // Repeats the click while the key stays held after a long press.
    LaunchedEffect(pressed, longPressTriggered.value) {
        if (!longPressTriggered.value) return@LaunchedEffect

        // Each repeat also plays feedback. On release, the change in pressed restarts the effect,
        // which skips the loop and clears the flag. That restarts the effect once more, and this
        // time it returns at once.
        while (pressed) {
            delay(100L)
            feedbackController.perform(currentEmphasis.value)
            currentOnClick.value()
        }
        longPressTriggered.value = false
    }
    // The long press gives its own feedback, starts repeating if requested, and then runs
    // onLongClick if there is one.
    val longPressAction: () -> Unit = {
        feedbackController.perform(currentEmphasis.value)
        if (repeatOnLongPress) {
            longPressTriggered.value = true
        }
        currentOnLongClick.value?.invoke()
    }
    val clickAction: () -> Unit = {
        feedbackController.perform(currentEmphasis.value)
        currentOnClick.value()
    }
    // The clickable's own long-press haptic is off, so feedbackController is the only source of
    // haptics.
    return base.combinedClickable(
        interactionSource = resolvedInteractionSource,
        indication = null,
        enabled = enabled,
        role = role,
        onLongClick = longPressAction,
        hapticFeedbackEnabled = false,
        onClick = clickAction,
    )
}

@Composable
internal fun rememberKeyboardFeedback(): () -> Unit {
    val playSound = LocalPressFeedback.current
    // Plays sound with no emphasis, and the lambda is rebuilt only when the provided play callback
    // changes.
    return remember(playSound, true) {
        {
            playSound(null, true)
        }
    }
}
