/*
 * Tracks handwriting strokes against the latest HandwritingInputBoundary snapshot. Every operation
 * applies the passed snapshot first. A new owner clears all strokes and the active token, while
 * the same owner only drops epochs up to clearedThrough. addPoint and endStroke act only for the
 * active token. takeResult gives a RecognitionToken only when no stroke is active, no epochs are
 * pending and strokes exist. revision grows on each changed snapshot and each ended stroke, and
 * the token carries that revision.
 */
package app.dispatch

import java.util.LinkedHashMap

class StrokeSession {
    var boundary: HandwritingInputBoundary = HandwritingInputBoundary().copy(
        pendingEpochs = emptySet<Long>().toSet())
    val strokes: LinkedHashMap<Long, ChoiceBuffer> = LinkedHashMap()
    var activeToken: StrokeToken? = null
    var startedAt: Long = 0
    var revision: Long = 0

    fun addPoint(
        next: HandwritingInputBoundary,
        token: StrokeToken,
        x: Float,
        y: Float
    ): Boolean {
        applySnapshot(next)
        if (token != activeToken) {
            return false
        }
        // getValue throws if the token's epoch has no stroke entry. A null selected buffer drops
        // the point but still returns true.
        strokes.getValue(token.epoch).selected?.add(InkPoint2(x, y))
        return true
    }

    fun endStroke(next: HandwritingInputBoundary, token: StrokeToken): Boolean {
        applySnapshot(next)
        if (token != activeToken) {
            return false
        }
        // Clearing selected and the active token makes later points for this token return false.
        strokes.getValue(token.epoch).selected = null
        activeToken = null
        revision += 1L
        return true
    }

    fun takeResult(next: HandwritingInputBoundary): RecognitionToken? {
        applySnapshot(next)
        return if (activeToken != null || boundary.pendingEpochs.isNotEmpty() || strokes.isEmpty()) {
            null
        } else RecognitionToken(boundary.owner, revision)
    }

    fun applySnapshot(next: HandwritingInputBoundary): Boolean {
        // An unchanged snapshot returns false and leaves revision and strokes untouched.
        if (next == boundary) return false
        if (boundary.owner != next.owner) {
            strokes.clear()
            activeToken = null
        } else {
            strokes.keys.removeAll { it <= next.clearedThrough }
            val startedEpoch = activeToken
            // An active stroke whose epoch was cleared is abandoned, so its later points are
            // refused.
            if (startedEpoch != null && startedEpoch.epoch <= next.clearedThrough) {
                activeToken = null
            }
        }
        boundary = next.copy(
            pendingEpochs = next.pendingEpochs.toSet())
        revision += 1L
        return true
    }
}
