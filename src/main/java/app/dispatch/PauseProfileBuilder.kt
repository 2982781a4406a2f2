/*
 * Normalizes a pause profile at construction and stores the result in computed: samples are
 * trimmed and passed through AdUtils.sanitize, and each counter is clamped to its range.
 */
package app.dispatch

import ads.support.AdUtils
import kotlin.math.max

internal class PauseProfileBuilder(profile: HandwritingPauseProfile) {
    var computed: HandwritingPauseProfile
    companion object {
        /**
         * Ten entries; level is an index into this list and is clamped to 0..9.
         */
        val roundValues = listOf(100L, 133L, 167L, 200L, 233L, 267L, 300L, 333L, 367L, 400L)
    }

    init {
        // Only the 32 newest samples are kept.
        val samples =
            profile.samples
                .takeLast(32)
                .map { sample -> AdUtils.sanitize(sample) }
        // Any direction other than -1, 0 or 1 becomes 0.
        val direction =
            when (profile.direction) {
                -1 -> -1
                0 -> 0
                1 -> 1
                else -> 0
            }
        // Consecutive fast selections among the six most recent samples
        val fastStreak =
            samples.asReversed().take(6).takeWhile { sample -> AdUtils.isShortDelay(sample) }.size
        computed =
            HandwritingPauseProfile(
                level = profile.level.coerceIn(roundValues.indices),
                samples = samples,
                validRounds =
                    max(
                        profile.validRounds,
                        samples.size,
                    ),
                roundsSinceChange = profile.roundsSinceChange.coerceIn(0, 4),
                direction = direction,
                directionCount =
                    if (direction == 0) {
                        0
                    } else {
                        profile.directionCount.coerceIn(0, 3)
                    },
                fastSelectionStreak = profile.fastSelectionStreak.coerceIn(0, fastStreak),
            )
    }
}
