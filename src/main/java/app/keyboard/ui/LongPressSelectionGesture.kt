package app.keyboard.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import app.ui.AppTypeStyle
import app.ui.TextStyles
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlinx.coroutines.withTimeoutOrNull

/** No press on the key (a long-press selection key at rest). */
object DragDone : PressState

/** The finger slid off the press before the long press: no click, no choice yet. */
object SwipingState : PressState

/** A press that ended choosing nothing. */
object DragIdle : SwipeResult

/** A press that ended as a tap. */
object ClickResult : SwipeResult

/** The key's press feedback (sound and vibration), played on a tap or a choice. */
fun interface KeyFeedback {
    fun trigger()
}

/** The popup's option text: the body style in the given colour, centred. */
@Composable
fun TextStyles.bodyLargeStyle(color: Color): TextStyle = AppTypeStyle.Body.copy(color = color, textAlign = TextAlign.Center)

/** A key's pointer input on the keyboard's pointer coordinator (one touch drives one key). */
fun Modifier.coordinatedPointerInput(pointer: PointerCoordinator, block: suspend PointerInputScope.() -> Unit): Modifier =
    pointerInput(pointer, block)

/**
 * A long-press selection key's gesture: a tap clicks; held for longPressTimeout the options open at defaultIndex and the
 * finger's position picks one (across the popup's placement when given, else one option per maxSwipeDistance), which
 * the release chooses; a swipe up past swipeUpDistance picks swipeUpIndex. Each state change goes to onStateChanged.
 */
suspend fun PointerInputScope.detectLongPressSelection(
    optionCount: Int,
    defaultIndex: Int,
    swipeUpIndex: Int?,
    longPressTimeout: Long,
    placement: LongPressPopupLayout?,
    onClick: () -> Unit,
    onSelectedIndex: (Int) -> Unit,
    onStateChanged: (PressState) -> Unit,
    touchTime: Long,
) = awaitEachGesture {
    val down = awaitFirstDown()
    val tracker = SwipeSelectorState(
        optionCount, defaultIndex, swipeUpIndex, viewConfiguration.touchSlop, size.width.toFloat(), size.height.toFloat(), touchTime, placement,
    )
    val moveTo: (PressState) -> Unit = { tracker.state = it; onStateChanged(it) }
    tracker.startX = down.position.x
    tracker.startY = down.position.y
    tracker.downTime = down.uptimeMillis
    var lastEventTime = down.uptimeMillis
    down.consume()
    moveTo(PressedState(true))
    while (true) {
        val waiting = tracker.state is PressedState
        val event = if (waiting) withTimeoutOrNull(longPressTimeout - (lastEventTime - tracker.downTime)) { awaitPointerEvent() } else awaitPointerEvent()
        if (event == null) {
            moveTo(SelectingState(defaultIndex))
            continue
        }
        val change = event.changes.firstOrNull { it.id == down.id } ?: break
        change.consume()
        lastEventTime = change.uptimeMillis
        if (!change.pressed) break
        tracker.swipeX = change.position.x - tracker.startX
        tracker.swipeY = change.position.y - tracker.startY
        val state = tracker.state
        when {
            swipeUpIndex != null && state !is SelectingState && -tracker.swipeY > tracker.swipeUpDistance -> moveTo(SelectingState(swipeUpIndex))
            state is SelectingState -> {
                val index = if (placement != null && placement.widthPx > 0) {
                    floor((change.position.x - placement.leftInKeyPx) / (placement.widthPx.toFloat() / optionCount)).toInt()
                } else {
                    defaultIndex + (tracker.swipeX / tracker.maxSwipeDistance.coerceAtLeast(1f)).roundToInt()
                }.coerceIn(0, optionCount - 1)
                if (index != state.index) moveTo(SelectingState(index))
            }
            state is PressedState && (abs(tracker.swipeX) > tracker.threshold || abs(tracker.swipeY) > tracker.threshold) -> {
                tracker.swiping = true
                moveTo(SwipingState)
            }
        }
    }
    when (val result = tracker.resolveResult()) {
        is ClickResult -> onClick()
        is SelectedIndex -> onSelectedIndex(result.index)
    }
    moveTo(DragDone)
}
