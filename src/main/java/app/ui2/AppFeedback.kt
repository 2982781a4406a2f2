/*
 * Provides app-wide toast and blocking loading feedback through composition locals.
 * AppFeedbackHost remembers one ToastState and one FeedbackState and provides both to its content.
 * Over that content it stacks the toast layer and, while a loading message is set, the loading
 * layer. Descendants post feedback by writing to the provided states, and the layers read them
 * back and render each one through AppFeedbackCard. Toasts are cleared by their own timer, while
 * the loading layer stays until its message is cleared.
 */
package app.ui2

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.material3.MaterialTheme
import app.ui.AppMotion
import app.ui.AppTextSize
import app.ui.TextStyles.lineHeightFor
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

/**
 * Lookups outside AppFeedbackHost get this default instance, which is separate from the one the
 * host draws.
 */
val LocalToastState = staticCompositionLocalOf { ToastState() }

val LocalLoadingState = staticCompositionLocalOf { FeedbackState() }

@Composable
fun AppFeedbackHost(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // remember keeps the same state objects across recompositions, so writes from descendants
    // reach the layers below.
    val toastState = remember { ToastState() }
    val loadingState = remember { FeedbackState() }
    CompositionLocalProvider(
        LocalToastState provides toastState,
        LocalLoadingState provides loadingState,
    ) {
        // Later Box children draw on top, so the order is content, then toast, then loading
        // overlay.
        Box(modifier = modifier.fillMaxSize()) {
            content()
            AppToastLayer(toastState = toastState)
            // The overlay exists only while a message is set; a null progress shows the card
            // without a spinner.
            loadingState.message?.let { message ->
                AppLoadingLayer(
                    message = message,
                    progress = loadingState.progress,
                )
            }
        }
    }
}

/**
 * The dialog ignores back presses and outside taps, and onDismissRequest does nothing, so the
 * caller closes it only by removing it from composition.
 */
@Composable
fun AppLoadingDialog(
    message: String = "\u652f\u4ed8\u786e\u8ba4\u4e2d...",
) {
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        ),
    ) {
        AppFeedbackCard(
            text = message,
        )
    }
}

@Composable
fun AppLoadingLayer(
    message: String,
    progress: Float?,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            // Swallows all pointer events so the content underneath cannot be touched.
            .pointerInput(Unit) {
                // Every pointer change is consumed in an endless loop, so the loop ends only when
                // the layer leaves composition.
                awaitPointerEventScope {
                    while (true) {
                        awaitPointerEvent().changes.forEach { it.consume() }
                    }
                }
            }
            .semantics(mergeDescendants = true) {},
        contentAlignment = Alignment.Center,
    ) {
        // For example, message "Saving" with progress 0.456 gives 45.6, rounded to 46, so the text
        // is "Saving 46%". The spinner is added only when progress is non-null.
        AppFeedbackCard(
            text = progress?.let { "$message ${(it * 100).roundToInt()}%" }
                ?: message,
            content = {
                progress?.let { currentProgress ->
                    Box(
                        modifier = Modifier
                            .padding(start = 8.dp)
                            .size(20.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(
                            progress = {
                                currentProgress.coerceIn(0f, 1f)
                            },
                            modifier = Modifier.size(16.dp),
                            strokeWidth = 3.dp,
                        )
                    }
                }
            },
        )
    }
}

@Composable
fun BoxScope.AppToastLayer(
    toastState: ToastState,
) {
    val toastEvent = toastState.message

    // Keying on toastId restarts the timer for each new toast and cancels the previous one's wait.
    LaunchedEffect(
        key1 = toastEvent?.toastId,
    ) {
        if (toastEvent == null) return@LaunchedEffect
        // Long toasts stay for 3.5 seconds and the others for 2 seconds.
        delay(if (toastEvent.isLongDuration) 3_500L else 2_000L)
        // After the wait, the toast is cleared only if the same id is still showing, so a stale
        // timer cannot remove a toast that replaced it.
        if (toastState.message?.toastId == toastEvent.toastId) {
            toastState.clear()
        }
    }

    // The new card fades in over 140 ms and slides down over 180 ms, while the old one fades and
    // slides up over 160 ms. A null target lets the last card animate out.
    AnimatedContent(
        targetState = toastEvent,
        transitionSpec = {
            (
                fadeIn(
                    animationSpec = tween(
                        durationMillis = 140,
                        easing = AppMotion.Emphasized,
                    ),
                ) + slideIntoContainer(
                    towards = androidx.compose.animation.AnimatedContentTransitionScope.SlideDirection.Down,
                    animationSpec = tween(
                        durationMillis = 180,
                        easing = AppMotion.Emphasized,
                    ),
                )
                ).togetherWith(
                fadeOut(
                    animationSpec = tween(
                        durationMillis = 160,
                        easing = AppMotion.Overshoot,
                    ),
                ) + slideOutOfContainer(
                    towards = androidx.compose.animation.AnimatedContentTransitionScope.SlideDirection.Up,
                    animationSpec = tween(
                        durationMillis = 160,
                        easing = AppMotion.Overshoot,
                    ),
                )
            )
        },
        label = "appToast",
    ) { currentEvent ->
        if (currentEvent == null) {
            // A null event emits nothing, which gives the exit animation an empty target.
            Unit
        } else {
            AppFeedbackCard(
                text = currentEvent.message,
            )
        }
    }
}

@Composable
fun AppFeedbackCard(
    text: String,
    content: (@Composable () -> Unit)? = null,
) {
    // The card is capped at 280 dp wide on a translucent inverse-surface background.
    Row(
        modifier = Modifier
            .widthIn(max = 280.dp)
            .background(
                color = MaterialTheme.colorScheme.inverseSurface.copy(alpha = 0.72f),
                shape = RoundedCornerShape(10.dp),
            )
            .padding(horizontal = 18.dp, vertical = 12.dp)
            .semantics {
                // A polite live region makes accessibility services announce changed text without
                // interrupting current speech.
                liveRegion = LiveRegionMode.Polite
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Optional leading content, such as the progress spinner, sits before the text with 10 dp
        // spacing.
        content?.invoke()
        Text(
            text = text,
            color = MaterialTheme.colorScheme.inverseOnSurface,
            fontSize = AppTextSize.Body,
            lineHeight = lineHeightFor(AppTextSize.Body),
        )
    }
}
