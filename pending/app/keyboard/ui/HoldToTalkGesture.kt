/*
 * Builds the space key's modifier from three parts: one accessibility node whose click types a
 * space, tracking of the key's root position, and a tap gesture driven by a hold-to-talk session
 * factory. Callbacks and settings are wrapped in updated State holders, so the long-lived factory
 * and lambdas read the latest ones. When a gesture finishes, dispatchGestureEnd decides whether to
 * commit a space, stop voice input, cancel it or do nothing. It then resets the drag state and the
 * candidate flag.
 */
package app.keyboard.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import app.keyboard.settings.currentKeyboardSettings
import kotlin.math.max

@Composable
fun Modifier.Companion.spaceHoldToTalkGesture(
    longPressThresholdMs: Long,
    swipeThresholdPx: Float,
    contentDescription: String = "空格，按住说话",
    onSpaceTap: (() -> Unit)?,
    onVoiceStart: () -> Unit,
    onVoiceStop: () -> Unit,
    onVoiceCancel: () -> Unit,
    onGestureStateChange: (DragState) -> Unit,
    onHoldToTalkCandidateChanged: ((Boolean) -> Unit)?,
): Modifier {
    // Each State keeps its identity across recompositions while its value tracks the newest
    // argument. The remembered lambdas below therefore need no rebuild when the caller passes new
    // lambdas.
    val currentOnSpaceTap = rememberUpdatedState(onSpaceTap)
    val currentOnVoiceStart = rememberUpdatedState(onVoiceStart)
    val currentOnVoiceStop = rememberUpdatedState(onVoiceStop)
    val currentOnVoiceCancel = rememberUpdatedState(onVoiceCancel)
    val currentOnGestureStateChange = rememberUpdatedState(onGestureStateChange)
    val currentOnHoldToTalkCandidateChanged = rememberUpdatedState(onHoldToTalkCandidateChanged)
    val currentSwipeThresholdPx = rememberUpdatedState(swipeThresholdPx)
    // Settings are read on every composition, and the factory sees them only through this holder.
    val currentSettings = rememberUpdatedState(currentKeyboardSettings())
    val touchPosition = remember { mutableStateOf(Offset.Zero) }
    val cursorPosition = remember { mutableStateOf(Offset.Unspecified) }
    val feedbackSettings = rememberUpdatedState(currentKeyFeedbackSettings())
    // The helper is created once and receives a lambda that reads the current feedback settings
    // rather than a snapshot.
    val feedbackHelper = remember {
        KeyboardFeedbackHelper { feedbackSettings.value }
    }
    // Plays the key feedback and forwards the tap to the latest space callback
    val commitSpace = remember<() -> Unit> {
        {
            feedbackHelper.performTapFeedback()
            currentOnSpaceTap.value?.invoke()
        }
    }
    // Clamps the threshold to at least 1 ms, so 0 and -50 both become 1.
    val longPressMs = max(1L, longPressThresholdMs)
    // Uses the tracker provided through the composition local, or one remembered here when none is
    // provided.
    val tapTracker = LocalCandidateViewState.current ?: remember { CandidateViewState() }

    // Rebuilt when the description or the tap callback changes. The click action is exposed only
    // when a tap callback exists, so a key without one offers just its description.
    val semanticsProperties = remember<SemanticsPropertyReceiver.() -> Unit>(contentDescription, onSpaceTap) {
        {
            this.contentDescription = contentDescription
            if (onSpaceTap != null) {
                onClick {
                    commitSpace()
                    true
                }
            }
        }
    }
    // Each placement stores the key's root offset and resets the cursor to Unspecified.
    val onPositioned = remember<(LayoutCoordinates) -> Unit> {
        { coordinates ->
            touchPosition.value = coordinates.positionInRoot()
            cursorPosition.value = Offset.Unspecified
        }
    }
    // Every key except longPressMs is a State holder with a stable identity, so in practice the
    // factory is rebuilt only when the clamped threshold changes.
    val sessionFactory = remember(
        currentOnHoldToTalkCandidateChanged,
        currentOnGestureStateChange,
        currentOnSpaceTap,
        currentOnVoiceStop,
        currentOnVoiceCancel,
        currentSwipeThresholdPx,
        longPressMs,
        currentSettings,
        currentOnVoiceStart,
    ) {
        HoldToTalkSessionFactory(
            currentOnHoldToTalkCandidateChanged,
            longPressMs,
            currentOnSpaceTap,
            commitSpace,
            currentOnVoiceStop,
            currentOnVoiceCancel,
            currentOnGestureStateChange,
            touchPosition,
            currentSwipeThresholdPx,
            cursorPosition,
            currentSettings,
            currentOnVoiceStart,
        )
    }

    // Clearing semantics hides any child nodes, so the key is announced as a single element.
    return clearAndSetSemantics(semanticsProperties)
        .onGloballyPositioned(onPositioned)
        .keyboardTapGesture(tapTracker, sessionFactory)
}

/**
 * Finishes a space-key gesture: cancels, stops or commits depending on whether voice input
 * was started, the swipe direction and whether the gesture was cancelled.
 */
internal fun dispatchGestureEnd(
    voiceStarted: Boolean,
    swipeDirection: SwipeDirection?,
    onSpaceTap: State<(() -> Unit)?>,
    commitSpace: () -> Unit,
    onVoiceStop: State<() -> Unit>,
    onVoiceCancel: State<() -> Unit>,
    onGestureStateChange: State<(DragState) -> Unit>,
    onHoldToTalkCandidateChanged: State<(Boolean) -> Unit>,
    isCancelled: Boolean,
) {
    try {
        val hasSpaceTap = onSpaceTap.value != null

        // Checked in order: a cancel wins, a DELETE swipe during voice discards it, any other end
        // during voice stops it, and only a gesture without voice commits a space. For example,
        // voiceStarted with a null swipe gives StopVoice, and a cancel without voice gives None.
        val action = when {
            isCancelled && voiceStarted -> EndAction.CancelVoice
            isCancelled -> EndAction.None
            voiceStarted && swipeDirection == SwipeDirection.DELETE -> EndAction.CancelVoice
            voiceStarted -> EndAction.StopVoice
            hasSpaceTap -> EndAction.CommitSpace
            else -> EndAction.None
        }

        when (action) {
            EndAction.CommitSpace -> commitSpace()

            EndAction.StopVoice ->
                onVoiceStop.value.invoke()

            EndAction.CancelVoice ->
                onVoiceCancel.value.invoke()

            EndAction.None -> Unit
        }
    } finally {
        // Runs even if a callback throws. The drag state resets only when voice had started, while
        // the hold-to-talk candidate flag is always cleared.
        if (voiceStarted) {
            onGestureStateChange.value.invoke(DragState())
        }
        onHoldToTalkCandidateChanged.value.invoke(false)
    }
}
