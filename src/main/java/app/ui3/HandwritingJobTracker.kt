package app.ui3

import app.dispatch.HandwritingPauseSample
import app.settings.backup.SettingsTransform
import kotlinx.coroutines.Job

/**
 * The handwriting pad's auto-commit (ComposeImeHandler 5): the job that commits the first candidate of
 * recognition [pendingSequence] once the pen rests, the pointers down on the pad (which hold it), and the
 * writer's timing for the pause profile (ComposeImeHandler 7): the pauses between the strokes of a
 * character and how soon a candidate was picked after it showed.
 */
class HandwritingJobTracker {
    var pendingSequence: Long? = null
    var pendingJob: Job? = null
    var isPaused = false
    val activePointers = mutableSetOf<Long>()
    private val pauses = ArrayList<Long>()
    private var lastStrokeEnd: Long? = null
    private var candidatesShownAt: Long? = null

    fun currentJob(): Job? = pendingJob?.takeIf { it.isActive }

    fun pointerTracker() = this

    fun strokeStarted(pointer: Long, now: Long) {
        activePointers += pointer
        // Only plausible pauses between two strokes of one character are kept (SettingsTransform 3).
        lastStrokeEnd?.let { now - it }?.takeIf { SettingsTransform(3)(it) == true }?.let(pauses::add)
    }

    fun strokeEnded(pointer: Long, now: Long) {
        activePointers -= pointer
        lastStrokeEnd = now
    }

    fun candidatesShown(sequence: Long, now: Long) {
        pendingSequence = sequence
        candidatesShownAt = now
    }

    /** The committed character's sample; a candidate the auto-commit picked has no reaction time. */
    internal fun takeSample(automatic: Boolean, now: Long): HandwritingPauseSample {
        val sample = HandwritingPauseSample(pauses.toList(), if (automatic) null else candidatesShownAt?.let { now - it })
        pauses.clear()
        lastStrokeEnd = null
        candidatesShownAt = null
        return sample
    }
}
