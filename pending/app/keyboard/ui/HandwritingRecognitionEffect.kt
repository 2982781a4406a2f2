/*
 * Builds the coroutine body of a debounced handwriting recognition effect. It reads the live
 * boundary, syncs the stroke slots and records the session token. It then sleeps only for the part
 * of the debounce delay that has not yet passed since the last snapshot. After waking, it reads
 * the boundary again. Only if the token is unchanged and the canvas has a size does it flatten
 * every group's strokes into one request and send it.
 */
package app.keyboard.ui

import android.os.SystemClock
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.IntSize
import app.util.matchesBoundary
import app.dispatch.HandwritingRecognizeRequest
import app.dispatch.ImeInkStroke
import app.dispatch.StrokeSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Waits out the remaining debounce time and, if the stroke session still belongs to the
 * same token, sends all collected strokes for recognition.
 */
fun handwritingRecognitionEffect(
    session: StrokeSession,
    debounce: RecognitionDebounce,
    delayMillis: Long,
    boundsState: State<*>,
    configState: State<*>,
    strokeSlots: LinkedHashMap<*, *>,
    strokeCount: MutableIntState,
    canvasSize: MutableState<IntSize>,
    onRecognize: State<(HandwritingRecognizeRequest) -> Unit>,
    requestId: MutableState<Long?>,
): suspend CoroutineScope.() -> Unit = effect@{
    val boundary = liveBoundary(boundsState, configState)
    syncStrokeSlots(session, strokeSlots, strokeCount, boundary)
    // If this boundary has no token, there is nothing to recognize.
    val token = session.tokenFor(boundary) ?: return@effect
    val now = SystemClock.uptimeMillis()
    val lastSnapshot = debounce.lastSnapshot
    // With no previous snapshot, or with one taken for a different boundary, the effect returns
    // without recognizing.
    val wait: Long? = if (lastSnapshot == null || !matchesBoundary(boundary, lastSnapshot)) {
        null
    } else {
        // Example: with delayMillis 300 and a snapshot 120 ms old, wait is 180; after 500 ms, wait
        // clamps to 0.
        val elapsed = (now - debounce.lastUptimeMillis).coerceAtLeast(0L)
        (delayMillis - elapsed).coerceAtLeast(0L)
    }
    if (wait == null) {
        return@effect
    }
    delay(wait)

    val currentBoundary = liveBoundary(boundsState, configState)
    syncStrokeSlots(session, strokeSlots, strokeCount, currentBoundary)
    var strokes: List<ImeInkStroke>? = null
    // A token change during the wait marks the strokes as stale, so strokes stays null and nothing
    // is sent.
    if (session.tokenFor(currentBoundary) == token) {
        strokes = session.groups.values.flatMap { group ->
            group.activeStroke = null
            group.strokes.map { points -> ImeInkStroke(points.toList()) }
        }
    }
    if (!strokes.isNullOrEmpty()) {
        // A canvas of zero size would give a request without dimensions, so it is skipped.
        if (currentCanvasSize(canvasSize) != IntSize.Zero) {
            // Reads onRecognize.value at send time, so the newest callback is used.
            onRecognize.value(
                HandwritingRecognizeRequest(
                    strokes,
                    canvasSize.value.width,
                    canvasSize.value.height,
                    requestId.value,
                )
            )
        }
    }
}
